/*
 * Displays a detail web page in a WebView for the "hotelID" integer extra, which is 0 when absent,
 * and uses the company title when the "isCompany" extra is true. Each load, link click and back
 * step first checks the network. Without a connection the WebView is hidden and a placeholder
 * image is shown instead.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.NetUtil;
import com.gc.gclibrary.MyUrlClient;
import com.umeng.analytics.MobclickAgent;

public class WebDetailActivity extends Activity {
	
	private Button backBtn;
	private TextView titleTxt;
	private WebView webView;
	private ImageView nullImg;
	private boolean isCompany;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_detail);
		
		Intent intent = getIntent();
		// iid is sent as a string, together with the app version, to build the page URL.
		final int iid = intent.getIntExtra("hotelID", 0);
		isCompany = intent.getBooleanExtra("isCompany", false);
		
		titleTxt = (TextView) findViewById(R.id.txt_title);
		if (isCompany) {
			titleTxt.setText(R.string.title_company);
		}
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		nullImg = (ImageView) findViewById(R.id.img_null);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		if (NetUtil.checkNet(WebDetailActivity.this)) {
			showWebView(true);
			webView.loadUrl(MyUrlClient.getInstance().hotelDetail(iid+"", CommonUtil.getCurrentVersion(getApplicationContext())));
			// Installed so that link clicks go through MyWebViewClient rather than leaving this
			// WebView.
			webView.setWebViewClient(new MyWebViewClient());
		} else {
			showWebView(false);
		}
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
	 * true shows the WebView and hides the placeholder; false does the opposite.
	 */
	private void showWebView(boolean flag){
		if (flag) {
			webView.setVisibility(View.VISIBLE);
			nullImg.setVisibility(View.GONE);
		}else {
			webView.setVisibility(View.GONE);
			nullImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history while there is any; offline it shows the
		// placeholder and still consumes the key, so the activity stays open. Otherwise the normal
		// back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			if (NetUtil.checkNet(WebDetailActivity.this)) {
				showWebView(true);
				webView.goBack();
			} else {
				showWebView(false);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL itself keeps every link inside this WebView;
			// offline the link is dropped and the placeholder is shown.
			if (NetUtil.checkNet(WebDetailActivity.this)) {
				showWebView(true);
				view.loadUrl(url);
			} else{
				showWebView(false);
			}
			return true;
		}
	};
}
