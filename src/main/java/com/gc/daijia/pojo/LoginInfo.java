package com.gc.daijia.pojo;

/**
 * 登录结果：Result "001" 无此用户，"002" 密码为空，"003" 成功（带 ClientID）
 */
public class LoginInfo {

	/**
	 * Result codes are strings with leading zeros, so compare them with equals("003"), not as
	 * numbers.
	 */
	private String Result; //结果码
	private String ClientID; //客户ID

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getClientID() {
		return ClientID;
	}

	public void setClientID(String clientID) {
		ClientID = clientID;
	}

}
