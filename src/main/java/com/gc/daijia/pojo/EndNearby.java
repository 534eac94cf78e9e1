/*
 * Result of a timed-out request for a driver: a result code as text and the order number returned
 * with it.
 */
package com.gc.daijia.pojo;

/**
 * 类描述：代驾超时实体类
 */
public class EndNearby {

	private String Result;// 0表示返回代驾司机失败， 1表示返回代驾司机成功，2表示目前没有代驾司机
	private String TimelyDriverNo;// 返回的订单号

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getTimelyDriverNo() {
		return TimelyDriverNo;
	}

	public void setTimelyDriverNo(String timelyDriverNo) {
		TimelyDriverNo = timelyDriverNo;
	}

}
