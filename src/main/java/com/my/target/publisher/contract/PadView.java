/*
 * View contract for one pad: title, description, state, enabled flag and its stats.
 */
package com.my.target.publisher.contract;

import com.my.target.publisher.model.Stats;

public interface PadView
{
	void setTitle(String title);
	void setState(int state);

	void setDescription(String description);

	void setEnabled(boolean isEnabled);

	void setItem(Stats stats);
}
