/*
 * Paged list of nearby driving companies; setList stores the list, setPagerInfo the paging data,
 * and both getters return what was set.
 */
package com.gc.daijia.pojo;

import java.util.List;

/**
 * 类描述：附近代驾公司列表实体类，同时包含总页数和当前页
 */
public class CompanyBase {

	private List<CompanyInfo> List; //代驾公司列表
	private PagerInfo PagerInfo;
	
	public List<CompanyInfo> getList() {
		return List;
	}
	public void setList(List<CompanyInfo> companyInfos) {
		List = companyInfos;
	}
	public PagerInfo getPagerInfo() {
		return PagerInfo;
	}
	public void setPagerInfo(PagerInfo pagerInfo) {
		this.PagerInfo = pagerInfo;
	}
	
	
}
