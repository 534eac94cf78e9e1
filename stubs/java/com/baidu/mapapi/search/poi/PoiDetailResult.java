// 替身：百度地图SDK的 PoiDetailResult（POI 详情结果；代码只在监听器签名里用到）
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
