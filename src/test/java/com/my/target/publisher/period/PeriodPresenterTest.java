/*
 * Checks that PeriodPresenter ignores a range equal to the current one and tells its listeners
 * about each new one. A recording view and a recording observer capture the calls. setView shows
 * the presets, and the month range is read from that list. The ranges are compared by value and by
 * identity.
 */
package com.my.target.publisher.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Pair;

import com.my.target.publisher.contract.PadGroupObserver;
import com.my.target.publisher.contract.PadGroupSelectorView;
import com.my.target.publisher.model.DateRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public final class PeriodPresenterTest {

    /**
     * Every range passed to showPeriod, in order.
     */
    private final List<DateRange> shown = new ArrayList<>();
    /**
     * Every preset list passed to showPeriods; the first one is read for the month range.
     */
    private final List<List<Pair<String, DateRange>>> presets = new ArrayList<>();
    /**
     * A view that only records what it is shown.
     */
    private final PadGroupSelectorView view = new PadGroupSelectorView() {
        @Override
        public void showPeriod(DateRange item) {
            shown.add(item);
        }

        @Override
        public void showPeriods(List<Pair<String, DateRange>> items) {
            presets.add(items);
        }
    };

    @Test
    public void reselectionIsIgnoredAndEachNewRangeIsHeard() {
        // PeriodPresenter is a single shared instance, so state from earlier calls in the same run
        // carries over.
        PeriodPresenter presenter = PeriodPresenter.INSTANCE;
        List<DateRange> heard = new ArrayList<>();
        PadGroupObserver observer = heard::add;
        presenter.addListener(observer);
        presenter.setView(view);
        // Entry 1 of the preset list is taken as the month range.
        DateRange month = presets.get(0).get(1).second;

        // Eight days before the month began: before this week too, so it matches no preset.
        DateRange custom = new DateRange(month.from - 8 * 86_400_000L, month.to);
        // A range that matches no preset is a change, so it is heard.
        presenter.selectPeriod(custom);
        // A new DateRange with the month's values is still a change from the custom range.
        presenter.selectPeriod(new DateRange(month.from, month.to));
        // An equal range, even as a new object, is a reselection and is ignored.
        presenter.selectPeriod(new DateRange(month.from, month.to));

        // Only the two changes reached the observer.
        assertEquals(2, heard.size());
        assertSame(custom, heard.get(0));
        // The current period is the same object the observer received last.
        assertSame(heard.get(1), presenter.getPeriod());
        // Entry 0 of shown comes from setView; every later entry matches a heard change, in order.
        assertEquals(heard, shown.subList(1, shown.size()));
    }
}
