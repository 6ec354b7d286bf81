package com.my.target.publisher.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import a.b.f.h.l;

import com.my.target.publisher.contract.PadGroupObserver;
import com.my.target.publisher.contract.PadGroupSelectorView;
import com.my.target.publisher.model.DateRange;
import com.my.tracker.MyTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public final class PeriodPresenterTest {

    private final List<DateRange> shown = new ArrayList<>();
    private final List<List<l<String, DateRange>>> presets = new ArrayList<>();
    private final PadGroupSelectorView view = new PadGroupSelectorView() {
        @Override
        public void showPadGroup(DateRange item) {
            shown.add(item);
        }

        @Override
        public void showPadGroups(List<l<String, DateRange>> items) {
            presets.add(items);
        }
    };

    private static long millis(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static List<String> periodEvents() {
        return MyTracker.getTrackedEvents().stream().filter(e -> e.name.equals("period_changed"))
                .map(e -> e.params.get("period_type")).collect(Collectors.toList());
    }

    @Test
    public void presetsAreCurrentWeekAndMonth() {
        PeriodPresenter.INSTANCE.setView(view);
        LocalDate today = LocalDate.now();
        List<l<String, DateRange>> items = presets.get(0);
        assertEquals("Current week", items.get(0).a_5);
        assertEquals(millis(today.with(DayOfWeek.MONDAY)), items.get(0).b.from);
        assertEquals(millis(today), items.get(0).b.to);
        assertEquals("Current month", items.get(1).a_5);
        assertEquals(millis(today.withDayOfMonth(1)), items.get(1).b.from);
        assertEquals(millis(today), items.get(1).b.to);
    }

    @Test
    public void selectionIsTrackedAndHeard() {
        PeriodPresenter presenter = PeriodPresenter.INSTANCE;
        List<DateRange> heard = new ArrayList<>();
        PadGroupObserver observer = heard::add;
        presenter.addListener(observer);
        presenter.setView(view);
        DateRange week = presets.get(0).get(0).b;
        DateRange month = presets.get(0).get(1).b;
        // When the month began this Monday both presets are one range, and it tracks as the week.
        List<String> expected = week.isSameAs(month) ? List.of("custom", "week") : List.of("custom", "week", "month");

        DateRange custom = new DateRange(month.from - 86_400_000L, month.to);
        presenter.showPadGroup(custom);
        presenter.selectWeek();
        presenter.showPadGroup(new DateRange(month.from, month.to));
        presenter.showPadGroup(new DateRange(month.from, month.to));

        assertEquals(expected, periodEvents());
        assertEquals(expected.size(), heard.size());
        assertSame(custom, heard.get(0));
        assertSame(heard.get(2), presenter.getPadGroup());
        assertEquals(heard, shown.subList(1, shown.size()));
    }
}
