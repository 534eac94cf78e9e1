package com.gc.daijia.adapter;

import com.gc.daijia.components.view.WheelView;

/**
 * Receives changes of the wheel's current item.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
