/*
 * Lets the user pick a point on a Baidu map by long-pressing it, then shows the point's address in
 * an info window. A long press marks the point and starts a reverse-geocode query; the
 * asynchronous reply fills locStr, latitude and longitude and opens the window. Tapping the window
 * copies those three values into the start or end position singleton, chosen by the "start" intent
 * extra, puts them in the result intent and finishes. Each resume builds a new location client
 * that centres the map on the device once and then stops itself; pause and destroy stop it as
 * well.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.gc.daijia.pojo.EndPosition;
import com.gc.daijia.pojo.StartPosition;
import com.gc.daijia.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图点选页面，地图长按获取坐标点
 */
@SuppressLint("InflateParams")
public class SelectPointActivity extends Activity implements BaiduMap.OnMapLongClickListener,
		OnGetGeoCoderResultListener, InfoWindow.OnInfoWindowClickListener {

	private MapView mapView;
	private BaiduMap mBaiduMap; // 百度地图
	private String locStr; // 地址字符串
	private String latitude, longitude; // 纬度和经度
	private InfoWindow mInfoWindow; // 信息窗口
	/**
	 * Static, so the last long-pressed point stays readable through the class after this activity
	 * finishes.
	 */
	public static LatLng selectLoc = new LatLng(0.0, 0.0); // 经纬度
	private boolean isStartPosition; // 是否是起始位置
	private Button backBtn;
	private LocationClient mLocClient; // 百度定位用到的类
	/**
	 * Created once with the activity, so the same listener is registered with every LocationClient
	 * that startLocate builds.
	 */
	private MyLocationListenner myListener = new MyLocationListenner(); // 定位自己
																		// 作为监听器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_point);

		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		isStartPosition = getIntent().getBooleanExtra("start", false);

		// The geocoder is created before the map gets its long-press listener, so mSearch already
		// exists when the first long press calls doReverseGeocodeSearch.
		initMKSearch(); // 初始化地址反编译
		initMap(); // 关于地图初始化

	}

	private void initMap() {
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.bmapview);
		mBaiduMap = mapView.getMap();

		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		MyLocationConfigeration config = new MyLocationConfigeration(
				MyLocationConfigeration.LocationMode.NORMAL, false,
				BitmapDescriptorFactory.fromResource(R.drawable.pin_green));
		mBaiduMap.setMyLocationConfigeration(config);
		mBaiduMap.setOnMapLongClickListener(this);
	}

	/**
	 * 开启定位 默认普通类型 一次定位
	 */
	private void startLocate() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// bd09ll returns coordinates in the same system the Baidu map draws in, so the fix can be
		// placed on the map without conversion.
		option.setCoorType("bd09ll"); // 设置地标类型
		mLocClient.setLocOption(option);
		mLocClient.start(); // 开启定位请求
	}

	/** 地址反编译，经纬度转换成中文地址 **/
	private GeoCoder mSearch;

	private void initMKSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/** 根据经纬度发起反地理编码查询 **/
	private void doReverseGeocodeSearch(double latitude, double longitude) {
		LatLng ptCenter = new LatLng(latitude, longitude);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	/**
	 * Only reverse geocoding is requested, so forward results are never expected and are ignored.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult res) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
		// On a null or failed reply, locStr, latitude and longitude keep their previous values and
		// no window opens.
		if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
		} else {
			locStr = res.getAddress();
			// Keeps the text after the first 市. If it sits at index 5, the result starts at index
			// 6. If it is absent, indexOf gives -1, so the substring starts at 0 and the whole
			// address is kept. If the address ends with 市, the result is empty and the else branch
			// below shows the network toast.
			locStr = locStr.substring(locStr.indexOf("市") + 1, locStr.length()); // 去掉市之前的字符
			// Coordinates are stored as strings because they go into the result intent and the
			// position singletons as text.
			latitude = res.getLocation().latitude + ""; // 获取地标的纬度
			longitude = res.getLocation().longitude + ""; // 获取地标的经度
			if (!TextUtils.isEmpty(locStr)) {
				// The window is anchored at the location the geocoder returned, so a reply that
				// arrives after a later long press still shows its address at its own point.
				mInfoWindow = new InfoWindow(preparePositionView(),
						res.getLocation(), this);
				mBaiduMap.showInfoWindow(mInfoWindow);
			} else {
				Toast.makeText(SelectPointActivity.this, "当前网络不畅，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onPause() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Runs on every resume and pairs with the stop in onPause. A fresh client is created each
		// time, so the map re-centres once after returning to the page.
		startLocate();
		mapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mSearch.destroy();
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// Removes the previous dot marker so that only the newest chosen point stays on the map.
		mBaiduMap.clear();

		Toast.makeText(this, getResources().getString(R.string.searching),
				Toast.LENGTH_SHORT).show();

		// 隐藏popupWindow
		mBaiduMap.hideInfoWindow();
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
		// 反查长按点的地址
		doReverseGeocodeSearch(point.latitude, point.longitude);
		// 把坐标点设置到选中的坐标点
		selectLoc = point;

		// 添加一个点选图标
		OverlayOptions options = new MarkerOptions().position(point).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.dot_white));
		// The marker shows at once, while the address arrives later in onGetReverseGeocodeResult.
		mBaiduMap.addOverlay(options);
	}

	/**
	 * 显示弹窗文字内容
	 */
	private View preparePositionView() {
		// Inflated without a parent because the InfoWindow hosts the view, which is why the class
		// suppresses the InflateParams lint.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_pop,
				null);
		// 设置信息窗口的内容
		TextView locationTxt = (TextView) view.findViewById(R.id.txt_location);
		locationTxt.setText(locStr);
		return view;
	}

	@Override
	public void onInfoWindowClick() {
		// Records an analytics event tagging this choice as a map-picked location.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "地图选点");
		MobclickAgent.onEvent(this, "way_select", map);

		// 根据是否是起始位置设置数据
		if (isStartPosition) {
			// isStartPosition comes from the "start" extra and defaults to false, so a caller that
			// omits the extra updates EndPosition.
			StartPosition.getInstance().setStart(locStr);
			StartPosition.getInstance().setLatitude(latitude);
			StartPosition.getInstance().setLongitude(longitude);
		} else {
			EndPosition.getInstance().setEnd(locStr);
			EndPosition.getInstance().setLatitude(latitude);
			EndPosition.getInstance().setLongitude(longitude);
		}

		// 设置选定的值并返回
		Intent intent = new Intent();
		// The caller reads these three string extras under the keys "selectPoint", "latitude" and
		// "longitude".
		intent.putExtra("selectPoint", locStr);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListenner implements BDLocationListener {

		/**
		 * Any fix that fails the null or checkLocation test returns before stop(), so the client
		 * keeps running until a usable fix arrives or the activity pauses.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 定位失败（无权限、无信号等）时坐标无效，不移动地图
			if (location == null || CommonUtil.checkLocation(location.getLatitude(), location.getLongitude()))
				return;
			// 设置缩放级别
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13);
			// Zoom level 13 is applied at once, and the move to the fix is then animated below.
			mBaiduMap.setMapStatus(msu);
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(0.0f).direction(100.0f)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			mBaiduMap.setMyLocationData(locData);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			// Stops after the first usable fix so that later updates do not pull the map away from
			// the area the user is browsing.
			mLocClient.stop();
		}
	}

}
