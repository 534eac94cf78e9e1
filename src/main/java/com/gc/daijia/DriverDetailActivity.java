/*
 * Shows one driver's profile, taken from the Intent's "driverInfo" extra, lists that driver's
 * comments, and lets the user save the driver to a local favourites store or call them. onCreate
 * reads the driver fields, checks the favourites table, binds the views and starts the first
 * comment fetch. Refresh and load-more start more fetches, and each parsed reply replaces
 * commentBase, which the adapter reads directly. A call goes through a confirm dialog and then a
 * server request, whose result code decides whether the phone call starts. Calling and favouriting
 * both need a stored client ID; without one the user is sent to the phone-binding screen.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.MyCustomDialog;
import com.gc.daijia.components.view.XListView;
import com.gc.daijia.dao.FavDriverDao;
import com.gc.daijia.pojo.CommentBase;
import com.gc.daijia.pojo.EndNearby;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 查看司机详情
 */
public class DriverDetailActivity extends Activity implements View.OnClickListener {

	private ImageView starImg, photoImg, baoImg, vipImg;
	private Button favBtn, dialBtn, backBtn;
	private TextView nameTxt, timesTxt, distanceTxt, yearsTxt, typeTxt;
	private String pic, name, times, distance, years, type, grade, bao, driverTel, vip;
	private int id;
	private FavDriverDao favDriverDao;
	private List<Map<String, String>> favDrivers;
	private DisplayImageOptions options;
	private CustomProgressDialog dialog;
	private MyCustomDialog confirmDialog;
	private SharedPreferencesUtil preferences;
	/**
	 * Set once by queryDB when this driver's ID is found among the stored favourites; it decides
	 * how setFavButton draws the button.
	 */
	private boolean alreadyFav = false; // 判断司机是否已被收藏

