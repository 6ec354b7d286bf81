package com.my.target.publisher.contract;

import com.my.target.publisher.model.Stats;

public interface PadView
{
	/**
	 * The title is set either as a literal string or as a string resource id.
	 */
	void setTitle(String title);
	void setTitleRes(int resId);

	void setDescription(String description);

	void setEnabled(boolean isEnabled);

	void setItem(Stats stats);
}
