package com.my.target.publisher.contract;

import com.my.target.publisher.model.DateRange;

/**
 * Callback for a chosen period.
 */
public interface PadGroupObserver
{
	void onPeriodSelected(DateRange period);
}
