/*
 * Shows up to five drivers near the current position in a pull-to-refresh list, and opens a
 * driver's detail screen on tap. Baidu location starts in onCreate. When a non-null fix arrives
 * for which CommonUtil.checkLocation returns false, the listener broadcasts an update action, runs
 * GetNearbyDriversTask with latitude, longitude, app version and the saved city, and then stops
 * the client. The task's JSON goes through showDriversOnList into the static nearbyDriverBase,
 * which the adapter reads on every call. onResume re-renders from the shared NearbyBase.jsonStr
 * when it is non-empty. A pull-down clears that string, shows the progress dialog and starts
 * location again.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.view.XListView;
import com.gc.daijia.pojo.NearbyBase;
import com.gc.daijia.pojo.NearbyDriverInfo;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.DrawableUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.ImageLoaderOptions;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * @description 查看周围代驾司机(列表)
 */
public class DriverOnListActivity extends BaseActivity {

	/**
	 * Read in the location listener for the "city" value sent with the nearby-drivers query.
	 */
	private SharedPreferencesUtil preferences;

	/** 周围代驾司机列表 */
	public static NearbyBase nearbyDriverBase;

	/** 周围代驾司机数据 */
	private DriversAdapter adapter;

	/** 没有司机标志 */
	private RelativeLayout nullLayout;

	/**
	 * Pull-down refresh is wired to relocAndRefresh; load-more is turned off in initViews.
	 */
	private XListView listView;

	/** 自定义进度对话框 */
	private CustomProgressDialog dialog;

	/** 百度定位客户端 */
	private LocationClient mLocationClient = null;
	/**
	 * One listener instance, registered once in initBDLocation; every fix delivered by
	 * mLocationClient lands in it.
	 */
	private MyLocationListener listener = new MyLocationListener();

	/** ImageLoad 图片加载参数 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_driver_list);
		
		preferences =new SharedPreferencesUtil(DriverOnListActivity.this);
		// 设置ImageLoad图片加载参数
		options = ImageLoaderOptions.setOptions(R.drawable.noimg_bg,
				R.drawable.noimg_bg, R.drawable.noimg_bg, true, true, true);
		// 初始化
		initViews();
		// 初始化百度定位工具
		initBDLocation();
	}

	@Override
	protected void onResume() {
		try {
			// NearbyBase.jsonStr is a static string shared outside this activity. When it is set,
			// each resume rebuilds the list from it without a network call, and relocAndRefresh
			// clears it.
			if (!TextUtils.isEmpty(NearbyBase.jsonStr)) {
				// 显示司机数据(列表)
				showDriversOnList(NearbyBase.jsonStr);
			}
		} catch (Exception e) {
			// Catches any failure while parsing or rendering the stored JSON, for example a parsed
			// object whose list is null.
			e.printStackTrace();
			this.showToast(R.string.error_server);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 显示当前位置周边代驾司机信息(列表)
	private void showDriversOnList(String result) {
		try {

			// This instance is replaced at once by Gson's result. Both callers pass only non-empty
			// text, so fromJson gets real input.
			nearbyDriverBase = new NearbyBase();
			// 将数据转换成Java对象
			nearbyDriverBase = new Gson().fromJson(result, NearbyBase.class);

			// 将数据填充到ListView
			adapter = new DriversAdapter();
			// A new adapter is set on each call so the list re-reads the static nearbyDriverBase;
			// the adapter keeps no copy of the data.
			listView.setAdapter(adapter);

			// 判断当前位置周边是否有代驾司机
			if (nearbyDriverBase.getList().size() != 0) {
				nullLayout.setVisibility(View.GONE);
			} else {
				nullLayout.setVisibility(View.VISIBLE);
			}
		} catch (JsonSyntaxException e) {
			// Only malformed JSON is caught here. Other exceptions go to the caller: onResume
			// catches all of them, while onPostExecute catches only JsonParseException.
			showToast(R.string.error_server);
		}
	}

	// 初始化
	private void initViews() {
		// 自定义进度对话框
		dialog = CustomProgressDialog.createDialog(getParent());
		// The dialog is built with the parent activity as its context. It is shown while
		// relocating and dismissed in onPostExecute.
		dialog.setMessage("重新定位");

		// 没有司机标志
		nullLayout = (RelativeLayout) findViewById(R.id.layout_null);

		// 列表
		listView = (XListView) findViewById(R.id.listView);
		// Only pull-down refresh is used, so onLoadMore below stays empty.
		listView.setPullLoadEnable(false);
		// XListView下拉刷新监听
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 重新定位并刷新
				relocAndRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});

		// 查看司机详细信息(列表)
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen NearbyDriverInfo is put into the extras as a Serializable under the
				// key "driverInfo".
				Intent intent = new Intent(DriverOnListActivity.this,
						DriverDetailActivity.class);
				Bundle bundle = new Bundle();
				// 列表有下拉刷新头部，位置需减一
				bundle.putSerializable("driverInfo", nearbyDriverBase.getList()
						.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);

				// 友盟统计
				HashMap<String, String> map = new HashMap<String, String>();
				// The driver_detail analytics event is tagged with type 列表 (list).
				map.put("type", "列表");
				MobclickAgent.onEvent(DriverOnListActivity.this,
						"driver_detail", map);
			}
		});
	}

	/**
	 * @description 重新定位并刷新
	 */
	private void relocAndRefresh() {
		// Clearing the shared JSON keeps onResume from re-showing the old result while the new
		// location and query are pending.
		NearbyBase.jsonStr = "";
		listView.setRefreshTime(MyApplication.getTime("yyyy-MM-dd HH:mm"));
		dialog.show();
		// Starting the client leads to another onReceiveLocation, which runs the query and stops
		// the client again.
		mLocationClient.start();
	}

