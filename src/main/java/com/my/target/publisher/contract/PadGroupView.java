/*
 * View contract for one pad group: title, description, state, enabled flag and stats, plus access
 * to its platform and title views.
 */
package com.my.target.publisher.contract;

import android.view.View;

import com.my.target.publisher.model.Stats;

public interface PadGroupView
{
	void setTitle(String title);
	void setState(int state);

	View getPlatformView();
	View getTitleView();

	void setEnabled(boolean isEnabled);

	void setItem(Stats stats);

	void setDescription(String description);
}
