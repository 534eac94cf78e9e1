/*
 * Callbacks for when a WheelView starts and finishes scrolling.
 */
package com.gc.daijia.adapter;

import com.gc.daijia.components.view.WheelView;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
