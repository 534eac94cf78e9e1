/*
 * One page of hotel records as a list of HotelInfo plus the PagerInfo for that page.
 */
package com.gc.daijia.pojo;

import java.util.List;

public class HotelBase {

	private List<HotelInfo> List;
	private PagerInfo PagerInfo;
	
	public List<HotelInfo> getList() {
		return List;
	}
	public void setList(List<HotelInfo> list) {
		List = list;
	}
	public PagerInfo getPagerInfo() {
		return PagerInfo;
	}
	public void setPagerInfo(PagerInfo pagerInfo) {
		PagerInfo = pagerInfo;
	}
	
}