	private XListView listView;
	private CommentBase commentBase;
	private CommentListAdapter adapter;
	private ImageView noCommImg;
	/**
	 * Counts how many blocks of 10 comments are requested. Refresh resets it to 1, and each
	 * load-more raises it before building the URL.
	 */
	private int page = 1;
	/**
	 * True only while a load-more fetch is pending. onPostExecute uses it to choose between
	 * notifying the existing adapter and creating a new one.
	 */
	private boolean isLoadMore;
	private NearbyDriverInfo nearbyDriverInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_driver_detail);
		preferences = new SharedPreferencesUtil(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// The new instance is overwritten at once by the serialized extra. A missing extra or
		// bundle makes the getId call on the next line throw.
		nearbyDriverInfo = new NearbyDriverInfo();
		// 从Intent中取出驾驶员信息
		nearbyDriverInfo = (NearbyDriverInfo) bundle.getSerializable("driverInfo");
		id = nearbyDriverInfo.getId();
		name = nearbyDriverInfo.getName();
		times = nearbyDriverInfo.getNum();
		distance = nearbyDriverInfo.getDistance();
		years = nearbyDriverInfo.getDriving_experience();
		type = nearbyDriverInfo.getDocument_No();
		grade = nearbyDriverInfo.getGrade();

		// The photo URL is the client's 240 image base followed by the driver's picture path.
		pic = MyUrlClient.getInstance().getImage240() + nearbyDriverInfo.getPic();
		bao = nearbyDriverInfo.getBao();
		driverTel = nearbyDriverInfo.getDriverName();
		vip = nearbyDriverInfo.getVIP();

		isLoadMore = false;

		// queryDB must run before initViews, because initViews calls setFavButton, which reads the
		// alreadyFav flag that queryDB sets.
		queryDB();

		options = ImageLoaderOptions.setOptions(R.drawable.noimg_bg, R.drawable.noimg_bg,
				R.drawable.noimg_bg, true, true, true);
		initViews();

		GetDriverCommentTask task = new GetDriverCommentTask();
		// The first load asks for 10 comments starting at offset 0, which is the same request that
		// onRefresh makes.
		String url = MyUrlClient.getInstance().getDriverComment(id, 10, 0,
				CommonUtil.getCurrentVersion(getApplicationContext()));
		task.execute(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 查询收藏司机列表
	private void queryDB() {
		// The DAO is kept in a field so doFavDriver can query it again when the user taps the
		// favourite button.
		favDriverDao = new FavDriverDao(this);
		favDrivers = new ArrayList<Map<String, String>>();
		favDrivers = favDriverDao.queryAll();

		for (int i = 0; i < favDrivers.size(); i++) {
			// The stored driverID is a string, so the int id is turned into text before comparing.
			// The loop checks every row and never clears the flag.
			if (favDrivers.get(i).get("driverID").equals(id + ""))
				alreadyFav = true;
		}
	}

	private void initViews() {
		favBtn = (Button) findViewById(R.id.btn_fav);
		favBtn.setOnClickListener(this);
		setFavButton();

		dialBtn = (Button) findViewById(R.id.btn_dial);
		dialBtn.setOnClickListener(this);

		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);

		nameTxt = (TextView) findViewById(R.id.txt_name);
		timesTxt = (TextView) findViewById(R.id.txt_times);
		distanceTxt = (TextView) findViewById(R.id.txt_distance);
		yearsTxt = (TextView) findViewById(R.id.txt_years);
		typeTxt = (TextView) findViewById(R.id.txt_type);
		starImg = (ImageView) findViewById(R.id.img_stars);
		photoImg = (ImageView) findViewById(R.id.img_photo);
		baoImg = (ImageView) findViewById(R.id.img_bao);
		dialog = CustomProgressDialog.createDialog(this);
		dialog.setCancelable(false);
		vipImg = (ImageView) findViewById(R.id.img_vip);

		showDriverInfo();

		noCommImg = (ImageView) findViewById(R.id.img_no_comm);

		listView = (XListView) findViewById(R.id.list_comm);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Stops any load-more animation still running and resets paging, so the next
				// result is treated as a fresh list.
				listView.stopLoadMore();
				isLoadMore = false;

				page = 1;
				GetDriverCommentTask task = new GetDriverCommentTask();
				String url = MyUrlClient.getInstance().getDriverComment(id, 10, 0,
						CommonUtil.getCurrentVersion(getApplicationContext()));
				task.execute(url);
			}

			@Override
			public void onLoadMore() {
				listView.stopRefresh();
				isLoadMore = true;
				GetDriverCommentTask task = new GetDriverCommentTask();
				// Load-more does not fetch the next page alone. It asks again from offset 0 for 10
				// × page comments, so the second page asks for 20 and the third for 30. Each reply
				// therefore holds the whole list so far.
				String url = MyUrlClient.getInstance().getDriverComment(id, 10 * (++page), 0,
						CommonUtil.getCurrentVersion(getApplicationContext()));
				task.execute(url);
			}
		});
	}

	/**
	 * 设置“收藏按钮”的状态
	 */
	private void setFavButton() {
		if (alreadyFav) {
			favBtn.setBackgroundResource(R.drawable.xml_btn_fav);
			favBtn.setText(R.string.btn_alreadyFav);
			// Once a driver is favourited the button stops taking clicks, and this screen has no
			// way to remove the driver again.
			favBtn.setClickable(false);
		} else {
			favBtn.setBackgroundResource(R.drawable.xml_btn_unfav);
			favBtn.setText(R.string.btn_fav);
			favBtn.setClickable(true);
		}
	}

	private void showDriverInfo() {
		nameTxt.setText(name);
		timesTxt.setText(" " + times + " " + getResources().getString(R.string.txt_times));
		DecimalFormat df = new DecimalFormat("0.0");
		// Distance must parse as a double or this throws. It is shown with one decimal, so "3.456"
		// becomes "3.5" plus the km suffix.
		distanceTxt.setText((df.format(Double.parseDouble(distance))) + getString(R.string.txt_km));
		yearsTxt.setText(" " + years + " " + getString(R.string.txt_year));
		typeTxt.setText(type);
		starImg.setBackgroundResource(DrawableUtil.showStarByGrade(grade));
		loadingImage(pic, photoImg);
		// A bao value other than "0" or "1" leaves the badge at the visibility set in the layout.
		if ("0".equals(bao)) {
			baoImg.setVisibility(View.GONE);
		} else if ("1".equals(bao)) {
			baoImg.setVisibility(View.VISIBLE);
		}
		if (vip.equals("1")) {
			vipImg.setVisibility(View.VISIBLE);
		} else {
			vipImg.setVisibility(View.GONE);
		}
	}

	private void loadingImage(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_dial:
			// An empty or missing client ID means the phone is not bound yet, so the user is sent
			// to BindingPhoneActivity instead of the confirm dialog.
			if (!TextUtils.isEmpty(preferences.getStringValueByKey("clientID"))) {
				// 初始化对话框
				confirmDialog = new MyCustomDialog(DriverDetailActivity.this, R.style.WaitingDialog);
				confirmDialog.setContent(R.string.dial_confirm);
				confirmDialog.setOkBtnClickListener(R.string.btn_ok, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EndNearbyOrderTask task = new EndNearbyOrderTask();
						// The order request sends the client ID, the driver ID and the last saved
						// latitude and longitude from preferences. The call itself starts only
						// after the server replies.
						String url = MyUrlClient.getInstance().endNearbyOrder(preferences.getStringValueByKey("clientID"), id + "",
								preferences.getStringValueByKey("latitude"), preferences.getStringValueByKey("longitude"),
								CommonUtil.getCurrentVersion(getApplicationContext()));
						task.execute(url);
						confirmDialog.cancel();
					}
				});
				confirmDialog.setCancelBtnClickListener(R.string.btn_cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.cancel();
					}
				});
				confirmDialog.show();
			} else {
				intent = new Intent(DriverDetailActivity.this, BindingPhoneActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_fav:
			if (!TextUtils.isEmpty(preferences.getStringValueByKey("clientID"))) {
				doFavDriver();
			} else {
				intent = new Intent(DriverDetailActivity.this, BindingPhoneActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	private void doFavDriver() {
		favDrivers = favDriverDao.queryAll();
		// Favourites are capped: with two or more rows already stored, no insert is tried and a
		// count message is shown.
		if (favDrivers.size() >= 2) {
			showToast(R.string.fav_count);
		} else {
			// The whole driver object is stored, and the button changes only when the DAO reports
			// that the insert succeeded.
			if (favDriverDao.insert(nearbyDriverInfo)) {
				// 更新收藏按钮状态
				alreadyFav = true;
				setFavButton();
				MobclickAgent.onEvent(this, "collect_driver");
			} else {
				showToast(R.string.error_db);
			}
		}
	}

	// 获取并展示评论列表任务
	private class GetDriverCommentTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// An empty string tells onPostExecute that the network check failed and no request was
			// sent.
			String jsonStr = "";
			if (NetUtil.checkNet(DriverDetailActivity.this)) {
				jsonStr = HttpHelper.getServerGetResult(params[0]);
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both pull indicators are stopped first, whatever the result, so the list never stays
			// stuck in a loading state.
			listView.stopLoadMore();
			listView.stopRefresh();
			try {
				if (!TextUtils.isEmpty(result)) {
					if (!"error".equals(result)) {
						// A body that is not JSON throws before commentBase is replaced, so the
						// comments shown stay.
						Gson gson = new Gson();
						commentBase = gson.fromJson(result, CommentBase.class);

						// If the parsed list has no items, the list is hidden and the "no
						// comments" image is shown.
						if (commentBase.getList().size() > 0) {
							showListView(true);
							listView.setPullLoadEnable(true);
							
							// Load-more is turned off once the reply holds every comment. For
							// example, with a total of 13, the second request returns 13 items,
							// which equals the total.
							if (commentBase.getPagerInfo().getTotalCount() == commentBase.getList().size()) {
								listView.setPullLoadEnable(false);
							}

							// During load-more the existing adapter is only notified, because it
							// already reads the new commentBase. Otherwise a new adapter is set
							// and the refresh time is stamped.
							if (isLoadMore && adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new CommentListAdapter();
								listView.setAdapter(adapter);
								listView.setRefreshTime(getTime("yyyy-MM-dd HH:mm"));
							}

						} else { // 暂时没有评论
							showListView(false);
						}
					} else { // 服务器返回异常
						showToast(R.string.error_server);
					}
				} else { // 网络不可用
					showToast(R.string.error_net);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				showToast(R.string.error_server);
			}
			super.onPostExecute(result);
		}

	}

	// 获取评论列表适配器
	private class CommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Every call reads the current commentBase, so replacing that field and calling
			// notifyDataSetChanged is enough to show a new list.
			return commentBase.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return commentBase.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				// 填充自定义布局文件
				convertView = getLayoutInflater().inflate(R.layout.item_comment, null);

				holder.starImg = (ImageView) convertView.findViewById(R.id.img_stars);
				holder.timeTxt = (TextView) convertView.findViewById(R.id.txt_time);
				holder.infoTxt = (TextView) convertView.findViewById(R.id.txt_info);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 星星等级
			String g = commentBase.getList().get(position).getGrade();
			// The comment's grade string is mapped by DrawableUtil to a star drawable for the row.
			holder.starImg.setBackgroundResource(DrawableUtil.showCommStar(g));

			holder.timeTxt.setText(commentBase.getList().get(position).getAddTime());
			holder.infoTxt.setText(commentBase.getList().get(position).getInfo());

			return convertView;
		}

		private class ViewHolder {
			ImageView starImg;
			TextView timeTxt, infoTxt;
		}
	}

	// 本地通知服务器，用户请求叫司机服务
	private class EndNearbyOrderTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The progress dialog was made non-cancelable in initViews, so it blocks the screen
			// until onPostExecute dismisses it.
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (NetUtil.checkNet(DriverDetailActivity.this)) {
				result = HttpHelper.getServerGetResult(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before the result is examined, so every outcome, including a parse error,
			// closes the dialog.
			dialog.dismiss();
			try {
				if (!TextUtils.isEmpty(result)) {
					EndNearby endNearby = new EndNearby();
					Gson gson = new Gson();
					endNearby = gson.fromJson(result, EndNearby.class);
					// Result code 001 starts the phone call, logs two analytics events and closes
					// this screen. Code 002 does nothing, 003 and 004 show their own messages, and
					// any other code shows the network error.
					if (endNearby.getResult().equals("001")) {
						// The number dialled is the DriverName field of the
						// intent's driver info.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + driverTel));
						startActivity(intent);
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "司机");
						MobclickAgent.onEvent(DriverDetailActivity.this, "way_daijia", map);
						MobclickAgent.onEvent(DriverDetailActivity.this, "call_driver");
						finish();
					} else if (endNearby.getResult().equals("002")) {

					} else if (endNearby.getResult().equals("003")) {
						showToast(R.string.driver_busy);
					} else if (endNearby.getResult().equals("004")) {
						showToast(R.string.callTimes);
					} else {
						showToast(R.string.error_net);
					}
				} else {
					showToast(R.string.error_net);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				showToast(R.string.error_server);
			}
			super.onPostExecute(result);
		}
	}

	private void showListView(boolean isShow) {
		if (isShow) {
			listView.setVisibility(View.VISIBLE);
			noCommImg.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			noCommImg.setVisibility(View.VISIBLE);
		}
	}

	private String getTime(String pattern) {
		// The China locale keeps the date text stable; with the pattern passed in, the result
		// looks like "2000-01-31 09:05".
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		return format.format(new Date());
	}

	public void showToast(int stringID) {
		// The string is looked up from the resource ID and shown as a short toast.
		Toast.makeText(this, getResources().getString(stringID), Toast.LENGTH_SHORT).show();
	}
}
