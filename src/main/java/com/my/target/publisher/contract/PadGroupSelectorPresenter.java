package com.my.target.publisher.contract;

import com.my.target.publisher.model.DateRange;

/**
 * showPadGroup and getPadGroup both use DateRange as the pad group type.
 */
public interface PadGroupSelectorPresenter extends Presenter<PadGroupSelectorView>
{
	void showPadGroup(DateRange padGroup);

	DateRange getPadGroup();
}
