// 替身：百度定位SDK的 BDLocation（一次定位结果）
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
