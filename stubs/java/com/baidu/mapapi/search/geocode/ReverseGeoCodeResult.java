// 替身：百度地图SDK的 ReverseGeoCodeResult（反地理编码结果：地址、位置、所在城市）
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressDetail {
		public String city;
	}

	private String address;
	private LatLng location;
	private AddressDetail addressDetail;

	ReverseGeoCodeResult(ERRORNO error, String address, LatLng location, String city) {
		this.error = error;
		this.address = address;
		this.location = location;
		if (city != null) {
			addressDetail = new AddressDetail();
			addressDetail.city = city;
		}
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}

	public AddressDetail getAddressDetail() {
		return addressDetail;
	}
}
