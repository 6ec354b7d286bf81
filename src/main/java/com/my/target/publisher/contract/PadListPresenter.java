package com.my.target.publisher.contract;

/**
 * Same as PadGroupListPresenter, but without addPadGroup or setLoading.
 */
public interface PadListPresenter extends Presenter<PadListView>
{
	PadPresenter getItem(int position);
	int getItemCount();

	void loadPads();

	void setSelectedIndex(int index);

	void refresh();

	void onStop();
}
