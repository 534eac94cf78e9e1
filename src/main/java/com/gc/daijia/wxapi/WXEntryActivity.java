package com.gc.daijia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.gc.daijia.constants.MyConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调入口, 也为分享界面建好并注册微信接口
 */
public class WXEntryActivity extends Activity {

	protected IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses can use api once super.onCreate returns. It is registered with the same app
		// ID it was created with.
		api = WXAPIFactory.createWXAPI(this, MyConstants.WX_APP_ID, false);
		api.registerApp(MyConstants.WX_APP_ID);
	}
}
