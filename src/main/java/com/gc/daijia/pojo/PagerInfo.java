package com.gc.daijia.pojo;

/**
 * 分页信息：TotalCount 为总条数，与已取得的列表大小比较以决定能否再加载
 */
public class PagerInfo {

	/**
	 * The total stays 0 until it is set.
	 */
	private int TotalCount; //总条数

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

}
