// 替身：百度定位SDK的 BDLocation（一次定位结果）
package com.baidu.location;

public class BDLocation {

	/** 定位结果类型（getLocType）：GPS、网络、离线、缓存定位成功；无法获取定位依据（失败） */
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeCacheLocation = 65;
	public static final int TypeCriteriaException = 62;

	private int locType;
	private double latitude;
	private double longitude;

	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
