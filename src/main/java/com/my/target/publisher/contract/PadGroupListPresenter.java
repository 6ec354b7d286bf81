/*
 * Presenter contract for a pad-group list: positional item access, status filtering, refresh,
 * settings, sign-out, hiding and opening one group.
 */
package com.my.target.publisher.contract;

public interface PadGroupListPresenter extends Presenter<PadGroupListView>
{
	PadGroupPresenter getItem(int position);
	int getItemCount();

	void openSettings();

	void setStatusFilter(int statusFilter);

	void refresh();

	void signOut();

	void openPadGroup(PadGroupPresenter padGroup);
	void setHidden(boolean hidden);
}
