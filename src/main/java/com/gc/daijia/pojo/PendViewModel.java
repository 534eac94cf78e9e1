/*
 * Bundles a PengingNo value, a driver ID, distance and state as strings with a nested
 * NearbyDriverInfo; the accessors store and return each value unchanged, with no parsing or
 * checks.
 */
package com.gc.daijia.pojo;

public class PendViewModel {
	private String PengingNo;
	private String DriverID;
	private String Distance;
	private String State;
	/**
	 * Null until setDriverInfo is called; nothing here fills it in.
	 */
	private NearbyDriverInfo driverInfo;

	public String getPengingNo() {
		return PengingNo;
	}

	public void setPengingNo(String pengingNo) {
		PengingNo = pengingNo;
	}

	public String getDriverID() {
		return DriverID;
	}

	public void setDriverID(String driverID) {
		DriverID = driverID;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public NearbyDriverInfo getDriverInfo() {
		return driverInfo;
	}

	public void setDriverInfo(NearbyDriverInfo driverInfo) {
		this.driverInfo = driverInfo;
	}

}
