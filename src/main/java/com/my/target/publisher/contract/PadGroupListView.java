package com.my.target.publisher.contract;

public interface PadGroupListView
{
	void setTitle(CharSequence title);
	void setTitleRes(int resId);

	void setSelection(int index);
	void setCheckedItems(int[] items);

	void showProgress();
	void hideProgress();

	/**
	 * Takes a CharSequence, so styled text may be passed, unlike PadListView.setMessage.
	 */
	void setMessage(CharSequence text);

	void openPadGroup(long id, long version, PadGroupView view);

	void finish();

	PadGroupListPresenter getPresenter();
}
