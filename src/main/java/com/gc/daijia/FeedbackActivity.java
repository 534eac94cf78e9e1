/*
 * Lets a user write feedback of up to 200 characters and post it to the server. A TextWatcher on
 * the text box trims any input past 200 characters. For shorter text it stores the length in
 * `words` and sends an empty message to `handler`, which writes that count into wordsTxt.
 * Submitting needs a non-empty "clientID" preference; without one, BindingPhoneActivity is started
 * instead. UpdateFeedbackTask shows the progress dialog and posts the form from getContent off the
 * main thread, then turns the reply into a toast; only the reply "1" clears the box and closes the
 * screen.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends Activity {
	private Button backBtn, feedbackBtn;
	private EditText contentEdt;
	private TextView wordsTxt;
	private String content;
	/**
	 * Last accepted text length, written by the watcher and read by `handler`; the message itself
	 * carries nothing.
	 */
	private int words;
	private SharedPreferencesUtil preferences;
	private CustomProgressDialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			wordsTxt.setText(String.valueOf(words));
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);

		preferences = new SharedPreferencesUtil(this);
		words = 0;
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
	 * 初始化控件
	 */
	private void initViews() {
		// 字数
		wordsTxt = (TextView) findViewById(R.id.txt_words);
		wordsTxt.setText("0");
		// 返回按钮
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contentEdt = (EditText) findViewById(R.id.edt_content);
		contentEdt.addTextChangedListener(new TextWatcher() {
			// Set in onTextChanged, which runs before afterTextChanged for the same edit, so it
			// already holds the new text when the length check reads it.
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				selectionStart = contentEdt.getSelectionStart();
				selectionEnd = contentEdt.getSelectionEnd();
				// Past 200 characters, the text from just before the cursor up to the selection
				// end is removed. For example, typing a 201st character with the cursor at 201
				// gives delete(200, 201), which drops that character. The edit runs the watcher
				// again on the shorter text, so the else branch then refreshes the count.
				if (temp.length() > 200) {
					s.delete(selectionStart - 1, selectionEnd);
					// Keeps the cursor position so it can be put back after setText replaces the
					// content.
					int tempSelection = selectionStart;
					contentEdt.setText(s);
					contentEdt.setSelection(tempSelection);
				} else {
					words = temp.length();
					handler.sendEmptyMessage(0);
				}
			}
		});

		// 反馈按钮
		feedbackBtn = (Button) findViewById(R.id.btn_feedback);
		feedbackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 有clientID
				if (!TextUtils.isEmpty(preferences
						.getStringValueByKey("clientID"))) {
					// 得到信息
					content = contentEdt.getText().toString().trim();
					// The text is trimmed first, so input made only of spaces also counts as
					// empty.
					if (content.equals("")) {
						showToast(R.string.empty_content);
						contentEdt.requestFocus();
					} else {
						// The upload URL goes in as params[0] of doInBackground.
						new UpdateFeedbackTask().execute(MyUrlClient
								.getInstance().uploadFeedback());
					}
					// 没有clientID
				} else {
					startActivity(new Intent(FeedbackActivity.this,
							BindingPhoneActivity.class));
				}
			}
		});

		dialog = CustomProgressDialog.createDialog(this);
	}

	/**
	 * Builds the POST form. Both "name" and "tel" take the stored "userName" value, and "content"
	 * is read and trimmed again here, so it matches the text that passed the empty check.
	 */
	private Map<String, String> getContent() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("name", preferences.getStringValueByKey("userName"));
		values.put("tel", preferences.getStringValueByKey("userName"));
		values.put("content", contentEdt.getText().toString().trim());
		values.put("key", MyUrlClient.getInstance().getCodeStr());
		return values;
	}

	public void showToast(int stringID) {
		Toast.makeText(this, getResources().getString(stringID),
				Toast.LENGTH_SHORT).show();
	}

	// 提交反馈
	private class UpdateFeedbackTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when NetUtil reports no network, and onPostExecute then shows the
			// network-error toast.
			String result = "";
			// 检查网络是否可用
			if (NetUtil.checkNet(FeedbackActivity.this)) {
				result = HttpHelper.getServerPostResult(params[0], getContent());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				try {
					// The reply must parse as an integer, so "1" succeeds, "0" shows the failure
					// toast, and "2" shows the server error. A reply such as "ok" or " 1" throws
					// NumberFormatException and also shows the server error.
					if (Integer.parseInt(result) == 1) {
						showToast(R.string.fdb_succeed);
						contentEdt.setText("");
						finish();
					} else if (Integer.parseInt(result) == 0) {
						showToast(R.string.fdb_failed);
					} else {
						showToast(R.string.error_server);
					}
				} catch (NumberFormatException e) {
					showToast(R.string.error_server);
				}
			} else {
				showToast(R.string.error_net);
			}

			super.onPostExecute(result);
		}

	}
}
