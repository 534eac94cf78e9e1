/*
 * Shows the user's position on a Baidu map, lets a long press pick another start point, and plots
 * nearby drivers and companies fetched from the server as tappable markers. onResume or the locate
 * button calls startLocate, which starts the shared location client and a 10-second failure timer.
 * A valid fix in MyLocationListener cancels the timer, saves the coordinates, centers the map and
 * asks the GeoCoder for an address. onGetReverseGeoCodeResult writes that address into
 * StartPosition and, on the first locate or an explicit re-request, runs
 * GetNearbyDriversAndCompaniesTask, whose JSON becomes driver and company markers. The flags
 * isFirstLoc, isRequest, isLongClick and isLocEmpty carry state between these asynchronous
 * callbacks.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.pojo.CompanyInfo;
import com.gc.daijia.pojo.MapMarker;
import com.gc.daijia.pojo.NearbyBase;
import com.gc.daijia.pojo.NearbyDriverInfo;
import com.gc.daijia.pojo.StartPosition;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.DrawableUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.ImageLoaderOptions;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 地图活动类
 */
@SuppressLint("InflateParams")
public class DriverOnMapActivity extends BaseActivity implements BaiduMap.OnMapLongClickListener, 
	BaiduMap.OnMarkerClickListener, OnGetGeoCoderResultListener, BaiduMap.OnMapClickListener, 
	BaiduMap.OnMyLocationClickListener, BaiduMap.OnMapStatusChangeListener {

	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Image options shared by driver and company photo loading; noimg_bg is passed as the image
	 * for all three placeholder slots.
	 */
	private DisplayImageOptions options;
	/**
	 * Last valid fix. It stays null until the first fix, and it centers both the nearby request
	 * and the position bubble.
	 */
	private MyLocationData locData;
	private CustomProgressDialog dialog; //加载框
	private BaiduMap mBaiduMap;	// 普通地图
	private GeoCoder mSearch;	// 地址编码
	private MapView mapView;	// 地图视图
	private Button locBtn;
	private SharedPreferencesUtil preferences;
	
	/**
	 * Parsed nearby response from the latest successful fetch; each fetch replaces it.
	 */
	private NearbyBase nearbyBase;
	
	/**
	 * One listener instance, so that onDestroy can unregister the same object from the shared
	 * client.
	 */
	private MyLocationListener listener = new MyLocationListener();
	private boolean isLongClick;	// 标记地图是否被长按了
	private String locAddr = "";	// 当前定位的地址
	private String clickAddr = "";	// 当前长按点击的地址
	/** 标记是否需要更新附近的代驾与公司 */
	private boolean isRequest = false;
	/** 标记是否是第一次定位 */
	private boolean isFirstLoc = true;
	
	/**
	 * Marker whose bubble should follow map movement. onMapStatusChangeFinish reopens its bubble,
	 * so null means no bubble is reopened after the map moves.
	 */
	private Marker clickMarker;
	
	/**
	 * Locating timeout: 10 * 1000 = 10000 ms, that is, 10 seconds.
	 */
	private static final int MILLS = 10 * 1000;
	private CountDownTimer cdTimer;
	/**
	 * Stays true from the start of each locate until a valid fix arrives; the timer reports
	 * failure only while it is still true.
	 */
	private boolean isLocEmpty = true;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_driver_map);
        
        isLongClick = false;
        
        preferences = new SharedPreferencesUtil(this);
        
        // Arguments are three placeholder drawables followed by three boolean options handed to
        // ImageLoaderOptions.
        options = ImageLoaderOptions.setOptions(R.drawable.noimg_bg,
                R.drawable.noimg_bg, R.drawable.noimg_bg, true, true, true);

        initViews();	// 初始化视图
        
        initMKSearch();	// 初始化地址反查
        
        initMapAndLocClient();	// 初始化地图定位客户端
        
        // The timer must exist before onResume runs, because startLocate calls cdTimer.start().
        initCountDownTimer();	// 初始化计时器
    }

    @Override
	protected void onResume() {
		// Locating starts only with network access, since the address lookup and the nearby fetch
		// both need it. Without it the map is shown as it is, plus a toast.
		if (NetUtil.checkNet(DriverOnMapActivity.this)) {
			startLocate();
		} else {
			showToast(R.string.error_net);
		}
		// Forwards the lifecycle to the MapView, which the map SDK requires.
		mapView.onResume();
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

    /**
     * 销毁activity
     */
    @Override
	protected void onDestroy() {
    	// The client belongs to the application, so this page stops it but does not destroy it.
    	mLocClient.stop();	//停止定位
    	mLocClient.unRegisterLocationListener(listener);	// 注销监听：应用共用的定位客户端不再持有本页
    	mSearch.destroy();	// 释放地址反查
    	mBaiduMap.setMyLocationEnabled(false);	//关闭定位图层
    	mapView.onDestroy();
    	// Drops the destroyed view.
    	mapView = null;
		super.onDestroy();		
	}
    
    /**
     * 暂停
     */
    @Override
    protected void onPause() {
    	// Stopping the client and the timer keeps location callbacks and the failure toast from
    	// firing while the page is hidden. Clearing clickMarker keeps a later map movement from
    	// reopening an old bubble.
    	if (mLocClient != null) {
			mLocClient.stop();
		}
    	if (cdTimer != null) {
    		cdTimer.cancel();
		}
    	if (clickMarker != null) {
    		clickMarker = null;
		}
    	mapView.onPause();
    	super.onPause();
    	// 友盟统计
    	MobclickAgent.onPause(this);
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
    	// The dialog is created against getParent(), the activity this one is embedded in.
    	dialog = CustomProgressDialog.createDialog(getParent());
    	locBtn = (Button) findViewById(R.id.btn_loc);
    	locBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置不可点击
				locBtn.setClickable(false);
				// The button becomes clickable again when a valid fix arrives, when the timer
				// expires, or at once when there is no network.
				requestLoc();
			}
		});
    }
    
    /**
     * 进行重新定位
     */
    private void requestLoc() {
    	// Stops any running cycle so that startLocate begins a fresh one.
    	mLocClient.stop();
    	mBaiduMap.hideInfoWindow();
    	isLongClick = false;
    	// isRequest makes startLocate show the dialog and clear overlays, and it makes the next
    	// geocode result fetch nearby data again.
    	isRequest = true;
    	if (NetUtil.checkNet(DriverOnMapActivity.this)) {
			startLocate();
		} else {
			locBtn.setClickable(true);
			showToast(R.string.error_net);
			// Closes the dialog in case it is still showing.
			dialog.dismiss();
		}
	}
    
    /**
     * 初始化地图与定位客户端
     */
    private void initMapAndLocClient() {
        mapView = (MapView) findViewById(R.id.bmapView);
        // 取消BDMap中的放大与缩小控件
        hideZoomControls();
        mBaiduMap = mapView.getMap();
        // 关闭地图中的旋转手势
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        // 关闭俯视手势
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
        		MyLocationConfigeration.LocationMode.NORMAL, false, 
        		BitmapDescriptorFactory.fromResource(R.drawable.pin_green)));
        
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMyLocationClickListener(this);
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapLongClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        
        // 获取定位客户端单例对象
        mLocClient = ((MyApplication) getApplication()).mLocClient;
    	// Registering on the shared client means fixes reach this page until onDestroy unregisters
    	// the listener.
    	mLocClient.registerLocationListener(listener);
    	LocationClientOption option = new LocationClientOption();
    	option.setOpenGps(true);
    	// bd09ll is Baidu's latitude/longitude coordinate type, the one the map overlays use.
    	option.setCoorType("bd09ll");
    	mLocClient.setLocOption(option);
	}
    
    /**
     * 隐藏BDMap中的放大与缩小控件
     */
    private void hideZoomControls() {
    	// Scans the MapView's direct children, takes the first ZoomControls found, and hides it.
    	int childCount = mapView.getChildCount();
    	View zoom = null;
    	for (int i = 0; i < childCount; i++) {
    		View child = mapView.getChildAt(i);
    		if (child instanceof ZoomControls) {
    			zoom = child;
    			break;
    		}
    	}
    	zoom.setVisibility(View.GONE);
    }
    
    /**
     * 开始定位
     */
    private void startLocate() {
    	// Drops any pending bubble target, so that the recentering animation after a fix does not
    	// pop up a marker bubble.
    	if (clickMarker != null) {
    		clickMarker = null;
		}
    	mBaiduMap.hideInfoWindow();
    	// 只有在首次定位与重新定位时才显示加载框与清除覆盖物
    	if (isFirstLoc || isRequest) {
    		dialog.show();
        	// Removes every overlay, including old driver and company markers; the nearby fetch
        	// triggered by this locate draws them again.
        	mBaiduMap.clear();
		}
    	mLocClient.start();
    	// Reset for this cycle. The listener clears it on a valid fix, and the timer reads it when
    	// it finishes.
    	isLocEmpty = true;
    	isLongClick = false;
    	// Restarting the timer on each locate gives every attempt its own 10-second window.
    	cdTimer.start();
    }
    
    /**
     * 初始化固定时间计时器
     */
    private void initCountDownTimer() {
    	// Counts down 10000 ms in 1000 ms ticks. onTick does nothing, so only onFinish matters.
    	cdTimer = new CountDownTimer(MILLS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				// If a fix arrived, the listener already cancelled the timer; this check also
				// covers a finish that races with a late fix.
				if (isLocEmpty) {
					dialog.cancel();
					mLocClient.stop();
					locBtn.setClickable(true);
					showToast("定位失败，请稍后再试");
				}
			}
		};
    }
    
    /**
     * 初始化搜索
     */
    private void initMKSearch() {
    	// Results arrive asynchronously in onGetReverseGeoCodeResult on this activity.
    	mSearch = GeoCoder.newInstance();
    	mSearch.setOnGetGeoCodeResultListener(this);
	}
    
    /**
     * 经纬度反解码地址查询
     */
    private void doReverseGeocodeSearch(double latitude, double longitude) {
    	// The caller's intent is not passed along. The result callback reads isLongClick when it
    	// runs to decide whether the address is a long-pressed point or the located position.
    	LatLng ptCenter = new LatLng(latitude, longitude);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}
    
    /**
     * 地理编码状态返回结果
     */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {		
	}

	/**
	 * 反地理编码状态返回结果
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Both a null result and an error code end in the same not-found toast.
		if (result != null) {
			// 成功获取到位置
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// 保存定位时的城市
				preferences.saveValueByKey("city", result.getAddressDetail().city);
				// 如果是长按时的定位，使用地址文本框显示长按时定位的地址
				if (isLongClick) {
					// 截取字符串，提取出地址
					clickAddr = result.getAddress();
					// Keeps the text after the first "市". For "A市B区C路" that gives "B区C路"; if there
					// is no "市", indexOf returns -1 and +1 = 0 keeps the whole address.
					clickAddr = clickAddr.substring(clickAddr.indexOf("市") + 1, clickAddr.length());
					StartPosition.getInstance().setStart(clickAddr);
					// The long-pressed point replaces the start coordinates that the location
					// listener stored.
					StartPosition.getInstance().setLatitude("" + result.getLocation().latitude);
					StartPosition.getInstance().setLongitude("" + result.getLocation().longitude);
					// 为地图增加覆盖物
					BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
					MarkerOptions mo = new MarkerOptions();
					mo.position(result.getLocation());
					mo.icon(bd);
					
					MapMarker mapMarker = new MapMarker();
					// Marker types in this class: 0 is a driver, 1 a company, 2 the long-pressed
					// start point.
					mapMarker.setType(2);
					// 长按到的为起始位置，为其初始化View
					mapMarker.setInfoView(initPositionView());
					// 调整经纬度
					Point p = mBaiduMap.getProjection().toScreenLocation(mo.getPosition());
					// Shifts the anchor 8 px right and 90 px up on screen, so the bubble sits
					// above the icon, then converts back to LatLng because an InfoWindow is placed
					// by coordinates.
					p.x += 8;
					p.y -= 90;
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					// initPositionView is inflated again here, and it shows clickAddr because
					// isLongClick is true. The null listener makes tapping this bubble do nothing.
					mapMarker.setInfoWindow(new InfoWindow(
							initPositionView(), llInfo, null));
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", mapMarker);
					mo.extraInfo(bundle);
					mBaiduMap.addOverlay(mo);		
					mBaiduMap.showInfoWindow(mapMarker.getInfoWindow());
					// The descriptor is only needed while the overlay is built.
					bd.recycle();
				} else {
					// 否则为位置进行定位的地址
					// 截取字符串，提取出地址
					locAddr = result.getAddress();
					// Same trimming rule as the long-press branch; for example, "A市B区" becomes
					// "B区".
					locAddr = locAddr.substring(locAddr.indexOf("市") + 1, locAddr.length());
					StartPosition.getInstance().setStart(locAddr);
				}
				// The nearby request always uses locData, the last located position, and never the
				// long-pressed point. Before any fix (a long press after a failed locate) the flags
				// stay set, so the first fix fetches. Both flags are cleared here, so later geocode
				// results do not refetch.
				if ((isFirstLoc || isRequest) && locData != null) {
					// 根据用户坐标获取该坐标周围的代驾与公司
					getNearbyDriversAndCompanies("" + locData.latitude, 
							"" + locData.longitude);
					isFirstLoc = false;
					isRequest = false;
				}
				
				// locAddr is empty before any located address resolves, and again after a failed
				// nearby fetch clears it.
				if (TextUtils.isEmpty(locAddr)) {
					showToast("未查询出当前位置，请重新选点");
				}
				// 发送更新出发地址的广播
				Intent intent = new Intent("com.gc.daijia.UpdateStart");
				// Signals receivers of this action that StartPosition has changed.
				sendBroadcast(intent);
			} else {
				showToast("抱歉，未能找到结果");
			}
		} else {
			showToast("抱歉，未能找到结果");
		}
	}
	
	/** 获取附近司机与公司信息 */
	private void getNearbyDriversAndCompanies(String latitude, 
			String longitude) {
		// The request URL combines the coordinates, the app version, and the city saved by the
		// latest reverse geocode.
		new GetNearbyDriversAndCompaniesTask().execute(
				MyUrlClient.getInstance().getNearbyDrivers(
						latitude, longitude, 
						CommonUtil.getCurrentVersion(getApplicationContext()), 
						preferences.getStringValueByKey("city")));
	}
	
	/** 获取附近司机与公司异步任务类 */
	private class GetNearbyDriversAndCompaniesTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// When offline the task returns "", and onPostExecute treats that as a network error.
			String jsonStr = "";
			if (NetUtil.checkNet(DriverOnMapActivity.this)) {
				jsonStr = HttpHelper.getServerGetResult(params[0]);
			}
			return jsonStr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// Closes the loading dialog that startLocate showed for a first or requested locate.
			dialog.cancel();
			try {
				if (!TextUtils.isEmpty(result)) {
					// Keeps the raw response in a static field of NearbyBase, where other code can
					// read it.
					NearbyBase.jsonStr = result;
					// Replaced at once by the Gson result on the next line.
					nearbyBase = new NearbyBase();
					nearbyBase = new Gson().fromJson(result, NearbyBase.class);
					initCompaniesPositionOverlay(nearbyBase.getListDriverCo());
					initDriverPositionOverlay(nearbyBase.getList());
				} else {
					locAddr = "";
					showToast(R.string.error_net);
				}				
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				showToast(R.string.error_server);
			}
			super.onPostExecute(result);
		}
	}
	
	/** 初始化司机位置覆盖物 */
	private void initDriverPositionOverlay(List<NearbyDriverInfo> list) {
		// A missing list adds nothing.
		if (list == null) return;
		// One icon descriptor serves every marker in the loop and is recycled after it.
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.pos_driver);
		for (int i = 0; i < list.size(); i++) {
			// Coordinates arrive as strings; the X point becomes latitude and the Y point
			// longitude.
			LatLng point = new LatLng(Double.parseDouble(list.get(i).getXPoint()), 
					Double.parseDouble(list.get(i).getYPoint()));		
			MapMarker mapMarker = new MapMarker();	
			mapMarker.setType(0);
			// Index is the marker's position in the server list.
			mapMarker.setIndex(i);
			// 为司机地图覆盖物初始化View
			mapMarker.setInfoView(initDriverView(list.get(i)));
			mapMarker.setNearbyDriverInfo(list.get(i));			
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", mapMarker);			
			// 添加覆盖物
			MarkerOptions mo = new MarkerOptions();
			// windowListener reads this title to decide which detail screen to open.
			mo.title("driver");
			mo.position(point);
			mo.icon(bd);
			mo.extraInfo(bundle);
			mBaiduMap.addOverlay(mo);
		}
		bd.recycle();
	}
	
	/** 初始化公司位置覆盖物 */
	private void initCompaniesPositionOverlay(List<CompanyInfo> list) {
		if (list == null) return;
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.pos_company);
		for (int i = 0; i < list.size(); i++) {
			LatLng point = new LatLng(Double.parseDouble(list.get(i).getXPoint()), 
					Double.parseDouble(list.get(i).getYPoint()));		
			MapMarker mapMarker = new MapMarker();
			// Type 1 marks a company marker, matching the type list used for the long-press
			// marker.
			mapMarker.setType(1);
			mapMarker.setIndex(i);
			// 为公司地图覆盖物初始化View
			mapMarker.setInfoView(initCompanyView(list.get(i)));
			mapMarker.setCompanyInfo(list.get(i));
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", mapMarker);
			// 添加覆盖物
			MarkerOptions mo = new MarkerOptions();
			// Read by windowListener to open the company detail screen.
			mo.title("company");
			mo.position(point);
			mo.icon(bd);
			mo.extraInfo(bundle);
			mBaiduMap.addOverlay(mo);
		}
		bd.recycle();
	}
    
    /**
     * 覆盖物单击监听器
     */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Remembered so that onMapStatusChangeFinish can show the bubble once the centering
		// animation ends.
		clickMarker = marker;
		// 覆盖物已处于地图中心时直接弹出气泡，否则待地图移动结束后弹出
		String clickLat = new DecimalFormat("0.000").format(marker.getPosition().latitude);
		String centerLat = new DecimalFormat("0.000").format(mBaiduMap.getMapStatus().target.latitude);
		if (clickLat.equals(centerLat)) {
			MapMarker mapMarker = (MapMarker) marker.getExtraInfo().getSerializable("info");
			Point p = mBaiduMap.getProjection().toScreenLocation(clickMarker.getPosition());
			// Same offset idea as the long-press bubble, 10 px right and 90 px up.
			p.x += 10;
			p.y -= 90;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			InfoWindow mInfoWindow = new InfoWindow(
					mapMarker.getInfoView(), llInfo, windowListener);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
		// 设置地图状态
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
		mBaiduMap.animateMapStatus(u);
		// Returning true consumes the click.
		return true;
	}
	
	/**
	 * 地图状态改变监听器
	 */
	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
	}
	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
	}
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// Runs after every map movement, including user drags, so the bubble reappears until a map
		// click, long press, pause or new locate clears clickMarker.
		if (clickMarker != null) {
			MapMarker mapMarker = (MapMarker) clickMarker.getExtraInfo().getSerializable("info");
			Point p = mBaiduMap.getProjection().toScreenLocation(clickMarker.getPosition());
			p.x += 10;
			p.y -= 90;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			InfoWindow mInfoWindow = new InfoWindow(
					mapMarker.getInfoView(), llInfo, windowListener);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}
	
	/**
	 * 地图单击listener
	 */
	@Override
	public void onMapClick(LatLng point) {
		// A tap on empty map closes the bubble and stops it from reappearing after later moves.
		mBaiduMap.hideInfoWindow();
		clickMarker = null;
	}
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// POI taps are not consumed.
		return false;
	}
	
	/**
	 * 地图长按listener
	 */
	@Override
	public void onMapLongClick(LatLng latLng) {	
		if (clickMarker != null) {
    		clickMarker = null;
		}
		// 清理地图
    	mBaiduMap.clear();
    	// 设置标记变量
    	isLongClick = true;
    	// isRequest makes the coming geocode result fetch nearby data again, still around locData
    	// and not the pressed point.
    	isRequest = true;
    	// 隐藏气泡
    	mBaiduMap.hideInfoWindow();
    	// 设置地图状态
    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(u);
		// The result branch picks the long-press path because isLongClick was set above.
		doReverseGeocodeSearch(latLng.latitude, latLng.longitude);
	}

	/**
	 * 定位图层点击监听器
	 * 点击时弹出显示当前位置地址的气泡
	 */
	@Override
	public boolean onMyLocationClick() {
		// 不是长按步骤
		isLongClick = false;
		
		// Anchors at locData, the last valid fix, rather than at the current map center.
		Point p = mBaiduMap.getProjection().toScreenLocation(
				new LatLng(locData.latitude, locData.longitude));
		p.x += 10;
		p.y -= 90;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		InfoWindow mInfoWindow = new InfoWindow(
				initPositionView(), llInfo, null);
		
		mBaiduMap.showInfoWindow(mInfoWindow);
		return true;
	}
	
	/**
	 * 定位监听器
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 定位失败（无权限、无信号等）时坐标无效，不是定位结果：不动地图，由计时器提示失败
			if (CommonUtil.checkLocation(location.getLatitude(), location.getLongitude())) {
				return;
			}
			// 设置缩放级别
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(13.0f);
			mBaiduMap.setMapStatus(u);
			
			// The timer is cancelled as soon as a fix arrives, so the failure toast cannot
			// follow a success.
			isLocEmpty = false;
			cdTimer.cancel();
			// 设置经纬度
			StartPosition.getInstance().setLatitude(
					location.getLatitude() + "");
			StartPosition.getInstance().setLongitude(
					location.getLongitude() + "");
			//通过经纬度获取地址
			doReverseGeocodeSearch(location.getLatitude(), location.getLongitude());
			// 创建locData对象
			locData = new MyLocationData.Builder().accuracy(0)
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 将位置经纬度保存在SP中
			preferences.saveValueByKey("latitude", locData.latitude + "");
			preferences.saveValueByKey("longitude", locData.longitude + "");
			mBaiduMap.setMyLocationData(locData);
			u = MapStatusUpdateFactory.newLatLng(
					new LatLng(location.getLatitude(), location.getLongitude()));
			mBaiduMap.animateMapStatus(u);
			// Re-enables the locate button that was disabled when the user tapped it.
			locBtn.setClickable(true);
		}
	}	

	/**
	 * 根据当前位置信息初始化地址view
	 * 
	 * @return 当前位置View
	 */
	private View initPositionView() {
		// The label text depends on isLongClick at the moment of the call, not on where the bubble
		// is shown.
		View positionInfo = LayoutInflater
				.from(this).inflate(R.layout.layout_pop, null);
		if (isLongClick) {
			((TextView) positionInfo.findViewById(R.id.txt_location))
				.setText(clickAddr);
		} else {
			((TextView) positionInfo.findViewById(R.id.txt_location))
				.setText(locAddr);
		}
		return positionInfo;
	}
	
	/**
	 * 为司机地图覆盖标记初始化View
	 * 
	 * @param nearbydriverInfo 司机信息
	 * @return 司机View
	 */
	private View initDriverView(NearbyDriverInfo nearbydriverInfo) {
		View driverView = LayoutInflater
				.from(this).inflate(R.layout.layout_pop_driver, null);
		ImageView photo = (ImageView) driverView.findViewById(R.id.img_photo);        	
		// The photo URL is the 240 image base plus the driver's picture path; loading runs
		// asynchronously with the shared options.
		ImageLoader.getInstance().displayImage(
				MyUrlClient.getInstance().getImage240() + 
				nearbydriverInfo.getPic(), photo, options);
		((TextView) driverView.findViewById(R.id.txt_name)).setText(
				nearbydriverInfo.getName());
		String type = nearbydriverInfo.getDocument_No();
		// Keeps the first two characters of the document number in parentheses; for example,
		// "AB1234" becomes "(AB)".
		type = "(" + type.substring(0, 2) + ")";
		((TextView) driverView.findViewById(R.id.txt_type)).setText(type);
		((ImageView) driverView.findViewById(R.id.img_stars)).setImageResource(
				DrawableUtil.showStarByGrade(nearbydriverInfo.getGrade()));
		((TextView) driverView.findViewById(R.id.txt_times)).setText(
				nearbydriverInfo.getNum());
		((TextView) driverView.findViewById(R.id.txt_year)).setText(
				nearbydriverInfo.getDriving_experience());
		// 如果司机为VIP，则使用VIP图标
		ImageView vipImg = (ImageView) driverView.findViewById(R.id.img_vip);
		// Only the exact value "1" shows the VIP icon; any other value hides it.
		if (nearbydriverInfo.getVIP().equals("1")) {
			vipImg.setVisibility(View.VISIBLE);
		} else {
			vipImg.setVisibility(View.GONE);
		}
		return driverView;
	}
	
	/**
	 * 为公司地图覆盖标记初始化View
	 * 
	 * @param companyInfo 公司信息
	 * @return 公司View
	 */
	private View initCompanyView(CompanyInfo companyInfo) {
		View companyView = LayoutInflater
				.from(this).inflate(R.layout.layout_pop_co, null);
		ImageView photo = (ImageView) companyView.findViewById(R.id.img_photo);        	
		// Same URL scheme as the driver photo: the 240 image base plus the company's picture path.
		ImageLoader.getInstance().displayImage(
				MyUrlClient.getInstance().getImage240() + 
				companyInfo.getPic(), photo, options);
		((TextView) companyView.findViewById(R.id.txt_name)).setText(
				companyInfo.getTitle());
		((TextView) companyView.findViewById(R.id.txt_addr)).setText(
				companyInfo.getAddress());
		((ImageView) companyView.findViewById(R.id.img_star)).setImageResource(
				DrawableUtil.showStarByGrade(companyInfo.getGrade()));
		return companyView;
	}
	
	/** 气泡单击监听器 */
	private InfoWindow.OnInfoWindowClickListener windowListener = new InfoWindow.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick() {
			// The titles "driver" and "company" come from the overlay builders. The long-press
			// marker has no title, so its bubble opens nothing.
			if ("driver".equals(clickMarker.getTitle())) {
				enterDriverDetail(((MapMarker) clickMarker.
						getExtraInfo().getSerializable("info")).getNearbyDriverInfo());
				// Records an analytics event whose "type" value marks the map as the source of the
				// detail view.
				HashMap<String, String> map = new HashMap<String, String>();
	   			map.put("type", "地图");
	   			MobclickAgent.onEvent(DriverOnMapActivity.this, "driver_detail", map);
			} else if ("company".equals(clickMarker.getTitle())) {
				enterCompanyDetail(((MapMarker) clickMarker.
						getExtraInfo().getSerializable("info")).getCompanyInfo());
				// Same analytics pattern for the company detail view.
				HashMap<String, String> map = new HashMap<String, String>();
	   			map.put("type", "地图");
	   			MobclickAgent.onEvent(DriverOnMapActivity.this, "company_detail", map);
			}
		}
	};
	
	/** 进入代驾详细信息 */
	private void enterDriverDetail(NearbyDriverInfo nearbyDriverInfo) {
		Intent intent = new Intent(DriverOnMapActivity.this, 
				DriverDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen receives the whole driver object under "driverInfo".
		bundle.putSerializable("driverInfo", nearbyDriverInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/** 进入公司详细信息 */
	private void enterCompanyDetail(CompanyInfo companyInfo) {
		Intent intent = new Intent(DriverOnMapActivity.this,
				CompanyDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("companyInfo", companyInfo);
		// The company id also goes out as the "hotelID" extra, next to the serialized object.
		intent.putExtra("hotelID", companyInfo.getIid());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only default state saving runs; after recreation, onCreate resets the flags, so the
		// first locate redraws everything.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
