/*
 * Hosts two tabs, a map and a list of nearby drivers, taken from MyConstants.SHOW_TYPE and
 * TYPE_ACTS, and switches between them with a two-button radio group. Each resume collects the ids
 * of the locally saved favourite drivers and fetches their current data in an AsyncTask.
 * onPostExecute writes that data back into FavDriverDao. Back must be pressed twice within three
 * seconds to kill the process.
 */
package com.gc.daijia;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.gc.daijia.constants.MyConstants;
import com.gc.daijia.dao.FavDriverDao;
import com.gc.daijia.pojo.NearbyBase;
import com.gc.daijia.pojo.NearbyDriverInfo;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端-周边代驾司机信息 <br>1.对map和list进行切换展示<br>
 */
public class ClientNearbyActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	/* 显示选项 */
	public static RadioButton mapRdb, listRdb;
	/**
	 * Static so other classes can read which tab is showing; only onCheckedChanged changes it.
	 */
	public static boolean isMapSelected = true;

	private NearbyDriverInfo nearbyDriverInfo;
	private NearbyBase nearbyDriverInfos;
	private FavDriverDao favDriverDao;
	private TabHost tabHost;
	private RadioGroup radioGroup;

	/**
	 * Starts at 0, so the first Back press always exceeds the 3000 ms window and only shows the
	 * toast.
	 */
	private long firstClickBackTime;
	private List<String> ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_client_nearby);
		initViews();
	}

	@Override
	protected void onResume() {
		updateFavDriverInfo(); // 更新收藏司机的信息
		super.onResume();
	}

	/**
	 * Builds a fresh DAO on every resume and sends no request when no favourites are stored; the
	 * request URL carries every saved driverID and the app version.
	 */
	private void updateFavDriverInfo() {
		favDriverDao = new FavDriverDao(this);
		if (favDriverDao.queryAll().size() > 0) {
			ids = new ArrayList<String>();
			for (int i = 0; i < favDriverDao.queryAll().size(); i++) {
				ids.add(favDriverDao.queryAll().get(i).get("driverID"));
			}
			new GetDriverCondition().execute(MyUrlClient.getInstance()
					.getDriverInfo(ids,
							CommonUtil.getCurrentVersion(getApplicationContext())));
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The selected button gets the accent colour and the other white. The tab tag comes from
		// the same SHOW_TYPE string used as the tag in initViews, which keeps the two in step.
		switch (checkedId) {
		case R.id.rdb_left:
			isMapSelected = true;
			mapRdb.setTextColor(Color.parseColor("#4CC1D2"));
			listRdb.setTextColor(Color.parseColor("#FFFFFF"));
			tabHost.setCurrentTabByTag(getResources().getString(
					MyConstants.SHOW_TYPE[0]));
			break;
		case R.id.rdb_right:
			isMapSelected = false;
			listRdb.setTextColor(Color.parseColor("#4CC1D2"));
			mapRdb.setTextColor(Color.parseColor("#FFFFFF"));
			tabHost.setCurrentTabByTag(getResources().getString(
					MyConstants.SHOW_TYPE[1]));
			break;
		default:
			break;
		}
	}

	private void initViews() {
		tabHost = getTabHost(); // 显示map和list两个activity
		radioGroup = (RadioGroup) findViewById(R.id.layout_button);
		// Each tab's tag and indicator share one string, and its content is the activity at the
		// same index in TYPE_ACTS, so both arrays must have matching order and length.
		for (int i = 0; i < MyConstants.SHOW_TYPE.length; i++) {
			TabHost.TabSpec tabSpec = tabHost
					.newTabSpec(getResources().getString(MyConstants.SHOW_TYPE[i]))
					.setIndicator(
							getResources().getString(MyConstants.SHOW_TYPE[i]))
					.setContent(new Intent(this, MyConstants.TYPE_ACTS[i]));
			tabHost.addTab(tabSpec);
		}
		mapRdb = (RadioButton) findViewById(R.id.rdb_left);
		listRdb = (RadioButton) findViewById(R.id.rdb_right);
		// The listener is registered before the first button is toggled, so that toggle fires
		// onCheckedChanged and opens the map tab on start.
		radioGroup.setOnCheckedChangeListener(this);
		((RadioButton) radioGroup.getChildAt(0)).toggle(); // 默认为map界面
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondClickBackTime = System.currentTimeMillis();
			// E.g. a first press at t shows the toast and records t; a second press at t+2000
			// exits, while one at t+4000 restarts the window.
			if (secondClickBackTime - firstClickBackTime > 3000) {
				Toast.makeText(this,
						getResources().getString(R.string.exit),
						Toast.LENGTH_SHORT).show();
				firstClickBackTime = secondClickBackTime;
				return true;
			} else {
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
		}
		// Keys other than Back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	public void showToast(int stringID) // toast
	{
		Toast.makeText(this, getResources().getString(stringID),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取司机信息
	 */
	private class GetDriverCondition extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Returns an empty string when there is no network, which onPostExecute reports as a
			// network error.
			String jsonStr = "";
			if (NetUtil.checkNet(ClientNearbyActivity.this)) {
				jsonStr = HttpHelper.getServerGetResult(params[0]);
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty body means offline or no reply; unparseable JSON is reported separately
				// as a server error by the catch below.
				if (!TextUtils.isEmpty(result)) {
					nearbyDriverInfos = new NearbyBase();
					nearbyDriverInfo = new NearbyDriverInfo();
					nearbyDriverInfos = new Gson().fromJson(result,
							NearbyBase.class);

					// Updates each returned driver's row by its numeric id converted to a string,
					// refreshing grade, count, state, distance, experience and VIP status.
					for (int i = 0; i < nearbyDriverInfos.getList().size(); i++) {
						nearbyDriverInfo = nearbyDriverInfos.getList().get(i);
						favDriverDao.update(nearbyDriverInfo.getId() + "",
								nearbyDriverInfo.getGrade(),
								nearbyDriverInfo.getNum(),
								nearbyDriverInfo.getState(),
								nearbyDriverInfo.getDistance(),
								nearbyDriverInfo.getDriving_experience(),
								nearbyDriverInfo.getVIP());
					}

				} else {
					showToast(R.string.error_net);
				}
			} catch (JsonParseException e) {
				showToast(R.string.error_server);
			}
			super.onPostExecute(result);
		}

	}
}
