/*
 * Collects a reservation (start, destination, time, price) and posts it to the server after a
 * cancellable five-second countdown. A tap on the publish button validates the fields and starts a
 * Timer that sends TEXT_COUNT to the handler once a second. When the count reaches zero, the
 * handler runs PublishReserveTask. On success code "001", that task chains GetDetailTask, which
 * opens OrderCancelActivity with the order JSON. Start and destination come from picker activities
 * through onActivityResult, or from the StartPosition singleton on resume. The date parts set by
 * the time dialog are read later by getContent on the background thread.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.PickTimeDialog;
import com.gc.daijia.pojo.PublishResult;
import com.gc.daijia.pojo.StartPosition;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ClientReserveActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Unit label beside the price field, made visible only while the price field has any text.
	 */
	private TextView yuanTxt;
	private TextView startEdt;
	private TextView endEdt;
	private ImageView pickStartImg;
	private ImageView pickEndImg;
	private Button publishBtn;
	/**
	 * start, end, time and price are copied from the fields on each publish tap and are later sent
	 * by getContent; start and end are also set by the picker results.
	 */
	private String start;
	private String end;
	private String time;
	private String price;
	private SharedPreferencesUtil preferences;
	/**
	 * 客户id
	 */
	private String clientID;
	/**
	 * 格式化时间，小于10前面补零
	 */
	private DecimalFormat timeFormat;
	private EditText timeEdt;
	private EditText priceEdt;
	private PickTimeDialog pickDialog;
	private Intent jumpIntent;
	/**
	 * The POINT codes are answered with resultCode 0 and the POSITION codes with resultCode 1;
	 * onActivityResult pairs them that way.
	 */
	private static final int REQUEST_POINT_START = 10;
	private static final int REQUEST_POINT_END = 11;
	private static final int REQUEST_POSITION_START = 20;
	private static final int REQUEST_POSITION_END = 21;
	/**
	 * What codes for the handler: the countdown tick and showing or hiding the unit label.
	 */
	private static final int TEXT_COUNT = 1001;
	private static final int SHOW_YUAN = 1002;
	private static final int HIDE_YUAN = 1003;
	private Calendar calendar;
	/**
	 * Set only when the time dialog's OK is accepted, then joined in getContent as year-month-day
	 * hour:minute, e.g. 2-digit parts "03", "07", "09", "05".
	 */
	private String year;
	private String month;
	private String dayOfMonth;
	/**
	 * 时
	 */
	private String hourOfDay;
	/**
	 * 分
	 */
	private String minute;
	/**
	 * Coordinates of the start point only, sent as XPoint and YPoint; no coordinates are kept for
	 * the destination.
	 */
	private String latitude;
	private String longitude;
	private PublishResult publishResult;
	private CustomProgressDialog dialog;
	/**
	 * 定时器用于，发布后，五秒取消发布
	 */
	private Timer cancelTimer;
	/**
	 * 表示是否已经开始倒计时，以区别按钮的状态，是发布还是取消发布。
	 */
	private boolean hasStartedCountDown = false;

	/**
	 * Built on the UI thread, so it runs there; the Timer thread only posts messages here, because
	 * views may only be touched on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TEXT_COUNT:
				// Trace: ticks at 0s, 1s, 2s, 3s and 4s show (5), (4), (3), (2) and (1). The tick
				// at 5s finds 0, so it resets the counter to 5, stops the timer and publishes.
				if (countDownNum != 0) {
					publishBtn.setText(getResources().getString(
							R.string.publish_cancel)
							+ getResources().getString(R.string.brackets1)
							+ countDownNum
							+ getResources().getString(R.string.brackets2));
					countDownNum--;
				} else {
					countDownNum = 5;
					publishBtn.setText(R.string.btn_reserve);
					hasStartedCountDown = false;
					publishBtn.setClickable(true);
					// Cancelled before publishing so that no further tick can start a second
					// publish.
					cancelTimer.cancel();
					new PublishReserveTask()
							.execute(MyUrlClient.getInstance()
									.publishAppointMent());// 发布请求
				}
				break;
			case SHOW_YUAN:
				yuanTxt.setVisibility(View.VISIBLE);
				break;
			case HIDE_YUAN:
				yuanTxt.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * 倒数5秒数字
	 */
	private int countDownNum = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_client_reserve);
		preferences = new SharedPreferencesUtil(this);
		clientID = preferences.getStringValueByKey("clientID");
		// "00" pads to two digits, e.g. 7 becomes "07" and 12 stays "12".
		timeFormat = new DecimalFormat("00");
		initViews();
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, so a phone number bound in BindingPhoneActivity takes effect on
		// return; the start text and coordinates are reloaded from StartPosition each time as
		// well.
		clientID = preferences.getStringValueByKey("clientID");
		startEdt.setText(StartPosition.getInstance().getStart());
		latitude = StartPosition.getInstance().getLatitude();
		longitude = StartPosition.getInstance().getLongitude();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		yuanTxt = (TextView) findViewById(R.id.txt_yuan);
		startEdt = (TextView) findViewById(R.id.edt_start);
		startEdt.setOnClickListener(this);
		endEdt = (TextView) findViewById(R.id.edt_end);
		endEdt.setOnClickListener(this);
		pickStartImg = (ImageView) findViewById(R.id.img_pick_start);
		pickStartImg.setOnClickListener(this);
		pickEndImg = (ImageView) findViewById(R.id.img_pick_end);
		pickEndImg.setOnClickListener(this);
		publishBtn = (Button) findViewById(R.id.btn_publish);
		publishBtn.setOnClickListener(this);
		timeEdt = (EditText) findViewById(R.id.edt_time);
		timeEdt.setOnClickListener(this);
		priceEdt = (EditText) findViewById(R.id.edt_price);
		// Caps the price at 4 characters and toggles the unit label as the text changes.
		priceEdt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				if (s.toString().length() > 0)
					handler.sendEmptyMessage(SHOW_YUAN);
				else
					handler.sendEmptyMessage(HIDE_YUAN);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = priceEdt.getSelectionStart();
				selectionEnd = priceEdt.getSelectionEnd();
				// Example: with "1234" and the caret at the end, typing "5" leaves selectionStart
				// at 5, so delete(4, 5) restores "1234".
				if (temp.length() > 4) {
					s.delete(selectionStart - 1, selectionEnd);
					// setText re-enters this watcher and overwrites selectionStart
					int tempSelection = selectionStart;
					priceEdt.setText(s);
					priceEdt.setSelection(tempSelection);
				}
			}
		});
		// One progress dialog is shared by both tasks; it is not cancelable, so the user cannot
		// dismiss it while a request runs.
		dialog = CustomProgressDialog.createDialog(this);
		dialog.setCancelable(false);
	}

	/**
	 * 开启定时任务
	 */
	private void startCancelTimer() {
		// A new Timer is created on each start because a cancelled Timer cannot be scheduled
		// again.
		cancelTimer = new Timer();
		cancelTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, so it only posts a message; the first tick fires
				// immediately, with a delay of 0.
				handler.sendEmptyMessage(TEXT_COUNT);
			}
		}, 0, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edt_time:
			showPickTimeDialog();
			break;
		case R.id.edt_start:
			jumpIntent = new Intent();
			jumpIntent.putExtra("start", true);
			jumpIntent.setClass(this, SelectPositionActivity.class);
			startActivityForResult(jumpIntent, REQUEST_POSITION_START);
			break;
		case R.id.img_pick_start:
			jumpIntent = new Intent();
			jumpIntent.putExtra("start", true);
			jumpIntent.setClass(this, SelectPointActivity.class);
			startActivityForResult(jumpIntent, REQUEST_POINT_START);
			break;
		case R.id.edt_end:
			jumpIntent = new Intent();
			jumpIntent.putExtra("start", false);
			jumpIntent.setClass(this, SelectPositionActivity.class);
			startActivityForResult(jumpIntent, REQUEST_POSITION_END);
			break;
		case R.id.img_pick_end:
			jumpIntent = new Intent();
			jumpIntent.putExtra("start", false);
			jumpIntent.setClass(this, SelectPointActivity.class);
			startActivityForResult(jumpIntent, REQUEST_POINT_END);
			break;
		case R.id.btn_publish:
			// The preference is read fresh here; with no client id, the user is sent to bind a
			// phone number and no field is checked.
			if (!TextUtils.isEmpty(preferences
					.getStringValueByKey("clientID"))) {
				start = startEdt.getText().toString().trim();
				end = endEdt.getText().toString().trim();
				time = timeEdt.getText().toString().trim();

				price = priceEdt.getText().toString().trim();
				// The checks run in order, and the first one that fails shows its toast and stops
				// the publish.
				if (!checkStart()) {
					return;
				} else if (!checkEnd()) {
					return;
				} else if (!checkTime()) {
					return;
				} else if (!checkPrice()) {
					return;
				} else {
					// The same button toggles. The first tap starts the countdown, and a second
					// tap during it cancels. That reset puts the counter back to 5, so the next
					// countdown starts from 5 again.
					if (!hasStartedCountDown) {
						hasStartedCountDown = true;
						startCancelTimer();
					} else {
						countDownNum = 5;
						cancelTimer.cancel();
						hasStartedCountDown = false;
						publishBtn.setText(R.string.btn_reserve);
					}
				}
			} else {
				startActivity(new Intent(this, BindingPhoneActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void showPickTimeDialog() {
		pickDialog = new PickTimeDialog(getParent(), R.style.PickDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_picktime, null);
		layout.setMinimumWidth(10000);
		Window window = pickDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -1000; // 上下位移
		lp.gravity = Gravity.BOTTOM;
		pickDialog.onWindowAttributesChanged(lp);
		pickDialog.show();
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The width is applied after show(), so the dialog spans the full display width at the
		// bottom of the screen.
		lp.width = d.getWidth();
		pickDialog.getWindow().setAttributes(lp);
		pickDialog.setOkBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the wheels are still scrolling, OK only closes the dialog and leaves the
				// chosen time unchanged.
				if (!pickDialog.isTimeScrolled()) {
					calendar = Calendar.getInstance();
					calendar = pickDialog.getCalendar();
					// A time already in the past is replaced by the dialog's initCalendar() value.
					if (calendar.getTimeInMillis() < Calendar.getInstance()
							.getTimeInMillis())
						calendar = pickDialog.initCalendar();
					String day = pickDialog.getDay();
					year = calendar.get(Calendar.YEAR) + "";
					// Calendar.MONTH is zero-based, so January (0) becomes "01".
					month = timeFormat.format((calendar.get(Calendar.MONTH) + 1));
					dayOfMonth = timeFormat.format(calendar
							.get(Calendar.DAY_OF_MONTH));
					hourOfDay = timeFormat.format(calendar
							.get(Calendar.HOUR_OF_DAY));
					minute = timeFormat.format(calendar.get(Calendar.MINUTE));
					// Shows the dialog's day label plus e.g. "03月07日 09:05"; the separate fields
					// above are what get sent.
					timeEdt.setText(day + " " + month + "月" + dayOfMonth + "日"
							+ " " + hourOfDay + ":" + minute);
				}
				pickDialog.dismiss();
			}
		});

		pickDialog.setCancelBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickDialog.dismiss();
			}
		});

	}

	private boolean checkStart() {
		boolean flag = true;
		if (TextUtils.isEmpty(start)) {
			showToast(R.string.empty_start);
			startEdt.requestFocus();
			flag = false;
		}
		return flag;
	}

	private boolean checkEnd() {
		boolean flag = true;
		if (TextUtils.isEmpty(end)) {
			showToast(R.string.empty_end);
			endEdt.requestFocus();
			flag = false;
		}
		return flag;
	}

	private boolean checkTime() {
		boolean flag = true;
		if (TextUtils.isEmpty(time)) {
			showToast(R.string.empty_time);
			flag = false;
		}
		return flag;
	}

	private boolean checkPrice() {
		// flag starts false, so only a numeric price of at least 18 returns true.
		boolean flag = false;
		if (TextUtils.isEmpty(price)) {
			showToast(R.string.empty_price);
			priceEdt.requestFocus();
		} else {
			if (isNumberic(price)) {
				// Example: "17" is rejected and "18" is accepted. isNumberic already passed, so
				// parseDouble gets plain digits.
				if (Double.parseDouble(price) < 18) {
					showToast("价格最低为18元");
					return false;
				}
				flag = true;
			} else {
				showToast("请输入数字");
			}
		}
		return flag;
	}

	/**
	 * Scans from the last character and returns true only if every char is an ASCII digit 0–9, so
	 * signs and decimal points fail; an empty string returns true, but checkPrice rejects empty
	 * input first.
	 */
	private boolean isNumberic(String value) {
		int length = value.length();
		while (--length >= 0) {
			int c = value.charAt(length);
			if (c < 0x30 || c > 0x39) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 页面回传数据接受
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data is ignored. With resultCode 0, the point picker supplies "selectPoint"; with
		// resultCode 1, the position picker supplies "addr". Only the start requests also update
		// the coordinates.
		if (data != null) {
			switch (resultCode) {
			case 0:
				switch (requestCode) {
				case REQUEST_POINT_START:
					start = data.getStringExtra("selectPoint");
					latitude = data.getStringExtra("latitude");
					longitude = data.getStringExtra("longitude");
					startEdt.setText(start);
					break;
				case REQUEST_POINT_END:
					end = data.getStringExtra("selectPoint");
					endEdt.setText(end);
					break;
				}
				break;
			case 1:
				switch (requestCode) {
				case REQUEST_POSITION_START:
					start = data.getStringExtra("addr");
					latitude = data.getStringExtra("latitude");
					longitude = data.getStringExtra("longitude");
					startEdt.setText(start);
					break;
				case REQUEST_POSITION_END:
					end = data.getStringExtra("addr");
					endEdt.setText(end);
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class PublishReserveTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Without a network the result stays empty, and onPostExecute reports a network error.
			if (NetUtil.checkNet(ClientReserveActivity.this)) {
				result = HttpHelper.getServerPostResult(params[0],
						getContent());
			}
			return result;
		}

		/**
		 * Runs on the background thread and reads the fields set on the UI thread before the
		 * countdown ended.
		 */
		private Map<String, String> getContent() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("XPoint", latitude);
			map.put("YPoint", longitude);
			map.put("Originating", start);
			map.put("Purpose", end);
			map.put("ClientID", clientID);
			map.put("Price", price);
			map.put("Appointment", year + "-" + month + "-" + dayOfMonth + " "
					+ hourOfDay + ":" + minute);
			map.put("key", MyUrlClient.getInstance().getCodeStr());
			map.put("version", CommonUtil.getCurrentVersion(ClientReserveActivity.this));
			map.put("city", preferences.getStringValueByKey("city") + "市");
			return map;
		}

		@Override
		protected void onPostExecute(String result) {
			// The analytics event is logged for every outcome, before the result is examined.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "预约");
			MobclickAgent.onEvent(ClientReserveActivity.this, "way_daijia", map);
			dialog.dismiss();
			publishBtn.setClickable(true);
			try {
				if (!TextUtils.isEmpty(result)) {
					publishResult = new PublishResult();
					Gson gson = new Gson();
					publishResult = gson.fromJson(result, PublishResult.class);
					String orderNo = publishResult.getPengingNo();
					// Code "001" means created. The pending order number fetches the detail, and
					// destination, time and price are cleared while the start is kept.
					if ("001".equals(publishResult.getResult())) {
						new GetDetailTask()
								.execute(MyUrlClient.getInstance()
										.getPendingDetail(orderNo));
						MobclickAgent.onEvent(ClientReserveActivity.this,
								"reserve_start");
						endEdt.setText("");
						timeEdt.setText("");
						priceEdt.setText("");
					} else if ("002".equals(publishResult.getResult())) {
						dialog.dismiss();
						showToast(R.string.publish_failed);
					} else {
						dialog.dismiss();
						showToast(R.string.error_server);
					}
				} else {
					dialog.dismiss();
					showToast(R.string.error_net);
				}
			} catch (JsonParseException e) {
				dialog.dismiss();
				e.printStackTrace();
				showToast(R.string.error_server);
			}
			super.onPostExecute(result);
		}

	}

	private class GetDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (NetUtil.checkNet(ClientReserveActivity.this)) {
				result = HttpHelper.getServerGetResult(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A literal "error" body means the order exists but no detail came back, so a toast
			// points to the order list. Any other non-empty body is passed raw to
			// OrderCancelActivity with isFromList set to false.
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				if (!result.equals("error")) {
					Intent intent = new Intent();
					intent.putExtra("isFromList", false);
					intent.putExtra("json", result);
					intent.setClass(ClientReserveActivity.this,
							OrderCancelActivity.class);
					startActivity(intent);
				} else {
					showToast("预约成功，可在我的订单中查看");
				}
			} else {
				showToast(R.string.error_net);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面关闭时停止发布倒计时
		if (cancelTimer != null) {
			cancelTimer.cancel();
		}
	}

}
