/*
 * Lists the stored client's income and spending records in a pull-to-refresh XListView, and shows
 * an image in place of the list when there are no records. onCreate and onRefresh ask for 10
 * records from offset 0. onLoadMore raises page and asks for 10×page records from offset 0, so
 * every reply carries the whole list and replaces the one before it rather than being appended.
 * GetRecordTask fetches off the main thread and parses the reply with Gson into the rechargeBase
 * field, which the adapter reads on every call. isLoadMore decides whether a new adapter is set or
 * the existing one is told to refresh. Load-more stays enabled while fewer records than the
 * reported total are held.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.view.XListView;
import com.gc.daijia.components.view.XListView.IXListViewListener;
import com.gc.daijia.pojo.RechargeBase;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;

public class CashDetailActivity extends Activity implements OnClickListener {
	private Button backBtn;
	private ImageView nullImg;
	private XListView listView;
	private MyRechargeAdapter adapter;
	/**
	 * The most recently parsed reply. MyRechargeAdapter reads its list on every call, so after
	 * this field is replaced, notifyDataSetChanged makes the existing adapter show the new list.
	 * The adapter is created only after this field has first been set.
	 */
	private RechargeBase rechargeBase;
	private String clientID;
	private SharedPreferencesUtil preferences;
	private CustomProgressDialog dialog;
	/**
	 * The number of 10-record pages currently requested. It is 1 after create or refresh, and
	 * after two load-mores it is 3, so the next request size is 30.
	 */
	private int page = 1;
	/**
	 * Set by load-more and cleared by onRefresh. While it is set, results only call
	 * notifyDataSetChanged on the adapter that already exists.
	 */
	private boolean isLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_detail);
		preferences = new SharedPreferencesUtil(this);
		clientID = preferences.getStringValueByKey("clientID");
		initViews();
		// The first load uses the same request as a refresh, which matches page starting at 1.
		new GetRecordTask().execute(MyUrlClient.getInstance().getRechargeRecord(
				clientID, 10, 0, CommonUtil.getCurrentVersion(getApplicationContext())));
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

	private void initViews() {
		dialog = CustomProgressDialog.createDialog(this);
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// A refresh may interrupt a load-more, so that indicator is stopped and page is
				// reset, and the next load-more asks for 20 again.
				listView.stopLoadMore();
				isLoadMore = false;
				page = 1;
				new GetRecordTask().execute(MyUrlClient.getInstance()
						.getRechargeRecord(clientID, 10, 0, CommonUtil.getCurrentVersion(getApplicationContext())));
			}
			
			@Override
			public void onLoadMore() {
				listView.stopRefresh();
				isLoadMore = true;
				// the whole list up to the next page is requested again
				new GetRecordTask().execute(MyUrlClient.getInstance()
						.getRechargeRecord(clientID, 10*(++page), 0, 
								CommonUtil.getCurrentVersion(getApplicationContext())));
			}
		});
		nullImg = (ImageView) findViewById(R.id.img_null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class MyRechargeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts the current reply's list, so the row count follows whichever reply was parsed
			// last.
			return rechargeBase.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return rechargeBase.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. Recycled rows reuse the
			// ViewHolder stored in their tag instead of searching for views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_recharge, null);
				holder.infoTxt = (TextView) convertView
						.findViewById(R.id.txt_info);
				holder.timeTxt = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.cashTxt = (TextView) convertView
						.findViewById(R.id.txt_cash);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.infoTxt.setText(rechargeBase.getList().get(position)
					.getInfo());
			holder.timeTxt.setText(rechargeBase.getList().get(position)
					.getAddTime());
			String prefix;// type 1:收入 其他:支出
			// Sets both the colour and the sign. For example, a balance of "50" with type "1"
			// shows "+50元", and with type "2" shows "-50元".
			if (rechargeBase.getList().get(position).getType().equals("1")) {
				holder.cashTxt.setTextColor(getResources().getColor(
						R.color.CashIn));
				prefix = "+";
			} else {
				holder.cashTxt.setTextColor(getResources().getColor(
						R.color.CashOut));
				prefix = "-";
			}
			holder.cashTxt.setText(prefix
					+ rechargeBase.getList().get(position).getBalance() + "元");
			return convertView;
		}

		private class ViewHolder {
			TextView infoTxt;
			TextView timeTxt;
			TextView cashTxt;
		}

	}

	/**
	 * Exactly one of the list and the empty image is visible after each call.
	 */
	private void showListView(boolean isShow) {
		if (isShow) {
			listView.setVisibility(View.VISIBLE);
			nullImg.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nullImg.setVisibility(View.VISIBLE);
		}
	}

	private class GetRecordTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return NetUtil.checkNet(CashDetailActivity.this) ? HttpHelper
					.getServerGetResult(params[0]) : "";
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// The task may have been started by onCreate, a refresh or a load-more, so both
			// indicators are stopped whichever one is running.
			listView.stopLoadMore();
			listView.stopRefresh();
			if (!TextUtils.isEmpty(result)) {
				if (!result.equals("error")) {
					// The field is replaced only by a parsed reply. A body that is not JSON shows
					// the server error; if Gson returns null (for example on an empty JSON body),
					// nothing is shown. Either way the previous list and adapter stay as they were.
					RechargeBase base = null;
					try {
						base = new Gson().fromJson(result, RechargeBase.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
						showToast(R.string.error_server);
					}
					if (base != null) {
						rechargeBase = base;
						if (rechargeBase.getList().size() > 0) {
							showListView(true);
							// The first load and each refresh set a new adapter and update the
							// refresh time label. A load-more keeps the current adapter and only
							// notifies it.
							if (!isLoadMore) {
								adapter = new MyRechargeAdapter();
								listView.setAdapter(adapter);
								listView.setRefreshTime(MyApplication.getTime("yyyy-MM-dd HH:mm"));
							} else {
								adapter.notifyDataSetChanged();
							}
							// For example, with a total of 25, page 2 returns 20 records and
							// load-more stays on, while page 3 returns all 25 and load-more turns
							// off.
							if (rechargeBase.getList().size() == rechargeBase.getPagerInfo().getTotalCount()) {
								listView.setPullLoadEnable(false);
							}else{
								listView.setPullLoadEnable(true);
							}
						} else {
							// An empty reply hides the list and also turns off load-more, because
							// there is nothing to extend.
							showListView(false);
							listView.setPullLoadEnable(false);
						}
					}
				} else {
					showToast(R.string.error_server);
				}
			} else {
				showToast(R.string.error_net);
			}
			super.onPostExecute(result);
		}

	}

	private void showToast(int id) {
		// Uses the Toast.makeText overload that takes a string resource id directly.
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}
}
