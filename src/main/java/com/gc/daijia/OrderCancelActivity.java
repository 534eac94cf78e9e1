/*
 * Shows the details of one order and lets the user cancel it while it is still pending. When
 * "isFromList" is true, which is the default, the order is taken from the static list
 * OrderResultActivity.orderBase at "clickIndex". Otherwise it is parsed from JSON. initViews then
 * binds the views and calls setMessage, which fills the fields. For order type "3", setMessage
 * also shows the appointment and price rows. setStateText picks the state text and colour and
 * shows the cancel button only for state "0". Pressing cancel builds a GET URL from clientID,
 * order number and app version; CancelReservationTask sends it and turns the reply into a toast.
 */
package com.gc.daijia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.pojo.OrderInfo;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

public class OrderCancelActivity extends Activity implements OnClickListener {
	private Button backBtn, cancelBtn;
	private RelativeLayout tipLayout;
	private TextView noTxt, addTxt, appointTxt, priceTxt;
	private TextView startTxt, endTxt, stateTxt;
	private LinearLayout appointLayout, cashLayout;
	private ImageView lineImg1, lineImg2;
	private OrderInfo orderInfo;
	private String orderType;
	private boolean isFromList;
	/**
	 * Position of the chosen order in OrderResultActivity.orderBase's list; it is read only on the
	 * list path and defaults to 0.
	 */
	private int clickIndex;
	private SharedPreferencesUtil preferences;
	private CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_cancel);

		preferences = new SharedPreferencesUtil(this);

		Intent intent = getIntent();
		// This empty object is replaced in both branches below before any field is read.
		orderInfo = new OrderInfo();
		isFromList = intent.getBooleanExtra("isFromList", true);
		if (isFromList) {
			clickIndex = intent.getIntExtra("clickIndex", 0);
			// Depends on OrderResultActivity.orderBase already holding the list that the index was
			// taken from.
			orderInfo = OrderResultActivity.orderBase.getList().get(clickIndex);
			orderType = OrderResultActivity.orderBase.getList().get(clickIndex)
					.getType();
		} else {
			try {
				// Without the list, the order comes as JSON in the "json" extra and is always
				// treated as type "3". If parsing fails, the screen closes with a toast. A missing
				// extra gives a null orderInfo.
				orderInfo = new Gson().fromJson(intent.getStringExtra("json"),
						OrderInfo.class);
				orderType = "3";
			} catch (JsonSyntaxException e) {
				showToast("获取详情失败，可在我的订单中查看");
				finish();
				// Returning here skips initViews, so no views are bound for a screen that is
				// already closing.
				return;
			}
		}

		initViews();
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

	/**
	 * 初始化界面
	 */
	private void initViews() {
		dialog = CustomProgressDialog.createDialog(this);

		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);

		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);

		// 订单编号、下单时间、预约时间
		noTxt = (TextView) findViewById(R.id.txt_no);
		addTxt = (TextView) findViewById(R.id.txt_time);
		appointTxt = (TextView) findViewById(R.id.txt_appoint);
		// 起点、终点、状态、金额
		startTxt = (TextView) findViewById(R.id.txt_start);
		endTxt = (TextView) findViewById(R.id.txt_end);
		stateTxt = (TextView) findViewById(R.id.txt_state);
		priceTxt = (TextView) findViewById(R.id.txt_cash);

		// 预约时间、金额
		appointLayout = (LinearLayout) findViewById(R.id.layout_appoint);
		cashLayout = (LinearLayout) findViewById(R.id.layout_cash);
		lineImg1 = (ImageView) findViewById(R.id.img_line1);
		lineImg2 = (ImageView) findViewById(R.id.img_line2);

		// 固话tip
		tipLayout = (RelativeLayout) findViewById(R.id.layout_tip);
		// The tip banner appears only on the JSON path, never when the order comes from the list.
		if (isFromList) {
			tipLayout.setVisibility(View.GONE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
		}

		setMessage();
	}

	private void setMessage() {
		noTxt.setText(orderInfo.getOrderNum());
		addTxt.setText(orderInfo.getAddTime());
		startTxt.setText(orderInfo.getOriginating());
		endTxt.setText(orderInfo.getPurpose());
		String state = orderInfo.getState();
		setStateText(state);

		// On the JSON path, orderType is always "3", so the appointment and price rows, along with
		// both divider lines, are always shown.
		if (orderType.equals("3")) {
			appointLayout.setVisibility(View.VISIBLE);
			cashLayout.setVisibility(View.VISIBLE);
			lineImg1.setVisibility(View.VISIBLE);
			lineImg2.setVisibility(View.VISIBLE);
			appointTxt.setText(orderInfo.getAppointment());
			// The price is shown after a yuan sign; for example, a price of "58" shows as "￥58".
			priceTxt.setText("￥" + orderInfo.getPrice());
		} else {
			appointLayout.setVisibility(View.GONE);
			cashLayout.setVisibility(View.GONE);
			lineImg1.setVisibility(View.GONE);
			lineImg2.setVisibility(View.GONE);
		}
	}

	/**
	 * States are compared as strings. For any value other than "0" to "3", the label's colour and
	 * text and the cancel button's visibility stay as the layout set them.
	 */
	private void setStateText(String state) {
		if (state.equals("0")) {
			stateTxt.setTextColor(getResources().getColor(R.color.StateInvalid));
			stateTxt.setText(R.string.order_no);
			cancelBtn.setVisibility(View.VISIBLE);
		} else if (state.equals("1")) {
			stateTxt.setTextColor(getResources().getColor(R.color.StateDoing));
			stateTxt.setText(R.string.order_doing);
			cancelBtn.setVisibility(View.GONE);
		} else if (state.equals("2")) {
			stateTxt.setTextColor(getResources().getColor(R.color.StateFinished));
			stateTxt.setText(R.string.order_finish);
			cancelBtn.setVisibility(View.GONE);
		} else if (state.equals("3")) {
			stateTxt.setTextColor(getResources().getColor(R.color.StateInvalid));
			stateTxt.setText(R.string.order_invalid);
			cancelBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_cancel:
			// The URL is built on the UI thread at click time and passed to the task as params[0].
			new CancelReservationTask().execute(MyUrlClient.getInstance()
					.cancelReservation(
							preferences.getStringValueByKey("clientID"),
							orderInfo.getOrderNum(),
							CommonUtil
									.getCurrentVersion(OrderCancelActivity.this
											.getApplicationContext())));
			break;
		default:
			break;
		}
	}

	public void showToast(int stringID) {
		Toast.makeText(this, getResources().getString(stringID),
				Toast.LENGTH_SHORT).show();
	}

	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	// 取消预约
	private class CancelReservationTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// 检查网络是否可用
			if (NetUtil.checkNet(OrderCancelActivity.this)) {
				// Sends the cancel request as a GET. The result stays empty when the network check
				// fails, which onPostExecute reports as a network error.
				result = HttpHelper.getServerGetResult(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Replies are matched as exact strings, so "1" succeeds but " 1" falls through to the
			// server-error toast. Only "1" logs the "reserve_cancel" analytics event and closes
			// the screen; "3" shows the too-late message.
			if (TextUtils.isEmpty(result)) {
				showToast(R.string.error_net);
			} else if (result.equals("input_error")) {
				showToast(R.string.error_server);
			} else if (result.equals("0")) {
				showToast(R.string.cancel_reser_failed);
			} else if (result.equals("1")) {
				showToast(R.string.cancel_reser_succeed);
				MobclickAgent.onEvent(OrderCancelActivity.this, "reserve_cancel");
				finish();
			} else if (result.equals("3")) {
				showToast(R.string.cancel_reser_late);
			} else {
				showToast(R.string.error_server);
			}

			super.onPostExecute(result);
		}
	}
}
