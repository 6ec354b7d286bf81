package com.my.target.publisher.contract;

import com.my.target.publisher.model.Stats;

/**
 * Like PadGroupListView, with setDescription, setTitle and setItem in place of setBalance.
 */
public interface PadListView
{
	void setCurrencySymbol(CharSequence symbol);
	void setTitleRes(int resId);

	void setSelection(int index);
	void setCheckedItems(int[] items);

	void setDescription(String description);

	void showProgress();
	void openSettings();

	void setTitle(String title);

	void finish();

	void setItem(Stats stats);
}
