package com.gc.daijia.pojo;

/**
 * 个人中心：账户余额和代金券张数
 */
public class ClientInfo {

	/**
	 * Both values are kept as text, and nothing here parses them.
	 */
	private String Balance; //余额
	private String VouchersNum; //代金券张数

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		Balance = balance;
	}

	public String getVouchersNum() {
		return VouchersNum;
	}

	public void setVouchersNum(String vouchersNum) {
		VouchersNum = vouchersNum;
	}

}
