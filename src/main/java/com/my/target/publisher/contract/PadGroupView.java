package com.my.target.publisher.contract;

import android.view.View;

import com.my.target.publisher.model.Stats;

public interface PadGroupView
{
	/**
	 * Two ways to set the title: a literal string or an Android string resource id.
	 */
	void setTitle(String title);
	void setTitleRes(int resId);

	View getPlatformView();
	View getTitleView();

	void setEnabled(boolean isEnabled);

	void setItem(Stats stats);

	void setDescription(String description);
}
