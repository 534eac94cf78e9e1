// 替身：百度定位SDK的 LocationClientOption（定位参数，只保存设置的值）
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
