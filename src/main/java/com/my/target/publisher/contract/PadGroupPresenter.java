package com.my.target.publisher.contract;

import com.my.target.publisher.model.DateRange;

public interface PadGroupPresenter extends Presenter<PadGroupView>
{
	void updateView();

	/**
	 * setPlatform takes a DateRange, the same type PadGroupObserver passes on selection.
	 */
	void setPlatform(DateRange platform);

	long getId();
	long getPlatformId();
}
