// 替身：百度地图SDK的 GeoCodeResult（正向地理编码结果；代码只在监听器签名里用到）
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
