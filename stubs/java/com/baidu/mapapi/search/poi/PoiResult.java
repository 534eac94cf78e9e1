// 替身：百度地图SDK的 PoiResult（POI 检索结果：一页兴趣点）
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private List<PoiInfo> pois;

	PoiResult(ERRORNO error, List<PoiInfo> pois) {
		this.error = error;
		this.pois = pois;
	}

	/** 本页的兴趣点（可修改的列表；没有结果时为 null） */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
