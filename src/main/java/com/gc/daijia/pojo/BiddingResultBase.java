/*
 * Wraps the list of bidding results, each a BiddingResultInfo that can carry driver details.
 */
package com.gc.daijia.pojo;

import java.util.List;

public class BiddingResultBase {

	private List<BiddingResultInfo> List;

	public List<BiddingResultInfo> getList() {
		return List;
	}

	public void setList(List<BiddingResultInfo> list) {
		List = list;
	}
	
}
