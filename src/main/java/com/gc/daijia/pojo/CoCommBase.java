/*
 * One page of comments on a driving company, together with the paging info that came with it.
 */
package com.gc.daijia.pojo;

import java.util.List;

public class CoCommBase {

	private List<CoCommInfo> List; //驾驶公司评论实体信息
	private PagerInfo PagerInfo;
	
	public List<CoCommInfo> getList() {
		return List;
	}
	public void setList(List<CoCommInfo> list) {
		List = list;
	}
	public PagerInfo getPagerInfo() {
		return PagerInfo;
	}
	public void setPagerInfo(PagerInfo pagerInfo) {
		PagerInfo = pagerInfo;
	}

}
