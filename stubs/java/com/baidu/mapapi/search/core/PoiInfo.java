// 替身：百度地图SDK的 PoiInfo（一个兴趣点：名称、地址、位置）
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;
}
