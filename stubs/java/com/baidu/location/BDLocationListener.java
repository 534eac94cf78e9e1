// 替身：百度定位SDK的 BDLocationListener（定位结果监听器）
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
