/*
 * Shows one of four web pages inside a WebView, chosen by the "index" intent extra. openWebsite
 * matches the index to a URL from MyUrlClient and a title string. Three of the pages use
 * detailWebsite with a page number (1, 2 or 3) and the app's current version. The first load, each
 * link followed through MyWebViewClient, and each back step inside the page all check the network
 * first; when offline, the WebView is hidden and the placeholder image nullImg is shown.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.daijia.constants.MyConstants;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.NetUtil;
import com.gc.gclibrary.MyUrlClient;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class MoreDetailActivity extends Activity {
	private TextView titleTxt;
	private Button backBtn;
	private ImageView nullImg;
	private WebView webView;
	/**
	 * Page selector taken from the intent; openWebsite receives it as a parameter.
	 */
	private int index;
	private String url;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_detail);

		initViews();

		// Without an "index" extra, the official website is opened.
		index = getIntent().getIntExtra("index", MyConstants.OPEN_OFFICAL_WEBSITE);

		openWebsite(index);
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
		nullImg = (ImageView) findViewById(R.id.img_null);
		// 标题
		titleTxt = (TextView) findViewById(R.id.txt_title);

		// 返回按钮
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
	}

	/**
	 * 加载网页
	 */
	private void openWebsite(int index) {
		// An index that matches no case leaves url and title unset.
		switch (index) {
		case MyConstants.OPEN_OFFICAL_WEBSITE:
			url = MyUrlClient.getInstance().officalWebsite();
			title = getResources().getString(R.string.txt_offical);
			break;
		case MyConstants.OPEN_ABOUT_WEBSITE:
			url = MyUrlClient.getInstance().detailWebsite(
					1,
					CommonUtil
							.getCurrentVersion(MoreDetailActivity.this
									.getApplicationContext()));
			title = getResources().getString(R.string.txt_aboutus);
			break;
		case MyConstants.OPEN_COMMUNICATE_WEBSITE:
			url = MyUrlClient.getInstance().detailWebsite(
					2,
					CommonUtil
							.getCurrentVersion(MoreDetailActivity.this
									.getApplicationContext()));
			title = getResources().getString(R.string.txt_contactus);
			break;
		case MyConstants.OPEN_DISCLAIMER_WEBSITE:
			url = MyUrlClient.getInstance().detailWebsite(
					3,
					CommonUtil
							.getCurrentVersion(MoreDetailActivity.this
									.getApplicationContext()));
			title = getResources().getString(R.string.txt_disclaimer);
			break;
		}

		titleTxt.setText(title);

		// JavaScript is switched on before the first loadUrl so the page's scripts run from the
		// start.
		webView.getSettings().setJavaScriptEnabled(true);

		if (NetUtil.checkNet(MoreDetailActivity.this)) {
			showWebView(true);
			webView.loadUrl(url);

			// From here on, link clicks inside the page go through MyWebViewClient, which applies
			// the same network check.
			webView.setWebViewClient(new MyWebViewClient());
		} else {
			showWebView(false);
		}
	}

	private void showWebView(boolean show) {
		if (show) {
			webView.setVisibility(View.VISIBLE);
			nullImg.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			nullImg.setVisibility(View.VISIBLE);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (NetUtil.checkNet(MoreDetailActivity.this)) {
				showWebView(true);
				view.loadUrl(url);
			} else {
				showWebView(false);
			}
			// Returning true stops the WebView from loading the link itself. The link was either
			// loaded above through view.loadUrl or dropped while offline, with the placeholder
			// shown.
			return true;
		}
	}

	// 处理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the page has back history, the back key steps back inside the WebView and is
		// consumed, even when offline, in which case only the placeholder is shown. With no
		// history, the default handling closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (NetUtil.checkNet(MoreDetailActivity.this)) {
				showWebView(true);
				webView.goBack();
			} else {
				showWebView(false);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
