package com.my.target.publisher.contract;

import com.my.target.publisher.model.Stats;

/**
 * Like PadGroupListView, plus setDescription and setItem; here setMessage takes a String.
 */
public interface PadListView
{
	void setTitle(CharSequence title);
	void setTitleRes(int resId);

	void setSelection(int index);
	void setCheckedItems(int[] items);

	void setDescription(String description);

	void showProgress();
	void hideProgress();

	void setMessage(String text);

	void finish();

	void setItem(Stats stats);
}
