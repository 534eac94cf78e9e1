// 替身：百度地图SDK的 OverlayOptions（覆盖物选项；这里只有 MarkerOptions 一种）
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** 按选项生成加到地图上的覆盖物 */
	abstract Marker newOverlay();
}