	/**
	 * @description 初始化百度定位工具
	 */
	private void initBDLocation() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(listener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocationClient.setLocOption(option);

		// Location starts as soon as the activity is created, and the first accepted fix triggers
		// the initial query.
		mLocationClient.start(); // 开始定位
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onDestroy() {
		// This and onPause stop location whenever the screen leaves the foreground. Only a
		// pull-down refresh starts it again.
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * @description ListView适配器--周围代驾司机
	 */
	private class DriversAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Caps the rows at five: a list of 8 drivers gives a count of 5, and the rest are
			// never rendered. getList() must not be null here.
			int length = nearbyDriverBase.getList().size();
			if (length > 5) {
				length = 5;
			}
			return length;
		}

		@Override
		public Object getItem(int position) {
			return nearbyDriverBase.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int index, View covertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its child views only when there is no recycled view; a
			// recycled row reuses the ViewHolder stored in its tag.
			if (covertView == null) {
				holder = new ViewHolder();
				covertView = getLayoutInflater().inflate(
						R.layout.item_nearby_driver, null);
				holder.photoImg = (ImageView) covertView
						.findViewById(R.id.img_photo);
				holder.nameTxt = (TextView) covertView
						.findViewById(R.id.txt_name);
				holder.timesTxt = (TextView) covertView
						.findViewById(R.id.txt_times);
				holder.distanceTxt = (TextView) covertView
						.findViewById(R.id.txt_distance);
				holder.yearsTxt = (TextView) covertView
						.findViewById(R.id.txt_years);
				holder.starImg = (ImageView) covertView
						.findViewById(R.id.img_stars);
				holder.typeTxt = (TextView) covertView
						.findViewById(R.id.txt_type);
				holder.vipImg = (ImageView) covertView
						.findViewById(R.id.img_vip);
				covertView.setTag(holder);
			} else {
				holder = (ViewHolder) covertView.getTag();
			}
			// 加载网络图片
			loadingImage(MyUrlClient.getInstance().getImage240()
					+ nearbyDriverBase.getList().get(index).getPic(),
					holder.photoImg);
			// 司机姓名
			holder.nameTxt.setText(nearbyDriverBase.getList().get(index)
					.getName());
			// 代驾次数
			holder.timesTxt.setText(" "
					+ nearbyDriverBase.getList().get(index).getNum() + " "
					+ getResources().getString(R.string.txt_times));
			// 等级
			holder.starImg.setImageResource(DrawableUtil
					.showStarByGrade(nearbyDriverBase.getList().get(index)
							.getGrade()));
			// 距离
			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足
			// Distance arrives as a string, is parsed as a double and formatted to two decimals,
			// so "1.5" becomes "1.50" before the km text. A non-numeric value throws
			// NumberFormatException out of getView.
			holder.distanceTxt.setText(decimalFormat.format(Double
					.parseDouble(nearbyDriverBase.getList().get(index)
							.getDistance()))
					+ getResources().getString(R.string.txt_km));
			// 驾龄
			holder.yearsTxt.setText(" "
					+ nearbyDriverBase.getList().get(index)
							.getDriving_experience() + " "
					+ getResources().getString(R.string.txt_year));
			// 司机证件号
			holder.typeTxt.setText(nearbyDriverBase.getList().get(index)
					.getDocument_No());

			// 是否为VIP
			if (nearbyDriverBase.getList().get(index).getVIP().equals("1")) {
				// The badge shows only for the exact string "1". The else branch matters because a
				// recycled row may still show the badge from an earlier driver.
				holder.vipImg.setVisibility(View.VISIBLE);
			} else {
				holder.vipImg.setVisibility(View.GONE);
			}

			return covertView;
		}

		// 加载网络图片
		private void loadingImage(String imgUrl, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
		}

		/**
		 * @description ListView缓存优化
		 */
		private class ViewHolder {
			ImageView photoImg;
			TextView nameTxt;
			TextView timesTxt;
			TextView distanceTxt;
			TextView yearsTxt;
			TextView typeTxt;
			ImageView starImg;
			ImageView vipImg;
		}
	}

