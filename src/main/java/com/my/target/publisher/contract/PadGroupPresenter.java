/*
 * Presenter contract for one pad group, exposing its ids, its period and a view refresh.
 */
package com.my.target.publisher.contract;

import com.my.target.publisher.model.DateRange;

public interface PadGroupPresenter extends Presenter<PadGroupView>
{
	void updateView();

	void setPeriod(DateRange period);

	long getId();
	long getPlatformId();
}
