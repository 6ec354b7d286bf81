/*
 * Lets the user pick a reporting period in a bottom sheet backed by the shared
 * PeriodPresenter.INSTANCE. The current period is read from the presenter when the fragment is
 * constructed. onCreateView binds the date labels and registers this fragment as the presenter's
 * view, and onDestroyView clears that registration. Tapping a date opens a picker bounded by the
 * other end of the period, and the chosen day goes to the presenter through PeriodDateListener.
 * Preset rows added by showPeriods carry their DateRange in the view tag, and tapping one goes
 * through showPeriod.
 */
package com.my.target.publisher.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.my.target.publisher.R;
import com.my.target.publisher.contract.PadGroupSelectorPresenter;
import com.my.target.publisher.contract.PadGroupSelectorView;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.period.PeriodPresenter;
import com.my.target.publisher.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bottom sheet for choosing the reporting period, either from two date pickers or from preset rows
 * added by showPeriods.
 */
public final class SettingsFragment extends BottomSheetDialogFragment implements PadGroupSelectorView,
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/**
	 * One format, day.month.year in the device locale, is used for both date labels.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

	/**
	 * A single presenter instance shared by every SettingsFragment, so only the most recently
	 * created view stays registered.
	 */
	protected PadGroupSelectorPresenter presenter = PeriodPresenter.INSTANCE;

	/**
	 * Current range in epoch milliseconds. Its from and to serve as the label values and as the
	 * bounds of each picker.
	 */
	private DateRange period;

	private TextView periodFromView;
	private TextView periodToView;
	private ImageButton collapseButton;
	private LinearLayoutCompat periodContainer;

	public static SettingsFragment newInstance() {

		return new SettingsFragment();
	}

	{
		// Read when the object is constructed, before any view exists, so a picker has bounds even
		// if showPeriod has not yet been called.
		period = presenter.getPeriod();
	}

	@Override
	public void onDestroyView() {
		// The label and collapse fields are nulled so that late presenter callbacks skip them.
		super.onDestroyView();
		collapseButton = null;
		periodFromView = null;
		periodToView = null;

		// Unregisters, so the shared presenter no longer holds this fragment after its view is
		// gone.
		presenter.setView(null);
	}

	/**
	 * The two bounds go to setMinDate and setMaxDate, which take epoch milliseconds. The dialog
	 * opens on date, and listener decides which end of the period the result replaces.
	 */
	private void showDatePicker(long startYear, long endYear, Calendar date,
								PeriodDateListener listener) {

		Context context = getContext();
		if (context == null) {
			return;
		}

		DatePickerDialog dialog = new DatePickerDialog(context,
				listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));
		DatePicker datePicker = dialog.getDatePicker();
		datePicker.setMinDate(startYear);
		datePicker.setMaxDate(endYear);
		dialog.setTitle(null);

		dialog.show();
	}

	@Override
	public int getTheme() {
		return R.style.AppTheme_BottomSheetDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		// Without a context the inflated view is returned unbound, and the fragment never
		// registers with the presenter.
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		final Context context = getContext();
		if (context == null) {
			return view;
		}

		// periodContainer is set only when the root is a LinearLayoutCompat. Otherwise showPeriods
		// adds nothing.
		if (view instanceof LinearLayoutCompat) {
			periodContainer = (LinearLayoutCompat) view;
		}

		periodFromView = view.findViewById(R.id.textView_periodFrom);
		if (periodFromView != null) {
			periodFromView.setOnClickListener(this);
		}

		periodToView = view.findViewById(R.id.textView_periodTo);
		if (periodToView != null) {
			periodToView.setOnClickListener(this);
		}

		collapseButton = view.findViewById(R.id.imageButton_collapse);
		if (collapseButton != null) {
			collapseButton.setOnClickListener(this);
		}

		// Registered after the views are bound, so showPeriod and showPeriods calls from the
		// presenter find them.
		presenter.setView(this);

		return view;
	}

	@Override
	public void showPeriod(DateRange selection) {
		// Stored before the text is updated so the next picker uses the new bounds. selection must
		// not be null because it is dereferenced below.
		period = selection;

		if (periodFromView != null) {
			periodFromView.setText(dateFormat.format(new Date(selection.from)));
		}
		if (periodToView != null) {
			periodToView.setText(dateFormat.format(new Date(selection.to)));
		}

		// change presenter state
		presenter.selectPeriod(selection);
	}

	@Override
	public void showPeriods(List<Pair<String, DateRange>> groups) {
		final Context context = getContext();
		final ViewGroup container = periodContainer;

		if (container == null || context == null) {
			return;
		}

		final View afterView = container.findViewById(R.id.layout_period);
		if (afterView == null) {
			return;
		}

		// Rows are inserted just after layout_period, at index + i, so they keep the order of
		// groups. For example, with layout_period at child 2, three groups land at children 3, 4
		// and 5.
		final int index = container.indexOfChild(afterView) + 1;
		final LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final int textColor = context.getColor(R.color.rgb_177_177_177);
		final int sidePadding = CommonUtils.dpToPx(16f);
		// Rows are padded 16 dp at the sides and 8 dp at the top and bottom. One LayoutParams
		// object is shared by all of them.
		final int verticalPadding = CommonUtils.dpToPx(8f);

		// resolves the selectable item background
		final TypedValue rippleTypedValue = new TypedValue();
		final boolean succeeded = context.getTheme()
				.resolveAttribute(R.attr.selectableItemBackground, rippleTypedValue, true);

		for (int i = 0; i < groups.size(); i++) {
			final Pair<String, DateRange> item = groups.get(i);
			final AppCompatTextView itemView = new AppCompatTextView(context);

			// The ripple background is applied only when the theme resolves
			// selectableItemBackground.
			if (succeeded) {
				itemView.setBackgroundResource(rippleTypedValue.resourceId);
			}

			itemView.setLayoutParams(params);
			itemView.setClickable(true);
			itemView.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
			itemView.setAllCaps(true);
			itemView.setTextColor(textColor);
			itemView.setText(item.first);
			// The tag is how onClick tells a preset row from the other views.
			itemView.setTag(item.second);
			itemView.setOnClickListener(this);

			container.addView(itemView, index + i);
		}
	}

	@Override
	public void onClick(View view) {
		// The order of checks matters. The collapse button comes first, then any view tagged with
		// a DateRange, and only then the two date labels.
		if (view == collapseButton) {
			dismiss();
			return;
		}

		Object tag = view.getTag();
		if (tag instanceof DateRange) {
			showPeriod((DateRange) tag);
			return;
		}

		if (view == periodFromView) {
			// no earlier than 180 days back
			final long start = DateRange.startOfDay() - 15552000000L;
			final Calendar date = Calendar.getInstance();
			date.setTimeInMillis(period.from);
			showDatePicker(start, period.to, date, new PeriodDateListener(0));
		} else if (view == periodToView) {
			// The end picker spans from period.from to the start of today and opens on period.to.
			final long end = DateRange.startOfDay();
			final Calendar date = Calendar.getInstance();
			date.setTimeInMillis(period.to);
			showDatePicker(period.from, end, date, new PeriodDateListener(1));
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	}

	/**
	 * One instance is created per opened picker. mode fixes which end of the period the chosen day
	 * replaces.
	 */
	private final class PeriodDateListener implements DatePickerDialog.OnDateSetListener {

		// 0 edits the start of the period, 1 edits its end
		private final int mode;

		PeriodDateListener(int mode) {
			this.mode = mode;
		}

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			if (period == null) {
				return;
			}

			Calendar calendar = Calendar.getInstance();
			// clear() resets every field, so after year, month and day are set, the result is
			// midnight of the chosen day in the default time zone.
			calendar.clear();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			long time = calendar.getTimeInMillis();

			// The new range goes only to the presenter. This fragment's period field and labels
			// change only when showPeriod is called.
			switch (mode) {
				case 0: {
					presenter.selectPeriod(new DateRange(time, period.to));
					break;
				}

				case 1: {
					presenter.selectPeriod(new DateRange(period.from, time));
					break;
				}
			}
		}
	}
}
