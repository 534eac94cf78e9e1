/*
 * Shared holder for a running countdown's saved data, remaining time, driver count and order
 * number.
 */
package com.gc.daijia.pojo;

public class CDBase {

	private String jsonStr;// 倒计时其间保存的数据
	private int cd;// 倒计时剩余时间
	private int drivers;// 已有多少名司机接收或中标
	private String number;//订单号

	private static CDBase instance = null;

	/**
	 * Creates the instance on the first call and returns that same one afterwards, so callers of
	 * getInstance see one set of fields.
	 */
	public static CDBase getInstance() {
		if (instance == null) {
			instance = new CDBase();
		}
		return instance;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public int getDrivers() {
		return drivers;
	}

	public void setDrivers(int drivers) {
		this.drivers = drivers;
	}

	public int getCd() {
		return cd;
	}

	public void setCd(int cd) {
		this.cd = cd;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	

}
