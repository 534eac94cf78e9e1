package com.gc.daijia.pojo;

/**
 * 当前选定的终点（单例）：名称和经纬度
 */
public class EndPosition {

	private static EndPosition instance;

	private String end; //终点名称
	private String latitude; //纬度
	private String longitude; //经度

	private EndPosition() {
	}

	/**
	 * The instance is created on first use and shared by every caller for the whole process. Its
	 * fields stay null until set.
	 */
	public static EndPosition getInstance() {
		if (instance == null) {
			instance = new EndPosition();
		}
		return instance;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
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
