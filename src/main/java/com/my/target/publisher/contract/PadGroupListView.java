/*
 * Display contract that the pad-group list presenter drives: state, currency and balance text,
 * status filters, item-change notices, navigation to settings or a group, and closing.
 */
package com.my.target.publisher.contract;

public interface PadGroupListView
{
	void setCurrencySymbol(CharSequence symbol);
	void setState(int state);

	void selectStatusFilter(int statusFilter);
	void setStatusFilters(int[] statusFilters);

	void notifyItemsChanged();
	void openSettings();

	void setBalance(CharSequence balance);

	void openPadGroup(long padGroupId, long platformId, PadGroupView view);

	void finish();

	PadGroupListPresenter getPresenter();
}
