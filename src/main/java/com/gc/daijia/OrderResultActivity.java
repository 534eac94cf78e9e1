/*
 * Fetches the signed-in client's orders from the server and lists them, with pull-to-refresh and
 * pull-up loading. Every fetch goes through GetOrderTask: it performs the HTTP GET off the UI
 * thread, then on the UI thread parses the JSON with Gson into the static orderBase and shows
 * either the list or the empty layout. MyOrdersAdapter and openDetailActivity both read orderBase
 * directly, so a new response replaces what they see. Tapping a row opens either the cancel screen
 * or the detail screen, depending on whether the order has driver info.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.view.XListView;
import com.gc.daijia.components.view.XListView.IXListViewListener;
import com.gc.daijia.pojo.OrderBase;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;

public class OrderResultActivity extends Activity {

	/**
	 * The latest successfully parsed response. It is replaced on each non-null parse, and because
	 * it is static it outlives any single instance of this activity.
	 */
	public static OrderBase orderBase;

	private RelativeLayout nullLayout;
	private CustomProgressDialog dialog;
	private Button backBtn;
	private XListView listView;
	private SharedPreferencesUtil preferences;
	private Intent intent;
	private String clientID;
	/**
	 * Tells onPostExecute whether to reuse the existing adapter (true) or build a new one (false);
	 * only onRefresh sets it back to false.
	 */
	private boolean isLoadMore = false;
	/**
	 * Counts the 10-order blocks requested so far; onRefresh resets it to 1 and each load-more
	 * raises it before the request.
	 */
	private int page = 1;
	private MyOrdersAdapter adapter;
	public static int typeIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bidding_result);
		
		// Read from the launching intent's "index" extra, defaulting to 0, and kept in a static
		// field.
		typeIndex = getIntent().getIntExtra("index", 0);

		preferences = new SharedPreferencesUtil(this);
		clientID = preferences.getStringValueByKey("clientID");

		initViews();

	}

	@Override
	protected void onResume() {
		// Asks for the first 10 orders each time the screen comes back into view. page and
		// isLoadMore are not reset here, so after a load-more this reply takes the notify path in
		// onPostExecute.
		new GetOrderTask().execute(MyUrlClient.getInstance().getOrders(
				clientID, 10, 0,
				CommonUtil.getCurrentVersion(getApplicationContext())));

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {

		nullLayout = (RelativeLayout) findViewById(R.id.layout_null);

		dialog = CustomProgressDialog.createDialog(this);
		// The user cannot dismiss the dialog; it closes only in onPostExecute.
		dialog.setCancelable(false);

		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listView = (XListView) findViewById(R.id.listView);
		// Pull-up loading stays off until a reply shows there are orders.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// The refresh header is stopped at once; the progress dialog shows the loading
				// instead.
				listView.stopRefresh();
				isLoadMore = false;
				page = 1;
				new GetOrderTask().execute(MyUrlClient.getInstance()
						.getOrders(
								clientID,
								10,
								0,
								CommonUtil
										.getCurrentVersion(getApplicationContext())));
			}

			@Override
			public void onLoadMore() {
				listView.stopRefresh();
				isLoadMore = true;
				// Each load-more re-requests the list from offset 0 with a larger size rather than
				// fetching the next slice. Starting from page 1, the first pull asks for 20 orders
				// and the next for 30.
				new GetOrderTask().execute(MyUrlClient.getInstance().getOrders(
						clientID, 10 * ++page, 0,
						CommonUtil.getCurrentVersion(getApplicationContext())));
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				openDetailActivity(arg2);

			}
		});
	}
	
	private void openDetailActivity(int clickIndex) {
		intent = new Intent();
		// The list position is one ahead of the order index, so tapping position 3 opens order 2.
		// Orders without driver info go to the cancel screen.
		if (orderBase.getList().get(clickIndex - 1).getDriverInfo() == null) {
			intent.setClass(this, OrderCancelActivity.class);
		} else {
			intent.setClass(this, OrderDetailActivity.class);
		}
		intent.putExtra("clickIndex", clickIndex - 1);
		intent.putExtra("isFromList", true);

		startActivity(intent);
	}
	
	private void showListView(boolean isShow) {
		if (isShow) {
			listView.setVisibility(View.VISIBLE);
			nullLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nullLayout.setVisibility(View.VISIBLE);
		}

	}

	private class GetOrderTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// An empty string stands for "no network or empty body"; onPostExecute answers it with
			// the network-error toast.
			String tmp = "";
			if (NetUtil.checkNet(OrderResultActivity.this)) {
				tmp = HttpHelper.getServerGetResult(params[0]);
			}
			return tmp;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			listView.stopLoadMore();
			try {
				if (!TextUtils.isEmpty(result)) {
					// Gson returns null for blank JSON, hence the null check below; a malformed
					// body throws JsonParseException. Either way the orders shown stay.
					OrderBase base = new Gson().fromJson(result, OrderBase.class);
					if (base != null) {
						orderBase = base;
						if (orderBase.getList().size() > 0) {
							showListView(true);
							listView.setPullLoadEnable(true);
							// This compares the size of the returned list with the server's total.
							// For example, with 25 orders in total, a request for 30 returns 25,
							// which equals the total, so pull-up is switched off.
							if (orderBase.getList().size() == orderBase.getPagerInfo().getTotalCount()) {
								listView.setPullLoadEnable(false);
							}
							// On load-more the existing adapter reads the new static orderBase, so
							// notifying is enough. Only a pull-to-refresh resets the isLoadMore flag.
							if (isLoadMore) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new MyOrdersAdapter();
								listView.setAdapter(adapter);
								listView.setRefreshTime(MyApplication
										.getTime("yyyy-MM-dd HH:mm"));
							}
						} else {
							// 没有订单
							showListView(false);
							listView.setPullLoadEnable(false);
						}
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
	
	public void showToast(int stringID) {
		Toast.makeText(this,
				getResources().getString(stringID), Toast.LENGTH_SHORT).show();
	}

	private class MyOrdersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read from the static field at call time, which is why
			// notifyDataSetChanged alone picks up a new response.
			return orderBase.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return orderBase.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_orders, null);
				vh.noTxt = (TextView) convertView.findViewById(R.id.txt_no);
				vh.timeTxt = (TextView) convertView.findViewById(R.id.txt_time);
				vh.stateTxt = (TextView) convertView
						.findViewById(R.id.txt_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.noTxt.setText(orderBase.getList().get(position).getOrderNum());
			vh.timeTxt.setText(orderBase.getList().get(position).getAddTime());
			String orderState = orderBase.getList().get(position).getState();
			// State codes "0" and "3" share the invalid colour but have different labels. Any
			// other value leaves the recycled row's previous text and colour unchanged.
			if (orderState.equals("0")) {
				vh.stateTxt
						.setTextColor(getResources().getColor(
								R.color.StateInvalid));
				vh.stateTxt.setText(R.string.order_no);
			} else if (orderState.equals("1")) {
				vh.stateTxt
						.setTextColor(getResources().getColor(
								R.color.StateDoing));
				vh.stateTxt.setText(R.string.order_doing);
			} else if (orderState.equals("2")) {
				vh.stateTxt.setTextColor(getResources().getColor(
						R.color.StateFinished));
				vh.stateTxt.setText(R.string.order_finish);
			} else if (orderState.equals("3")) {
				vh.stateTxt
						.setTextColor(getResources().getColor(
								R.color.StateInvalid));
				vh.stateTxt.setText(R.string.order_invalid);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView noTxt;
			TextView timeTxt;
			TextView stateTxt;
		}

	}

}
