/*
 * Nearby drivers and nearby driving companies returned together as two lists.
 */
package com.gc.daijia.pojo;

import java.util.List;

/**
 * 类描述：附近司机及代驾公司列表实体类
 */
public class NearbyBase {

	private List<NearbyDriverInfo> List;
	private List<CompanyInfo> ListDriverCo;

	/**
	 * Static, so one value is shared by the whole class instead of held per instance.
	 */
	public static String jsonStr;

	public List<CompanyInfo> getListDriverCo() {
		return ListDriverCo;
	}
	public void setListDriverCo(List<CompanyInfo> listDriverCo) {
		ListDriverCo = listDriverCo;
	}
	public List<NearbyDriverInfo> getList() {
		return List;
	}

	public void setList(List<NearbyDriverInfo> list) {
		List = list;
	}
	
}
