// 替身：百度地图SDK的 BaiduMap。没有渲染器：保存代码放到地图上的东西（标注、信息窗、地图状态、定位图层），
// 在相应的事情发生时调用代码设置的监听器。用户手势的入口：clickMarker、longPress、clickMap、
// clickMyLocation、clickInfoWindow（测试或宿主调用它们，就像手指点在地图上）
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapView mapView;
	private UiSettings uiSettings = new UiSettings();
	private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12);
	private List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationConfigeration myLocationConfig;
	private MyLocationData myLocationData;

	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMyLocationClickListener myLocationClickListener;
	private OnMapStatusChangeListener mapStatusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/**
	 * Stored but never used, unlike the Baidu SDK, where this configuration sets the location
	 * layer's mode and icon.
	 */
	public void setMyLocationConfigeration(MyLocationConfigeration config) {
		myLocationConfig = config;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	/** 定位图层上当前的位置（没有设置过时为 null） */
	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeMapStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeMapStatus(update);
	}

	/** 没有动画：直接改状态，并依次通知开始、变化、结束 */
	private void changeMapStatus(MapStatusUpdate update) {
		if (mapStatusChangeListener != null) {
			mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
		}
		mapStatus = update.applyTo(mapStatus);
		if (mapStatusChangeListener != null) {
			mapStatusChangeListener.onMapStatusChange(mapStatus);
			mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
		}
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public Projection getProjection() {
		return new Projection(mapStatus, mapView.getWidth(), mapView.getHeight());
	}

	/**
	 * Every options object yields a Marker kept in the marker list. The Baidu SDK's addOverlay
	 * returns an Overlay whose kind follows the options.
	 */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.newOverlay();
		markers.add(marker);
		return marker;
	}

	/** 地图上现有的标注（副本） */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** 清除地图上的标注与信息窗 */
	public void clear() {
		markers.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		final InfoWindow shown = window;
		if (shown.listener != null) {
			shown.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shown.listener.onInfoWindowClick();
				}
			});
		}
		mapView.showWindowView(shown.view, getProjection().toScreenLocation(shown.position));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeWindowView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** 当前显示的信息窗（没有时为 null） */
	public InfoWindow getShownInfoWindow() {
		return infoWindow;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		myLocationClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mapStatusChangeListener = listener;
	}

	// ---- 手势入口（替身没有触摸识别，由调用者代替手指） ----

	/** 点击地图上的一个标注；标注不在地图上或没有监听器时返回 false */
	public boolean clickMarker(Marker marker) {
		if (!markers.contains(marker) || markerClickListener == null) {
			return false;
		}
		return markerClickListener.onMarkerClick(marker);
	}

	/** 长按地图上的一点 */
	public void longPress(LatLng point) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(point);
		}
	}

	/** 点击地图上的一点（不是标注） */
	public void clickMap(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** 点击定位图层的位置图标；图层未开启或还没有位置时返回 false */
	public boolean clickMyLocation() {
		if (!myLocationEnabled || myLocationData == null || myLocationClickListener == null) {
			return false;
		}
		return myLocationClickListener.onMyLocationClick();
	}

	/** 点击当前显示的信息窗（与点击它的 View 相同） */
	public void clickInfoWindow() {
		if (infoWindow != null && infoWindow.listener != null) {
			infoWindow.listener.onInfoWindowClick();
		}
	}
}
