/*
 * Pairs a submitted flag with a comment page; the List field here is a CoCommBase, not a
 * java.util.List.
 */
package com.gc.daijia.pojo;

/**
 * 类描述：评论页面对评论结果的实体类
 */
public class CommAndCheck {

	private String Check; //0或者1，1代表评论已提交
	private CoCommBase List;
	
	public String getCheck() {
		return Check;
	}
	public void setCheck(String check) {
		Check = check;
	}
	public CoCommBase getList() {
		return List;
	}
	public void setList(CoCommBase list) {
		List = list;
	}
	
}
