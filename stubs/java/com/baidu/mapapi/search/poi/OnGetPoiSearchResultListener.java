// 替身：百度地图SDK的 OnGetPoiSearchResultListener（POI 检索结果监听器）
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
