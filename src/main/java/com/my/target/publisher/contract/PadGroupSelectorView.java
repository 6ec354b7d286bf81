/*
 * View contract that shows the current date range and a list of labelled ranges given as string
 * and range pairs.
 */
package com.my.target.publisher.contract;

import android.util.Pair;

import com.my.target.publisher.model.DateRange;

import java.util.List;

public interface PadGroupSelectorView
{
	void showPeriod(DateRange period);
	void showPeriods(List<Pair<String, DateRange>> periods);
}
