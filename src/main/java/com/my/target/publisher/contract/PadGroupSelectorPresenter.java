/*
 * Presenter contract that holds the selected date range and lets a new one be chosen.
 */
package com.my.target.publisher.contract;

import com.my.target.publisher.model.DateRange;

public interface PadGroupSelectorPresenter extends Presenter<PadGroupSelectorView>
{
	void selectPeriod(DateRange period);

	DateRange getPeriod();
}
