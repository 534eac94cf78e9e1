package com.gc.daijia.pojo;

/**
 * 司机的一条评论
 */
public class CommentInfo {

	/**
	 * The grade is kept as text as given, and nothing here checks its range.
	 */
	private String Grade; //评分
	private String AddTime; //添加时间
	private String Info; //评论内容

	public String getGrade() {
		return Grade;
	}

	public void setGrade(String grade) {
		Grade = grade;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}

}
