// 替身：百度地图SDK的 UiSettings（手势开关，只保存）
package com.baidu.mapapi.map;

public class UiSettings {

	private boolean rotateGesturesEnabled = true;
	private boolean overlookingGesturesEnabled = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
	}
}
