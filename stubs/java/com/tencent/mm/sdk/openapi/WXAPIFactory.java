// 替身：微信分享SDK的 WXAPIFactory。建出的 IWXAPI 注册总是成功；sendReq 写日志、记下这次请求并报告已发送
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	private static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				Log.i(TAG, "registerApp " + appId);
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i(TAG, "sendReq scene=" + req.scene + " transaction=" + req.transaction
						+ " title=" + (req.message == null ? null : req.message.title));
				synchronized (WXAPIFactory.class) {
					lastReq = req;
				}
				return true;
			}
		};
	}

	/** 最近一次发出的请求（还没有发过时为 null） */
	public static synchronized SendMessageToWX.Req getLastReq() {
		return lastReq;
	}
}
