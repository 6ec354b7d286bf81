/*
 * Generic contract binding a presenter to its view through a getter and a setter.
 */
package com.my.target.publisher.contract;

public interface Presenter<TView>
{
	TView getView();
	void setView(TView view);
}
