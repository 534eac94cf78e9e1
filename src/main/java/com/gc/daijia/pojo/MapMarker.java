/*
 * Everything tied to one marker on the Baidu map: its LatLng, info window and the view inside it,
 * an index and a type, and a company or driver record. The two record setters are independent, so
 * nothing here stops a marker from holding both or neither.
 */
package com.gc.daijia.pojo;

import android.view.View;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * 类描述：地图数据
 */
public class MapMarker implements Serializable{

	private static final long serialVersionUID = -5156104417497854398L;
	
	private LatLng point;
	private InfoWindow infoWindow;
	/**
	 * index and type are plain ints with no checks; whoever fills the marker decides their
	 * meaning.
	 */
	private int index;
	private int type;
	private CompanyInfo companyInfo;
	private NearbyDriverInfo nearbyDriverInfo;
	private View infoView;
	

	public LatLng getPoint() {
		return point;
	}
	public void setPoint(LatLng point) {
		this.point = point;
	}
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}
	public void setInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}
	public int getIndex() {
		return index;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}
	public void setCompanyInfo(CompanyInfo companyInfo) {
		this.companyInfo = companyInfo;
	}
	public NearbyDriverInfo getNearbyDriverInfo() {
		return nearbyDriverInfo;
	}
	public void setNearbyDriverInfo(NearbyDriverInfo nearbyDriverInfo) {
		this.nearbyDriverInfo = nearbyDriverInfo;
	}
	public View getInfoView() {
		return infoView;
	}
	public void setInfoView(View infoView) {
		this.infoView = infoView;
	}
	
	
}
