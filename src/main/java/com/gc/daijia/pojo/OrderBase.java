/*
 * One page of orders: the PagerInfo for the page and the list of OrderInfo.
 */
package com.gc.daijia.pojo;

import java.util.List;

public class OrderBase {
	
	private PagerInfo PagerInfo;
	private List<OrderInfo> List; //订单数据
	
	public PagerInfo getPagerInfo() {
		return PagerInfo;
	}
	public void setPagerInfo(PagerInfo pagerInfo) {
		PagerInfo = pagerInfo;
	}
	public List<OrderInfo> getList() {
		return List;
	}
	public void setList(List<OrderInfo> list) {
		List = list;
	}
	

}
