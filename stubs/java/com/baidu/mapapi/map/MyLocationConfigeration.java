// 替身：百度地图SDK的 MyLocationConfigeration（定位图层的显示设置，只保存）
package com.baidu.mapapi.map;

public class MyLocationConfigeration {

	public enum LocationMode {
		NORMAL
	}

	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfigeration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
