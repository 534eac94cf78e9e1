/*
 * One ticket record as read from the server reply. Every field except Id is a String, so the list
 * screen compares State as text and formats the dates itself.
 */
package com.gc.daijia.pojo;

public class TicketInfo {
	private int Id;
	private String ClientID;
	private String VouchersID;
	/**
	 * The list screen handles "0", "1" and "2" and compares them with equals, so this must not be
	 * null.
	 */
	private String State;
	/**
	 * Shown as text followed by a currency unit string, with no numeric parsing.
	 */
	private String Balance;
	private String AddTime;
	private String VouchersCode;
	/**
	 * Passed to CommonUtil.formatTime as the start date shown for state "0" tickets.
	 */
	private String Ftime;
	/**
	 * Passed to CommonUtil.formatTime as the end date shown for state "0" tickets.
	 */
	private String Ltime;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getClientID() {
		return ClientID;
	}

	public void setClientID(String clientID) {
		ClientID = clientID;
	}

	public String getVouchersID() {
		return VouchersID;
	}

	public void setVouchersID(String vouchersID) {
		VouchersID = vouchersID;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		Balance = balance;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getVouchersCode() {
		return VouchersCode;
	}

	public void setVouchersCode(String vouchersCode) {
		VouchersCode = vouchersCode;
	}

	public String getFtime() {
		return Ftime;
	}

	public void setFtime(String ftime) {
		Ftime = ftime;
	}

	public String getLtime() {
		return Ltime;
	}

	public void setLtime(String ltime) {
		Ltime = ltime;
	}

}
