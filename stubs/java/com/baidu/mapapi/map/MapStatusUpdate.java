// 替身：百度地图SDK的 MapStatusUpdate（对地图状态的一次改动：中心点或缩放级别）
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private LatLng target;	// null 表示不改中心点
	private Float zoom;	// null 表示不改缩放级别

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target,
				zoom != null ? zoom.floatValue() : status.zoom);
	}
}
