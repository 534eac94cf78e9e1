package com.gc.daijia.pojo;

/**
 * 历史地点（数据库 history_start / history_end 的一行）
 */
public class HistoryPositionInfo {

	/**
	 * All values are kept as text, including the coordinates and the time, and each is null until
	 * set.
	 */
	private String name; //名称
	private String addr; //地址
	private String latitude; //纬度
	private String longitude; //经度
	private String addTime; //添加时间

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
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

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

}
