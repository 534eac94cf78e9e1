package com.gc.daijia;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，持有定位客户端
 */
public class MyApplication extends Application {

	public LocationClient mLocClient = new LocationClient(this); //定位客户端

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载器使用默认配置
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}

	/**
	 * 按格式返回当前时间，如 "yyyy-MM-dd HH:mm"
	 */
	public static String getTime(String pattern) {
		// A new formatter is made on each call, using the default locale. An invalid pattern
		// throws IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
