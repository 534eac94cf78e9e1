/*
 * Shows the logged-in account's name, balance and voucher count, and opens the recharge, cash
 * record, voucher binding and voucher record screens. Balance and vouchers are requested in
 * onResume, so they are fetched again each time the user returns from one of those screens, for
 * example after binding a voucher. GetMyInfoTask shows the progress dialog, fetches off the main
 * thread when a network is available, parses the reply into ClientInfo and fills the two figures.
 * Logging out clears the stored client ID and closes the screen.
 */
package com.gc.daijia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.pojo.ClientInfo;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class PersonalCenterActivity extends Activity implements OnClickListener {
	private Button backBtn;
	private Button logoutBtn;
	private TextView numberTxt;
	private TextView changeTxt;
	private TextView cashTxt;
	private TextView rechargeTxt;
	private TextView checkTxt;
	private TextView ticketTxt;
	private TextView bindTxt;
	private TextView checkTTxt;
	private SharedPreferencesUtil preferences;
	/**
	 * Replaced by each parse and read only inside GetMyInfoTask.onPostExecute.
	 */
	private ClientInfo clientInfo;
	private CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		preferences = new SharedPreferencesUtil(this);
		initViews();
	}

	@Override
	protected void onResume() {
		// Requested on every resume rather than once in onCreate, so figures changed on the child
		// screens are shown on return.
		new GetMyInfoTask().execute(MyUrlClient.getInstance().getClientInfo(
				preferences.getStringValueByKey("clientID")));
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
		numberTxt = (TextView) findViewById(R.id.txt_number);
		// The user name comes from preferences and is set once. The server reply never changes it.
		numberTxt.setText(preferences.getStringValueByKey("userName"));
		changeTxt = (TextView) findViewById(R.id.txt_change);
		changeTxt.setOnClickListener(this);
		// Filled by GetMyInfoTask with the formatted balance.
		cashTxt = (TextView) findViewById(R.id.txt_cash);
		rechargeTxt = (TextView) findViewById(R.id.txt_recharge);
		rechargeTxt.setOnClickListener(this);
		checkTxt = (TextView) findViewById(R.id.txt_check_c);
		checkTxt.setOnClickListener(this);
		// Filled by GetMyInfoTask with the voucher count followed by "张", for example 3 becomes
		// "3张".
		ticketTxt = (TextView) findViewById(R.id.txt_ticket);
		bindTxt = (TextView) findViewById(R.id.txt_bind);
		bindTxt.setOnClickListener(this);
		checkTTxt = (TextView) findViewById(R.id.txt_check_t);
		checkTTxt.setOnClickListener(this);
		logoutBtn = (Button) findViewById(R.id.btn_logout);
		logoutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.txt_recharge:
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_check_c:
			Intent cCheckIntent = new Intent(this, CashDetailActivity.class);
			startActivity(cCheckIntent);
			break;
		case R.id.txt_bind:
			Intent bindIntent = new Intent(this, BindingTicketActivity.class);
			startActivity(bindIntent);
			break;
		case R.id.txt_check_t:
			Intent tCheckIntent = new Intent(this, TicketDetailActivity.class);
			startActivity(tCheckIntent);
			break;
		case R.id.btn_logout:
			// Stores an empty client ID, which the other screens read from this same key for their
			// requests, then closes.
			preferences.saveValueByKey("clientID", "");
			finish();
			break;
		default:
			break;
		}
	}

	private class GetMyInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// With no network nothing is requested, and the empty result leads to the
			// network-error toast.
			return NetUtil.checkNet(PersonalCenterActivity.this) ? HttpHelper
					.getServerGetResult(params[0]) : "";
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				if (!result.equals("error")) {
					// A reply that is not JSON, or lacks a numeric balance, shows the server error.
					try {
						clientInfo = new ClientInfo();
						clientInfo = new Gson().fromJson(result, ClientInfo.class);
						DecimalFormat df = new DecimalFormat("0.00");
						// The balance comes as a string and is shown with two decimals, for
						// example "12.5" becomes "￥12.50".
						cashTxt.setText("￥"
								+ df.format(Double.parseDouble(clientInfo
										.getBalance()))
								+ getString(R.string.txt_yuan));
						ticketTxt.setText(clientInfo.getVouchersNum() + "张");
					} catch (RuntimeException e) {
						e.printStackTrace();
						showToast(R.string.error_server);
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
	 * Resolves the resource to its text before making the short toast.
	 */
	private void showToast(int id) {
		Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT)
				.show();
	}

}
