/*
 * Keeps the reporting date range the user has selected, plus two preset ranges, current week and
 * current month, as a single shared presenter. setView pushes the selection and presets to a newly
 * attached view. selectPeriod stores a new range, reports a tracker event classed as week, month
 * or custom, updates the view, and notifies the registered observers while holding the lock on the
 * listener set. The initial selection is the current week.
 */
package com.my.target.publisher.period;

import android.util.Pair;

import com.my.target.publisher.App;
import com.my.target.publisher.R;
import com.my.target.publisher.contract.PadGroupObserver;
import com.my.target.publisher.contract.PadGroupSelectorPresenter;
import com.my.target.publisher.contract.PadGroupSelectorView;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.util.TrackerEvents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class PeriodPresenter extends BasePresenter<PadGroupSelectorView> implements PadGroupSelectorPresenter {

	/**
	 * Built eagerly when the class is first used; the constructor reads strings from App.instance,
	 * so that must already be set by then.
	 */
	public static final PeriodPresenter INSTANCE = new PeriodPresenter();

	private final String weekTitle;

	private final String monthTitle;
	/**
	 * Backed by a WeakHashMap, so an observer no longer referenced elsewhere drops out without
	 * removeListener; every access synchronizes on this set.
	 */
	private final Set<PadGroupObserver> listeners = Collections.newSetFromMap(new WeakHashMap<PadGroupObserver, Boolean>());

	/**
	 * Index 0 holds the week preset and index 1 the month preset, and selectWeek relies on that
	 * order.
	 */
	private final List<Pair<String, DateRange>> periods = new ArrayList<>();
	private DateRange selectedPeriod;

	private PeriodPresenter() {
		weekTitle = App.instance.getString(R.string.current_week);
		monthTitle = App.instance.getString(R.string.current_month);
		// The selection and the week preset are separate objects from separate calls, so later
		// matching uses isSameAs, not identity.
		selectedPeriod = createWeekPeriod();
		periods.add(new Pair<>(weekTitle, createWeekPeriod()));
		periods.add(new Pair<>(monthTitle, createMonthPeriod()));
	}

	private static DateRange createMonthPeriod() {
		final Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		// Clearing the time fields and then setting day 1 gives local midnight on the first of the
		// current month; the range ends at DateRange.startOfDay().
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return new DateRange(calendar.getTimeInMillis(), DateRange.startOfDay());
	}

	private static DateRange createWeekPeriod() {
		final Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		// With Monday as the first day, this moves to the Monday of the current week; on a Sunday
		// it goes back six days, not forward one.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return new DateRange(calendar.getTimeInMillis(), DateRange.startOfDay());
	}

	/**
	 * Only a weak reference is kept, so the caller must hold its own reference; adding the same
	 * observer twice has no effect.
	 */
	public void addListener(final PadGroupObserver listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void setView(final PadGroupSelectorView view) {
		super.setView(view);
		if (view == null) {
			return;
		}
		view.showPeriod(selectedPeriod);
		view.showPeriods(periods);
	}

	@Override
	public void selectPeriod(final DateRange selection) {
		// An equivalent range is ignored entirely: no tracker event, no view update, no
		// notifications.
		if (selectedPeriod.isSameAs(selection)) {
			return;
		}
		// The type stays custom unless the range matches a preset titled week or month; for
		// example, choosing the month preset matches the second pair and gives 1.
		int periodType = 2; /* CUSTOM_PERIOD_TYPE */
		for (final Pair<String, DateRange> period : periods) {
			final String title = period.first;
			final DateRange range = period.second;
			if (range == null || !selection.isSameAs(range)) {
				continue;
			}
			if (weekTitle.equals(title)) {
				periodType = 0; /* WEEK_PERIOD_TYPE */
			} else if (monthTitle.equals(title)) {
				periodType = 1; /* MONTH_PERIOD_TYPE */
			}
			break;
		}
		TrackerEvents.trackPeriodChanged(periodType);
		// Stored before the view and observers are told, so getPeriod already returns the new
		// range inside their callbacks.
		this.selectedPeriod = selection;
		final PadGroupSelectorView view = getView();
		if (view != null) {
			view.showPeriod(selectedPeriod);
		}
		// Observers are called while the lock is held, so they must not add or remove listeners
		// from onPeriodSelected.
		synchronized (listeners) {
			for (final PadGroupObserver listener : listeners) {
				listener.onPeriodSelected(selection);
			}
		}
	}

	public void removeListener(final PadGroupObserver listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public DateRange getPeriod() {
		return selectedPeriod;
	}

	/**
	 * Goes through selectPeriod, so it does nothing when the week is already selected.
	 */
	public void selectWeek() {
		final DateRange period = periods.get(0).second;
		if (period == null) {
			return;
		}
		selectPeriod(period);
	}
}
