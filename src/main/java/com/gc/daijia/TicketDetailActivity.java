/*
 * Shows the stored client's tickets in a pull-to-refresh list. onCreate reads clientID, wires the
 * views, then starts GetTicketsTask; the refresh and load-more listeners start the same task with
 * a larger or reset size argument. The task fetches off the main thread, parses the JSON into
 * ticketBase and, on the UI thread, either builds a new adapter or notifies the current one. The
 * adapter reads ticketBase on every call, so swapping that field changes the rows.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.view.XListView;
import com.gc.daijia.pojo.TicketBase;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;

public class TicketDetailActivity extends Activity {
	private SharedPreferencesUtil preferences;
	private String clientID;
	private CustomProgressDialog dialog;
	private XListView ticketList;
	private MyTicketAdapter adapter;
	private Button backBtn;
	private TicketBase ticketBase;
	private ImageView nullImg;
	/**
	 * Page counter behind the load-more size. onRefresh resets it to 1, and onLoadMore raises it
	 * before building the request.
	 */
	private int page = 1;
	/**
	 * Set by onLoadMore. onPostExecute reads it to choose between notifying the current adapter
	 * and installing a new one.
	 */
	private boolean isLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);
		preferences = new SharedPreferencesUtil(this);
		// Read once here and reused by every request this screen sends.
		clientID = preferences.getStringValueByKey("clientID");
		initViews();
		// First load asks for 10 items, the same request as a refresh.
		new GetTicketsTask().execute(MyUrlClient.getInstance().getTickets(clientID, 10, 0));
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
		ticketList = (XListView) findViewById(R.id.list_ticket);
		ticketList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Stops the footer indicator so a refresh and a load-more do not show progress
				// together.
				ticketList.stopLoadMore();
				page = 1;
				ticketList.setRefreshTime(MyApplication.getTime("yyyy-MM-dd HH:mm"));
				new GetTicketsTask().execute(MyUrlClient.getInstance().getTickets(clientID, 10, 0));
			}

			@Override
			public void onLoadMore() {
				ticketList.stopRefresh();
				isLoadMore = true;
				// The pre-increment comes before the multiply. From page 1 the request asks for
				// 20, and the next load asks for 30.
				new GetTicketsTask().execute(MyUrlClient.getInstance().getTickets(clientID, 10 * (++page), 0));
			}

		});
		nullImg = (ImageView) findViewById(R.id.img_null);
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

	private class GetTicketsTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Without a network the empty string is returned without a request. onPostExecute
			// turns an empty result into the network error toast.
			return NetUtil.checkNet(TicketDetailActivity.this) ? HttpHelper.getServerGetResult(params[0]) : "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog and both list indicators are stopped before any branch, so a failure
			// never leaves a spinner running.
			dialog.dismiss();
			ticketList.stopLoadMore();
			ticketList.stopRefresh();
			if (!TextUtils.isEmpty(result)) {
				// A body equal to the literal "error" is treated as a server failure, not parsed.
				if (!result.equals("error")) {
					// The field is replaced only by a parsed reply. A body that is not JSON shows
					// the server error; a JSON null body gives null, and that case is skipped
					// silently. Either way the list shown stays.
					TicketBase base = null;
					try {
						base = new Gson().fromJson(result, TicketBase.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
						showToast(R.string.error_server);
					}
					if (base != null) {
						ticketBase = base;
						if (ticketBase.getList().size() > 0) {
							showListView(true);
							if (isLoadMore) {
								// The adapter reads ticketBase directly, so the newly assigned
								// reply shows once the list is notified.
								adapter.notifyDataSetChanged();
							} else {
								// A new adapter is installed when the flag is false, which
								// rebuilds the list from the top.
								adapter = new MyTicketAdapter();
								ticketList.setAdapter(adapter);
							}
							// Load-more stays on until the rows received equal the server total.
							// With 15 in total, a request for 20 returns 15 and turns it off.
							if (ticketBase.getList().size() == ticketBase.getPagerInfo().getTotalCount()) {
								ticketList.setPullLoadEnable(false);
							} else {
								ticketList.setPullLoadEnable(true);
							}
						} else {
							// An empty page hides the list and shows the placeholder image
							// instead.
							showListView(false);
							ticketList.setPullLoadEnable(false);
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

	/**
	 * Every method reads the activity's ticketBase field, so it is only created after that field
	 * holds a parsed reply.
	 */
	private class MyTicketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ticketBase.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return ticketBase.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, which avoids repeated findViewById
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_tickets, null);
				holder.yuanTxt = (TextView) convertView.findViewById(R.id.txt_yuan);
				holder.startTxt = (TextView) convertView.findViewById(R.id.txt_start);
				holder.endTxt = (TextView) convertView.findViewById(R.id.txt_end);
				holder.invalidTxt = (TextView) convertView.findViewById(R.id.txt_invalid);
				holder.validLayout = (LinearLayout) convertView.findViewById(R.id.layout_valid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The balance string is joined to the localized currency unit string.
			holder.yuanTxt.setText(ticketBase.getList().get(position).getBalance() + getResources().getString(R.string.txt_yuan));
			// State "0" shows the start and end dates. States "1" and "2" hide the dates and show
			// a fixed status label, each in its own colour.
			String state = ticketBase.getList().get(position).getState();
			if (state.equals("0")) {//有效
				holder.invalidTxt.setVisibility(View.GONE);
				holder.validLayout.setVisibility(View.VISIBLE);
				holder.startTxt.setText(CommonUtil.formatTime("yyyy-MM-dd", ticketBase.getList().get(position).getFtime()));
				holder.endTxt.setText(CommonUtil.formatTime("yyyy-MM-dd", ticketBase.getList().get(position).getLtime()));
			} else if (state.equals("1")) {
				holder.validLayout.setVisibility(View.GONE);
				holder.invalidTxt.setVisibility(View.VISIBLE);
				holder.invalidTxt.setTextColor(getResources().getColor(R.color.StateDoing));
				holder.invalidTxt.setText("已使用");
			} else if (state.equals("2")) {
				holder.validLayout.setVisibility(View.GONE);
				holder.invalidTxt.setVisibility(View.VISIBLE);
				holder.invalidTxt.setTextColor(Color.parseColor("#787878"));
				holder.invalidTxt.setText("已过期");
			}
			return convertView;
		}

		private class ViewHolder {
			TextView yuanTxt;
			TextView startTxt;
			TextView endTxt;
			TextView invalidTxt;
			LinearLayout validLayout;
		}
	}

	/**
	 * Exactly one of the list and the placeholder image is visible after each call.
	 */
	private void showListView(boolean enable) {
		if (enable) {
			ticketList.setVisibility(View.VISIBLE);
			nullImg.setVisibility(View.GONE);
		} else {
			ticketList.setVisibility(View.GONE);
			nullImg.setVisibility(View.VISIBLE);
		}
	}

	private void showToast(int resId) {
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}
}
