/*
 * Lists driving-service companies for the city saved in preferences, in a pull-to-refresh list,
 * and lets the user dial a company once the server allows it. GetCompaniesTask fetches the JSON
 * and replaces companyBase, which CompaniesAdapter reads on every bind. Refresh, load-more and the
 * first load all go through that task; isLoadMore and pageIndex decide whether the adapter is
 * rebuilt. A dial tap saves the number in tel, then MyAsyncTask asks the server, and checkAndDial
 * places the call only on result code "001".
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.view.XListView;
import com.gc.daijia.pojo.CompanyBase;
import com.gc.daijia.pojo.CompanyInfo;
import com.gc.daijia.pojo.PublishResult;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.ImageLoaderOptions;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;

public class CompaniesActivity extends Activity {
	private SharedPreferencesUtil preferences;
	private String clientID;
	private String cityName;
	private CustomProgressDialog dialog;
	private Button backBtn;
	private XListView listView;
	/**
	 * Replaced whole by each successful fetch; the adapter, item clicks and dial taps all read it,
	 * so it is null until the first reply parses.
	 */
	private CompanyBase companyBase;
	private CompaniesAdapter adapter;
	/**
	 * Tells onPostExecute whether to keep the existing adapter (load-more) or build a new one
	 * (first load or refresh).
	 */
	private boolean isLoadMore = false;
	/**
	 * Starts at 1; each load-more bumps it before the request, and refresh resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Set on a dial tap and read later by checkAndDial once the permission reply arrives.
	 */
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_companies);
		preferences = new SharedPreferencesUtil(this);
		cityName = preferences.getStringValueByKey("city");
		initViews();
		// First request uses 10 as its first argument, matching what refresh sends.
		new GetCompaniesTask().execute(MyUrlClient.getInstance().getCompanies(10,0,CommonUtil.getCurrentVersion(
				CompaniesActivity.this), cityName));
	}

	@Override
	protected void onResume() {
		// Re-read on every resume so a binding finished in BindingPhoneActivity counts when the
		// user returns.
		clientID = preferences.getStringValueByKey("clientID");
		super.onResume();
		// 友盟 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟 统计时长
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		dialog = CustomProgressDialog.createDialog(this);
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (XListView) findViewById(R.id.list_company);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Stops any pending load-more spinner so only the refresh indicator is active.
				listView.stopLoadMore();
				isLoadMore = false;
				pageIndex = 1;
				new GetCompaniesTask().execute(MyUrlClient.getInstance().getCompanies(10,
						0, CommonUtil.getCurrentVersion(getApplicationContext()),
						cityName));
			}

			@Override
			public void onLoadMore() {
				listView.stopRefresh();
				isLoadMore = true;
				// The first argument grows with the page: the first load-more sends 10*2 = 20, the
				// next 30. The reply replaces companyBase rather than appending to it.
				new GetCompaniesTask().execute(MyUrlClient.getInstance().getCompanies(10*(++pageIndex),
						0, CommonUtil.getCurrentVersion(getApplicationContext()),
						cityName));

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(CompaniesActivity.this,
						CompanyDetailActivity.class);
				Bundle bundle = new Bundle();
				// List positions here sit one ahead of companyBase's list, so tapping position 1
				// opens entry 0.
				bundle.putSerializable("companyInfo",companyBase.getList().get(
						position-1));
				intent.putExtra("hotelID", companyBase.getList().get(
						position - 1).getIid());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Load-more stays off until a reply arrives; onPostExecute turns it on.
		listView.setPullLoadEnable(false);
	}

	private class GetCompaniesTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = "";
			// With no network the task returns the empty string, which onPostExecute reports as a
			// network error.
			if (NetUtil.checkNet(CompaniesActivity.this)) {
				jsonStr = HttpHelper.getServerGetResult(params[0]);
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Both indicators are stopped whichever gesture started the request, including on
			// failure.
			listView.stopLoadMore();
			listView.stopRefresh();
			try {
				if (!TextUtils.isEmpty(result)) {
					// A body that is not JSON throws before companyBase is replaced, so the
					// companies shown stay.
					companyBase = new Gson().fromJson(result,
							CompanyBase.class);
					// On load-more the list view keeps its adapter, which reads the new companyBase.
					if (isLoadMore && adapter != null) {
						adapter.notifyDataSetChanged();

					} else {
						adapter = new CompaniesAdapter();
						listView.setRefreshTime(MyApplication
								.getTime("yyyy-MM-dd HH:mm"));
						listView.setAdapter(adapter);
					}
					// Load-more is re-enabled on each reply and turned off again once every
					// company is shown, e.g. 20 listed of a total of 20.
					listView.setPullLoadEnable(true);
					if (companyBase.getList().size() == companyBase.getPagerInfo().getTotalCount()) {
						listView.setPullLoadEnable(false);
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

	/**
	 * Holds no data of its own; every method reads the activity's current companyBase, so
	 * notifyDataSetChanged is enough after a new reply.
	 */
	private class CompaniesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return companyBase.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return companyBase.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the views cached in its tag instead of looking them up again.
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_company, null);
				vh.picImg = (ImageView) convertView.findViewById(R.id.img_hotel);
				vh.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
				vh.telTxt = (TextView) convertView.findViewById(R.id.txt_tel);
				vh.addrTxt = (TextView) convertView.findViewById(R.id.txt_addr);
				vh.telTxt = (TextView) convertView.findViewById(R.id.txt_tel);
				vh.dialBtn = (Button) convertView.findViewById(R.id.btn_dial);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			loadingImage(MyUrlClient.getInstance().getImage240() + companyBase.getList().get(
						position).getPic(), vh.picImg);
			vh.nameTxt.setText(companyBase.getList().get(position).getTitle());
			vh.telTxt.setText(companyBase.getList().get(position).getTel());
			vh.addrTxt.setText(companyBase.getList().get(position).getAddress());
			// A new listener is set on each bind, so a recycled button dials the company now shown
			// at this position, not the one it was first built for.
			vh.dialBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tel = companyBase.getList().get(position).getTel();
					// With no stored clientID the user is sent to bind a phone first, and no call
					// is attempted.
					if (TextUtils.isEmpty(clientID)) {
						// 没有绑定账号
						startActivity(new Intent(CompaniesActivity.this,
								BindingPhoneActivity.class));
					} else {
						// 绑定过账号

						// 调用接口判断是否可以拨打公司电话
						new MyAsyncTask().execute(MyUrlClient.getInstance().contactCompany(
								clientID, companyBase.getList().get(
										position).getIid()+""));
					}
					// 友盟 统计数据
					HashMap<String, String> map = new HashMap<String, String>();
					// These analytics events fire on every tap, whether or not a call follows.
					map.put("type", "公司");
					MobclickAgent.onEvent(CompaniesActivity.this, "way_daijia",
							map);
					MobclickAgent.onEvent(CompaniesActivity.this,
							"call_company");
				}
			});

			return convertView;
		}

		/**
		 * Caches one row's child views so getView skips findViewById on reuse.
		 */
		private class ViewHolder {
			ImageView picImg;
			TextView nameTxt;
			TextView telTxt;
			TextView addrTxt;
			Button dialBtn;
		}

		private void loadingImage(String imgUrl, ImageView img) {
			// noimg_bg is passed for each drawable option, so loading, missing and failed images
			// all show the same placeholder.
			ImageLoader.getInstance().displayImage(imgUrl,
					img,
					ImageLoaderOptions.setOptions(R.drawable.noimg_bg,
							R.drawable.noimg_bg, R.drawable.noimg_bg, true,
							true, true));
		}

	}

	/**
	 * Asks the server whether the tapped company may be called; its reply goes to checkAndDial.
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = "";
			// Same network check as GetCompaniesTask: offline gives an empty result, shown as a
			// network error.
			if (NetUtil.checkNet(CompaniesActivity.this)) {
				jsonStr = HttpHelper.getServerGetResult(params[0]);
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				showToast(R.string.error_net);
			} else {
				// A reply of "error" is a server error; any other reply goes on to checkAndDial.
				if (result.equals("error")) {
					showToast(R.string.error_server);
				} else {

					// 判断是否可以拨打电话；不是 JSON 的应答（如出错页）算服务器错误
					try {
						checkAndDial(result);
					} catch (JsonParseException e) {
						e.printStackTrace();
						showToast(R.string.error_server);
					}

				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Any JsonParseException from parsing is not caught here; MyAsyncTask catches it and shows the
	 * server-error toast.
	 */
	private void checkAndDial(String result) {
		Gson gson = new Gson();
		PublishResult publishResult = gson.fromJson(result, PublishResult.class);
		String resultCode = publishResult.getResult();
		// Only "001" starts the call; any other code, including a missing one, shows the retry
		// toast.
		if ("001".equals(resultCode)) {
			// ACTION_CALL dials tel directly, without showing the dialer first.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + tel));
			startActivity(phoneIntent);

			// 友盟 统计数据
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "公司");
			MobclickAgent.onEvent(this, "way_daijia", map);
			MobclickAgent.onEvent(this, "call_company");
		} else {
			showToast("请重新尝试");
		}
	}

	/**
	 * Takes a string resource ID; the overload below takes literal text.
	 */
	private void showToast(int strID) {
		Toast.makeText(CompaniesActivity.this,
				CompaniesActivity.this.getString(strID), Toast.LENGTH_SHORT)
				.show();
	}

	private void showToast(String str) {
		Toast.makeText(CompaniesActivity.this, str, Toast.LENGTH_SHORT).show();
	}
}