	/**
	 * @description 查询当前位置周围的代驾司机信息
	 */
	private class GetNearbyDriversTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = "";
			// Without a network connection no request is made and the empty string is returned,
			// which onPostExecute treats as a network error.
			if (NetUtil.checkNet(DriverOnListActivity.this)) {
				jsonStr = HttpHelper.getServerGetResult(params[0]);
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog and the refresh header are cleared first, so they stop even if parsing
			// below fails.
			dialog.dismiss();
			listView.stopRefresh();
			try {
				if (!TextUtils.isEmpty(result)) {
					// 显示司机数据
					showDriversOnList(result);
				} else {
					// Renders an empty list so old rows disappear and the no-drivers layout
					// appears, then shows the network-error toast.
					showDriversOnList("{\"List\":[]}");
					// 提示网络错误
					showToast(R.string.error_net);
				}
			} catch (JsonParseException e) {
				showToast(R.string.error_server);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * @description 百度定位监听器
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 定位失败（无权限、无信号等）时坐标无效，不按它查询
			if (location != null && !CommonUtil.checkLocation(location.getLatitude(), location.getLongitude())) {
				// Sends the com.gc.daijia.UpdateStart broadcast on each accepted fix, just before
				// the query task starts.
				Intent intent = new Intent("com.gc.daijia.UpdateStart");
				sendBroadcast(intent);

				// 查询当前位置周围代驾司机
				new GetNearbyDriversTask().execute(MyUrlClient.getInstance()
						.getNearbyDrivers(
								location.getLatitude() + "",
								location.getLongitude() + "", 
								CommonUtil.getCurrentVersion(getApplicationContext()),
								preferences.getStringValueByKey("city")));

				// 停止定位
				mLocationClient.stop();
			}
		}

	}

}
