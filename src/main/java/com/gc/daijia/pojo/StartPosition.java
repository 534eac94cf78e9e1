package com.gc.daijia.pojo;

/**
 * 当前选定的起点（单例）：名称和经纬度
 */
public class StartPosition {

	private static StartPosition instance;

	private String start; //起点名称
	private String latitude; //纬度
	private String longitude; //经度

	private StartPosition() {
	}

	/**
	 * The instance is created on first use and shared by every caller for the whole process. Its
	 * fields stay null until set.
	 */
	public static StartPosition getInstance() {
		if (instance == null) {
			instance = new StartPosition();
		}
		return instance;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
