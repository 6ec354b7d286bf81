package com.my.target.publisher.contract;

import com.my.target.publisher.model.Stats;

/**
 * Like PadGroupListView, with setDescription, setTitle and setItem in place of setBalance.
 */
public interface PadListView
{
	void setCurrencySymbol(CharSequence symbol);
	void setState(int state);

	void selectStatusFilter(int statusFilter);
	void setStatusFilters(int[] statusFilters);

	void setDescription(String description);

	void notifyItemsChanged();
	void openSettings();

	void setTitle(String title);

	void finish();

	void setItem(Stats stats);
}
