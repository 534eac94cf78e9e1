/*
 * Lets the user bind a voucher code to the client ID stored in preferences, either by typing it or
 * by scanning it with CaptureActivity. Pressing confirm, or a scan that returns exactly 8
 * characters, builds a bind URL with MyUrlClient and starts BindingTicketTask. The task shows the
 * shared progress dialog, fetches the reply off the main thread when a network is available, and
 * turns the reply code into a toast. The activity closes only when the reply reports success.
 */
package com.gc.daijia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

public class BindingTicketActivity extends Activity implements OnClickListener {
	private Button backBtn;
	private ImageView scanBtn;
	private Button confirmBtn;
	private EditText ticketEdt;
	/**
	 * Source of the "clientID" value that is sent with every bind request, whether it comes from
	 * the confirm button or from a scan.
	 */
	private SharedPreferencesUtil preferences;
	/**
	 * Created once in initViews. Each task shows it before its request and dismisses it when the
	 * result arrives.
	 */
	private CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_ticket);
		preferences = new SharedPreferencesUtil(this);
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

	private void initViews() {
		dialog = CustomProgressDialog.createDialog(this);
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		scanBtn = (ImageView) findViewById(R.id.btn_scan);
		scanBtn.setOnClickListener(this);
		confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(this);
		ticketEdt = (EditText) findViewById(R.id.edt_ticket);
		ticketEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the button's look changes, and it stays clickable. Spaces count here, so
				// typing "   " switches to the confirm background, but onClick trims the text and
				// then sends nothing.
				if (s.length() > 0) {
					confirmBtn.setBackgroundResource(R.drawable.xml_btn_confirm);
				} else {
					confirmBtn.setBackgroundResource(R.drawable.xml_btn_cancel);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_scan:
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			// Request code 0 is never checked later. onActivityResult looks only at the result
			// code.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.btn_confirm:
			String ticket = ticketEdt.getText().toString().trim();
			// Blank or all-space input sends no request and shows no message.
			if (!TextUtils.isEmpty(ticket)) {
				new BindingTicketTask()
						.execute(MyUrlClient.getInstance().bindingTicket(
								preferences.getStringValueByKey("clientID"),
								ticket));
			}
			break;
		default:
			break;
		}
	}

	private class BindingTicketTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// With no network the task makes no request and returns "", which onPostExecute
			// reports as a network error.
			return NetUtil.checkNet(BindingTicketActivity.this) ? HttpHelper
					.getServerGetResult(params[0]) : "";
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Replies are matched exactly. Any other non-empty reply just dismisses the dialog and
			// shows nothing.
			if (!TextUtils.isEmpty(result)) {
				if (result.equals("error")) {
					showToast(R.string.error_server);
				} else if (result.equals("input_error")) {
					showToast("输入错误");
				} else if (result.equals("001")) {// 001 绑定成功002 绑定失败003
													// 代价券过期或者已被使用
					showToast("绑定成功");
					// Only success closes the screen. Failure codes leave the field filled so the
					// user can edit it and retry.
					finish();
				} else if (result.equals("002")) {
					showToast("绑定失败");
				} else if (result.equals("003")) {
					showToast("代价券过期或已被使用");
				}
			} else {
				showToast(R.string.error_net);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Overload for string resources. The other overload takes literal text.
	 */
	private void showToast(int id) {
		Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT)
				.show();
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Reads the "result" extra that the scanner puts in its returned intent.
			String scanResult = data.getExtras().getString("result");
			ticketEdt.setText(scanResult);
			// An 8-character scan is submitted at once. Any other length only fills the field, and
			// the user must press confirm. For example, "AB12CD34" binds immediately, while a
			// 10-character scan just waits.
			if (scanResult.length() == 8) {
				new BindingTicketTask()
						.execute(MyUrlClient.getInstance().bindingTicket(
								preferences.getStringValueByKey("clientID"),
								scanResult));
			}
		}
	}
}
