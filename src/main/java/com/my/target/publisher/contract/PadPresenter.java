/*
 * Presenter for a single pad, adding nothing beyond the generic view getter and setter.
 */
package com.my.target.publisher.contract;

public interface PadPresenter extends Presenter<PadView>
{
}
