// 替身：百度定位SDK的 LocationClient（定位设备）。start() 后在主线程把设置给出的位置报给每个监听器：
// 系统属性 daijia.location，其次环境变量 DAIJIA_LOCATION（"纬度,经度"），默认 36.0671,120.3826（青岛市）；
// 不是"纬度,经度"（如 none）时报告一次失败的定位（坐标为无效的 4.9E-324，同真 SDK）
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String DEFAULT_LOCATION = "36.0671,120.3826";

	private Context context;
	private LocationClientOption option;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	// 一次定位：仍在定位中时才报告
	private Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			// 复制一份：监听器里可能调用 stop()
			List<BDLocationListener> copy = new ArrayList<BDLocationListener>(listeners);
			for (BDLocationListener listener : copy) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The option is only stored and nothing here reads it. In the Baidu SDK it sets GPS use,
	 * coordinate type and the reporting interval.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	/** 读取设置中的 "纬度,经度" */
	private static BDLocation readLocation() {
		String value = System.getProperty("daijia.location");
		if (value == null) {
			value = System.getenv("DAIJIA_LOCATION");
		}
		if (value == null || value.trim().length() == 0) {
			value = DEFAULT_LOCATION;
		}
		String[] parts = value.split(",");
		if (parts.length != 2) {
			return new BDLocation(4.9E-324, 4.9E-324);
		}
		return new BDLocation(Double.parseDouble(parts[0].trim()),
				Double.parseDouble(parts[1].trim()));
	}
}
