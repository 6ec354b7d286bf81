package com.my.target.publisher.contract;

import com.my.target.publisher.model.DateRange;

/**
 * Callback for a chosen pad group, which arrives as a DateRange.
 */
public interface PadGroupObserver
{
	void onPadGroupSelected(DateRange padGroup);
}
