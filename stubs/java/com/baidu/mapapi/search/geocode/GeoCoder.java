// 替身：百度地图SDK的 GeoCoder（地理编码服务）。反地理编码从地点数据文件 places.txt 计算：
// 地址取离查询点最近的地点（10 公里以内），位置仍是查询点（与真 SDK 相同），没有则 RESULT_NOT_FOUND；
// 结果经主线程 Handler 交给监听器
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Place;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	/** 最近地点离查询点不超过这个距离（米）才算找到 */
	private static final double MAX_DISTANCE = 10000;

	private OnGetGeoCoderResultListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		Place nearest = null;
		double best = 0;
		for (Place place : Place.all()) {
			double d = Place.distance(option.location, place.location);
			if (nearest == null || d < best) {
				nearest = place;
				best = d;
			}
		}
		final ReverseGeoCodeResult result;
		if (nearest != null && best <= MAX_DISTANCE) {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
					nearest.address, option.location, nearest.city);
		} else {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
					null, null, null);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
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
