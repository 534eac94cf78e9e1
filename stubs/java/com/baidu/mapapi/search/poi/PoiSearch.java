// 替身：百度地图SDK的 PoiSearch（POI 检索服务）。城市内检索从地点数据文件 places.txt 计算：
// 该城市（带不带"市"都可）名称或地址含关键字的地点，按 pageCapacity/pageNum 分页；
// 没有（或关键字为空）则 RESULT_NOT_FOUND。结果经主线程 Handler 交给监听器
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Place;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (keyword.length() > 0) {
			String city = Place.cityKey(option.city);
			for (Place place : Place.all()) {
				if (Place.cityKey(place.city).equals(city)
						&& (place.name.contains(keyword) || place.address.contains(keyword))) {
					PoiInfo info = new PoiInfo();
					info.name = place.name;
					info.address = place.address;
					info.location = place.location;
					found.add(info);
				}
			}
		}
		// 取出请求的那一页
		int from = option.pageNum * option.pageCapacity;
		int to = Math.min(from + option.pageCapacity, found.size());
		final PoiResult result;
		if (from < to) {
			result = new PoiResult(SearchResult.ERRORNO.NO_ERROR,
					new ArrayList<PoiInfo>(found.subList(from, to)));
		} else {
			result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
