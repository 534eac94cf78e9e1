/*
 * A single comment on a driving company, holding its IDs, text, order code, time, commenter and
 * grade.
 */
package com.gc.daijia.pojo;

import com.gc.daijia.utils.CommonUtil;

public class CoCommInfo {

	private int Id; //评论ID
	private int DriverCoID; //驾驶公司ID
	private String Info; //评论内容
	private String NoCode; //NO单编号
	private String AddTime; //添加时间
	private String ClientID; //客户昵称
	private String Grade; //评分

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getDriverCoID() {
		return DriverCoID;
	}

	public void setDriverCoID(int driverCoID) {
		DriverCoID = driverCoID;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}

	public String getNoCode() {
		return NoCode;
	}

	public void setNoCode(String noCode) {
		NoCode = noCode;
	}

	public String getAddTime() {
		// Returns the stored time passed through CommonUtil.formatTime with the pattern yyyy-MM-dd
		// rather than the raw value; setAddTime stores the raw value unchanged.
		return CommonUtil.formatTime("yyyy-MM-dd", AddTime);
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getClientID() {
		return ClientID;
	}

	public void setClientID(String clientID) {
		ClientID = clientID;
	}

	public String getGrade() {
		return Grade;
	}

	public void setGrade(String grade) {
		Grade = grade;
	}
	
	

	
}
