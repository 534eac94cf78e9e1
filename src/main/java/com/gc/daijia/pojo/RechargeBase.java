/*
 * One page of recharge records with paging info. Under Gson's default naming the fields match the
 * JSON keys List and PagerInfo.
 */
package com.gc.daijia.pojo;

import java.util.List;

public class RechargeBase {
	private List<RechargeInfo> List;
	private PagerInfo PagerInfo;

	public List<RechargeInfo> getList() {
		return List;
	}

	public void setList(List<RechargeInfo> list) {
		List = list;
	}

	public PagerInfo getPagerInfo() {
		return PagerInfo;
	}

	public void setPagerInfo(PagerInfo pagerInfo) {
		PagerInfo = pagerInfo;
	}
}
