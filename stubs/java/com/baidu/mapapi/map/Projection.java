// 替身：百度地图SDK的 Projection（经纬度与屏幕坐标互换）。没有渲染器，用以地图中心为原点的线性投影：
// 每像素 360 / (256 * 2^zoom) 度，向右经度增大，向上纬度增大
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private LatLng target;
	private double degreesPerPixel;
	private int centerX;
	private int centerY;

	Projection(MapStatus status, int width, int height) {
		target = status.target;
		degreesPerPixel = 360.0 / (256.0 * Math.pow(2, status.zoom));
		centerX = width / 2;
		centerY = height / 2;
	}

	/**
	 * Latitude is linear here; the Baidu SDK projects through Mercator, so distant points differ.
	 */
	public Point toScreenLocation(LatLng latLng) {
		int x = centerX + (int) Math.round((latLng.longitude - target.longitude) / degreesPerPixel);
		int y = centerY - (int) Math.round((latLng.latitude - target.latitude) / degreesPerPixel);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - centerY) * degreesPerPixel,
				target.longitude + (point.x - centerX) * degreesPerPixel);
	}
}
