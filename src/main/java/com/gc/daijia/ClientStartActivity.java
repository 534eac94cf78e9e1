/*
 * Lets a client with a stored clientID enter a start and a destination, then runs a five-tick
 * countdown on the publish button that a second tap cancels; when it finishes, a background task
 * posts the bidding request. A "001" reply stores the bidding number in CDBase, shows a
 * WaitingDialog, starts CDService and holds a dim-screen wake lock. After that, progress arrives
 * only through broadcasts with action com.gc.daijia.cd, whose int "index" extra either updates the
 * dialog text or ends the wait. Ending the wait releases the lock, resets CDBase and re-enables
 * the button. Addresses and coordinates come back from two picker activities through
 * onActivityResult, and the start is reloaded from StartPosition on every resume.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.NoDriverDialog;
import com.gc.daijia.components.WaitingDialog;
import com.gc.daijia.pojo.CDBase;
import com.gc.daijia.pojo.PublishResult;
import com.gc.daijia.pojo.StartPosition;
import com.gc.daijia.service.CDService;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ClientStartActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Serves as the publish control, the countdown readout and the cancel control; its clickable
	 * flag is cleared while a request or bidding round is in progress.
	 */
	private Button publishBtn;

	private TextView startEdt, endEdt;

	private ImageView pickStartImg, pickEndImg;

	/**
	 * Coordinates are kept as the strings the pickers return and are sent unchanged as form
	 * values.
	 */
	private String start, end, clientID,startLat,startLng,endLat,endLng;

	private WaitingDialog waitingDialog;

	/**
	 * A new Timer is made for each countdown; it is cancelled when the countdown completes, when
	 * the user cancels, and in onDestroy.
	 */
	private Timer cancelTimer;

	/**
	 * Decides whether a publish tap starts the countdown or cancels it.
	 */
	private boolean hasStartedCountDown = false;

	/**
	 * Value that CDBase's cd is reset to whenever a bidding round ends, so the next round's dialog
	 * starts from it.
	 */
	private final int TIME_CD = 90;

	/**
	 * Request codes come in pairs: the POINT codes go with SelectPointActivity and the POSITION
	 * codes with SelectPositionActivity.
	 */
	private static final int REQUEST_POINT_START = 10;

	private static final int REQUEST_POINT_END = 11;

	private static final int REQUEST_POSITION_START = 20;

	private static final int REQUEST_POSITION_END = 21;

	// 无代驾师竞价
	private static final int NO_DRIVER_BID = 1011;

	// 更新竞价代驾师人数
	private static final int PROCESSING_RESULT = 1012;

	// 更新页面计时读数
	private static final int DIALOG_COUNT = 1013;

	// 有加价司机
	private static final int BIDDING_END_NORMAL = 1021;

	// 获取代驾师详情失败
	private static final int BIDDING_END_ERROR = 1022;

	/**
	 * Message code that the timer posts to the handler; it is separate from the broadcast index
	 * codes above.
	 */
	private static final int TEXT_COUNT = 1001;

	private CustomProgressDialog dialog;

	private SharedPreferencesUtil preferences;

	private BroadcastReceiver cdReceiver;

	private IntentFilter filter;

	private Intent jumpIntent;

	private Intent serviceIntent;

	/**
	 * Static holder for the last parsed publish reply; it is replaced on every non-empty response.
	 */
	public static PublishResult publishResult;

	private PowerManager pm;

	private PowerManager.WakeLock mWakeLock;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TEXT_COUNT:
				// The timer fires first at 0 ms and then every 1000 ms, so the labels read 5, 4,
				// 3, 2, 1; the sixth tick finds 0, resets to 5 and publishes about five seconds
				// after the tap.
				if (countDownNum != 0) {
					publishBtn.setText(getResources().getString(
							R.string.publish_cancel)
							+ getResources().getString(R.string.brackets1)
							+ countDownNum--
							+ getResources().getString(R.string.brackets2));
				} else {
					countDownNum = 5;
					publishBtn.setText(R.string.btn_start);
					hasStartedCountDown = false;
					publishBtn.setClickable(false);
					// The timer is cancelled before the request is posted so that no further tick
					// can start a second request.
					cancelTimer.cancel();
					new PublishBiddingTask().execute(MyUrlClient.getInstance()
							.publishBidding());
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private int countDownNum = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_client_start);
		preferences = new SharedPreferencesUtil(this);
		clientID = preferences.getStringValueByKey("clientID");
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but not held; it is acquired only once the countdown service starts.
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "My Wake Tag");
		initViews();
		// The receiver is registered for the whole lifetime until onDestroy, so it also gets
		// broadcasts while the activity is paused.
		registerUpdateReceiver();
	}

	private void registerUpdateReceiver() {
		filter = new IntentFilter();
		filter.addAction("com.gc.daijia.cd");
		cdReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing index yields 0, which matches no case, so the broadcast is ignored.
				int index = intent.getIntExtra("index", 0);
				switch (index) {
				case NO_DRIVER_BID:
					mWakeLock.release();
					CDBase.getInstance().setCd(TIME_CD);
					waitingDialog.dismiss();
					new NoDriverDialog(ClientStartActivity.this,
							R.style.WaitingDialog).show();
					publishBtn.setClickable(true);
					break;
				case PROCESSING_RESULT:
					waitingDialog.getPersonsTxt().setText(
							CDBase.getInstance().getDrivers() + "");
					break;
				case DIALOG_COUNT:
					waitingDialog.getCountTxt().setText(
							CDBase.getInstance().getCd() + "");
					break;
				// On a normal end, the JSON kept in CDBase goes to DriverResultActivity and the
				// service is stopped.
				case BIDDING_END_NORMAL:
					mWakeLock.release();
					CDBase.getInstance().setDrivers(0);
					CDBase.getInstance().setCd(TIME_CD);
					waitingDialog.dismiss();
					publishBtn.setClickable(true);
					Intent intentResult = new Intent(ClientStartActivity.this,
							DriverResultActivity.class);
					intentResult.putExtra("jsonStr", CDBase.getInstance()
							.getJsonStr());
					startActivity(intentResult);
					stopService(serviceIntent);
					break;
				case BIDDING_END_ERROR:
					mWakeLock.release();
					CDBase.getInstance().setDrivers(0);
					CDBase.getInstance().setCd(TIME_CD);
					waitingDialog.dismiss();
					Toast.makeText(ClientStartActivity.this,
							"获取代驾师详情失败,请等待代驾师联系", Toast.LENGTH_LONG).show();
					publishBtn.setClickable(true);
					stopService(serviceIntent);
					break;
				}
			}
		};
		registerReceiver(cdReceiver, filter);
	}

	@Override
	protected void onResume() {
		// Re-reading clientID means a phone bound in BindingPhoneActivity takes effect on return.
		clientID = preferences.getStringValueByKey("clientID");
		// The platform calls onActivityResult before onResume, so after returning from a picker
		// the start label and coordinates are what StartPosition holds.
		startEdt.setText(StartPosition.getInstance().getStart());
		startLat = StartPosition.getInstance().getLatitude();
		startLng = StartPosition.getInstance().getLongitude();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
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
		// This dialog is shown only while the publish request is in flight.
		dialog = CustomProgressDialog.createDialog(getParent());
	}

	/**
	 * 开启定时器 进行倒计时
	 */
	private void startCancelTimer() {
		cancelTimer = new Timer();
		cancelTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(TEXT_COUNT);
			}
		}, 0, 1000);


        // Requests a garbage collection right after scheduling the countdown timer.
        System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edt_start:
			jumpIntent = new Intent();
			jumpIntent.putExtra("start", true);
			jumpIntent.setClass(ClientStartActivity.this,
					SelectPositionActivity.class);
			startActivityForResult(jumpIntent, REQUEST_POSITION_START);
			break;
		case R.id.img_pick_start:
			jumpIntent = new Intent();
			jumpIntent.putExtra("start", true);
			jumpIntent.setClass(ClientStartActivity.this,
					SelectPointActivity.class);
			startActivityForResult(jumpIntent, REQUEST_POINT_START);
			break;
		case R.id.edt_end:
			jumpIntent = new Intent();
			jumpIntent.putExtra("start", false);
			jumpIntent.setClass(ClientStartActivity.this,
					SelectPositionActivity.class);
			startActivityForResult(jumpIntent, REQUEST_POSITION_END);
			break;
		case R.id.img_pick_end:
			jumpIntent = new Intent();
			jumpIntent.putExtra("start", false);
			jumpIntent.setClass(ClientStartActivity.this,
					SelectPointActivity.class);
			startActivityForResult(jumpIntent, REQUEST_POINT_END);
			break;
		case R.id.btn_publish:
			// Reads the preference directly rather than the cached field; an empty clientID sends
			// the user to phone binding instead of publishing.
			if (!TextUtils.isEmpty(preferences.getStringValueByKey("clientID"))) {
				start = startEdt.getText().toString().trim();
				end = endEdt.getText().toString().trim();
				if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
					showToast(R.string.empty_startend);
				} else {
					// One tap starts the countdown; a tap during the countdown stops the timer and
					// restores the label and count.
					if (!hasStartedCountDown) {
						hasStartedCountDown = true;
						startCancelTimer();
					} else {
						countDownNum = 5;
						hasStartedCountDown = false;
						cancelTimer.cancel();
						publishBtn.setText(R.string.btn_start);
					}
				}
			} else {
				startActivity(new Intent(this,
						BindingPhoneActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without a data intent is ignored whatever its code.
		if (data != null) {
			switch (resultCode) {
			// Result code 0 is accepted only for the POINT requests and reads "selectPoint"; code
			// 1 is accepted only for the POSITION requests and reads "addr"; any other pairing
			// changes nothing.
			case 0:
				switch (requestCode) {
				case REQUEST_POINT_START:
					start = data.getStringExtra("selectPoint");
					startLat = data.getStringExtra("latitude");
					startLng = data.getStringExtra("longitude");
					startEdt.setText(start);
					break;
				case REQUEST_POINT_END:
					end = data.getStringExtra("selectPoint");
					endLat = data.getStringExtra("latitude");
					endLng = data.getStringExtra("longitude");
					endEdt.setText(end);
					break;

				default:
					break;
				}

				break;
			case 1:
				switch (requestCode) {
				case REQUEST_POSITION_START:
					start = data.getStringExtra("addr");
					startLat = data.getStringExtra("latitude");
					startLng = data.getStringExtra("longitude");
					startEdt.setText(start);
					break;
				case REQUEST_POSITION_END:
					end = data.getStringExtra("addr");
					endLat = data.getStringExtra("latitude");
					endLng = data.getStringExtra("longitude");
					endEdt.setText(end);
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 显示等待框及倒计时
	 */
	private void showCountDownDialog() {
		waitingDialog = new WaitingDialog(getParent(), R.style.WaitingDialog);
		waitingDialog.show();
		// The network is checked again here; when offline, the dialog is closed and the button is
		// re-enabled so the user can publish again.
		if (NetUtil.checkNet(this)) {
			startCountDownInService();
		} else {
			showToast(R.string.error_net);
			waitingDialog.dismiss();
			publishBtn.setClickable(true);
		}
	}

	private void startCountDownInService() {
		serviceIntent = new Intent(this, CDService.class);
		startService(serviceIntent);
		// Held until an end-of-bidding broadcast or onDestroy releases it.
		mWakeLock.acquire();
	}

	private class PublishBiddingTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = "";
			// When offline, the empty string is returned, and onPostExecute reports it as a
			// network error.
			if (NetUtil.checkNet(ClientStartActivity.this)) {
				jsonStr = HttpHelper.getServerPostResult(params[0],
						getContent());
			}
			return jsonStr;
		}

		/**
		 * Start latitude and longitude map to XPoint and YPoint, the destination's to mXPoint and
		 * mYPoint; the addresses and clientID come from the fields set at publish time.
		 */
		private Map<String, String> getContent() {
			Map<String, String> values = new HashMap<String, String>();
			values.put("XPoint", startLat);
			values.put("YPoint", startLng);
			values.put("mXPoint", endLat);
			values.put("mYPoint", endLng);
			values.put("Originating", start);
			values.put("Purpose", end);
			values.put("ClientID", clientID);
			values.put("key", MyUrlClient.getInstance().getCodeStr());
			values.put("version",
					CommonUtil.getCurrentVersion(ClientStartActivity.this));
			return values;
		}

		@Override
		protected void onPostExecute(String result) {
			// Defaults to the failure code, so a parse exception or a null PublishResult (its NPE
			// is caught below) ends in the publish-failed toast.
			String message = "002";
			// 处理友盟点击
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "竞价");
			MobclickAgent.onEvent(ClientStartActivity.this, "way_daijia", map);
			// Re-enabled for every outcome; only a "001" reply disables it again below. Codes
			// other than "001" and "002" show nothing.
			publishBtn.setClickable(true);
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				publishResult = new PublishResult();
				try {
					publishResult = new Gson().fromJson(result,
							PublishResult.class);
					message = publishResult.getResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On "001", the bidding number is handed to CDBase before the waiting dialog and
				// the service start.
				if ("001".equals(message)) {
					System.out.println(publishResult.getBiddingNo());
					CDBase.getInstance().setNumber(
							publishResult.getBiddingNo());
					publishBtn.setClickable(false);
					showCountDownDialog();
					MobclickAgent.onEvent(ClientStartActivity.this, "bid_start");
				} else if ("002".equals(message)) {
					showToast(R.string.publish_failed);
				}
			} else {
				showToast(R.string.error_net);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters first so that no late broadcast reaches the handlers while the timer, the
		// service and the wake lock are torn down.
		unregisterReceiver(cdReceiver);
		// 页面关闭：停止发布倒计时和竞价服务，释放唤醒锁
		if (cancelTimer != null) {
			cancelTimer.cancel();
		}
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		// The lock may already have been released by an end broadcast or never acquired, so it is
		// checked before release.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onDestroy();
	}

}
