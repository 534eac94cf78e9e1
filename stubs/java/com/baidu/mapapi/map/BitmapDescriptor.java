// 替身：百度地图SDK的 BitmapDescriptor（覆盖物图标，只记下资源 id）
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resId;
	private boolean recycled;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/**
	 * Here this only sets a flag; in the Baidu SDK, recycle frees the bitmap behind the
	 * descriptor.
	 */
	public void recycle() {
		recycled = true;
	}
}
