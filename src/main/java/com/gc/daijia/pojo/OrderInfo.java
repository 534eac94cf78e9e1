/*
 * Holds one order as string fields plus a nested NearbyDriverInfo, set and read through accessors.
 * Setters store text unchanged. Only the add-time and appointment getters transform their value:
 * on every read they reparse the stored text through CommonUtil.formatTime into yyyy-MM-dd HH:mm.
 * The raw stored form is therefore kept, and each read pays for a parse.
 */
package com.gc.daijia.pojo;

import com.gc.daijia.utils.CommonUtil;

public class OrderInfo {
	private String AddTime; // 下单时间
	private String Originating;
	private String Purpose;
	private String DriverID;
	private String Distance;
	private String State;
	private String Price;
	private String Id;
	private String Del;
	private String OrderNum;
	private String ClientID;
	private String XPoint;
	private String YPoint;
	private String Type;
	private String Appointment;
	/**
	 * Driver details attached to the order, held by reference, so changes made through the object
	 * returned by the getter show up here too.
	 */
	private NearbyDriverInfo driverInfo;

	public String getAddTime() {
		// AddTime must be set before this runs, since formatTime calls contains on it.
		// Slash-separated text comes back dash-separated, and text that fails to parse comes back
		// as the current time instead.
		return CommonUtil.formatTime("yyyy-MM-dd HH:mm", AddTime);
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getOriginating() {
		return Originating;
	}

	public void setOriginating(String originating) {
		Originating = originating;
	}

	public String getPurpose() {
		return Purpose;
	}

	public void setPurpose(String purpose) {
		Purpose = purpose;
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

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getDel() {
		return Del;
	}

	public void setDel(String del) {
		Del = del;
	}

	public String getOrderNum() {
		return OrderNum;
	}

	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}

	public String getClientID() {
		return ClientID;
	}

	public void setClientID(String clientID) {
		ClientID = clientID;
	}

	public String getXPoint() {
		return XPoint;
	}

	public void setXPoint(String xPoint) {
		XPoint = xPoint;
	}

	public String getYPoint() {
		return YPoint;
	}

	public void setYPoint(String yPoint) {
		YPoint = yPoint;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getAppointment() {
		// Same conversion as getAddTime, so an unparseable appointment is reported as the moment
		// of the read rather than as empty.
		return CommonUtil.formatTime("yyyy-MM-dd HH:mm", Appointment);
	}

	public void setAppointment(String appointment) {
		Appointment = appointment;
	}
}
