/*
 * Parse target for the ticket reply. The activity reads List for rows and PagerInfo's total count
 * to decide whether more can load.
 */
package com.gc.daijia.pojo;

import java.util.List;

public class TicketBase {
	private List<TicketInfo> List;
	private PagerInfo PagerInfo;

	public List<TicketInfo> getList() {
		return List;
	}

	public void setList(List<TicketInfo> list) {
		List = list;
	}

	public PagerInfo getPagerInfo() {
		return PagerInfo;
	}

	public void setPagerInfo(PagerInfo pagerInfo) {
		this.PagerInfo = pagerInfo;
	}
}
