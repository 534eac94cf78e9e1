package com.gc.daijia.pojo;

/**
 * 一条收支记录：Type "1" 为收入，其他为支出
 */
public class RechargeInfo {

	private String Info; //说明
	private String AddTime; //时间
	/**
	 * Type is compared as text. Any value other than "1", including null, counts as spending.
	 */
	private String Type; //类型
	/**
	 * This is the amount of this one record, kept as text.
	 */
	private String Balance; //金额

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		Balance = balance;
	}

}
