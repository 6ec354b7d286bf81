package com.my.target.publisher.contract;

public interface PadGroupListView
{
	void setCurrencySymbol(CharSequence symbol);
	void setTitleRes(int resId);

	void setSelection(int index);
	void setCheckedItems(int[] items);

	void showProgress();
	void openSettings();

	void setBalance(CharSequence balance);

	void openPadGroup(long padGroupId, long platformId, PadGroupView view);

	void finish();

	PadGroupListPresenter getPresenter();
}
