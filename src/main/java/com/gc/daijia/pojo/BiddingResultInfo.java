/*
 * One bid on an order: bidding number, driver ID, distance, state and price, all held as text.
 */
package com.gc.daijia.pojo;

public class BiddingResultInfo {

	private String BiddingNo;
	private String DriverID;
	private String Distance;
	private String State;
	private String Price;
	/**
	 * Full driver record attached to the bid; it is set apart from DriverID, so nothing here keeps
	 * the two in step.
	 */
	private NearbyDriverInfo driverInfo;

	public String getBiddingNo() {
		return BiddingNo;
	}

	public void setBiddingNo(String biddingNo) {
		BiddingNo = biddingNo;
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

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public NearbyDriverInfo getDriverInfo() {
		return driverInfo;
	}

	public void setDriverInfo(NearbyDriverInfo driverInfo) {
		this.driverInfo = driverInfo;
	}

}
