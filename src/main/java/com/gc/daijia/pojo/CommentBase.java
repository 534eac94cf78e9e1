/*
 * One page of comments as a list of CommentInfo plus the PagerInfo describing that page.
 */
package com.gc.daijia.pojo;

import java.util.List;

public class CommentBase {

	private List<CommentInfo> List; //评论列表
	private PagerInfo PagerInfo;
	
	public List<CommentInfo> getList() {
		return List;
	}
	public void setList(List<CommentInfo> list) {
		List = list;
	}
	public PagerInfo getPagerInfo() {
		return PagerInfo;
	}
	public void setPagerInfo(PagerInfo pagerInfo) {
		PagerInfo = pagerInfo;
	}
	
	
}
