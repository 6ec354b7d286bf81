package com.my.target.publisher.contract;

/**
 * Same as PadGroupListPresenter, but without openPadGroup or setHidden.
 */
public interface PadListPresenter extends Presenter<PadListView>
{
	PadPresenter getItem(int position);
	int getItemCount();

	void openSettings();

	void setStatusFilter(int statusFilter);

	void refresh();

	void close();
}
