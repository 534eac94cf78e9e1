/*
 * Groups four string values, OrderNum, PengingNo, Result and BiddingNo, behind accessors that pass
 * each value through unchanged with no defaults, so unset fields read as null.
 */
package com.gc.daijia.pojo;

public class PublishResult {
	private String OrderNum;
	private String PengingNo;
	private String Result;
	private String BiddingNo;

	public String getOrderNum() {
		return OrderNum;
	}

	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}

	public String getPengingNo() {
		return PengingNo;
	}

	public void setPengingNo(String pengingNo) {
		PengingNo = pengingNo;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getBiddingNo() {
		return BiddingNo;
	}

	public void setBiddingNo(String biddingNo) {
		BiddingNo = biddingNo;
	}

}
