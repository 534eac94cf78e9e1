// 替身：微信分享SDK的 SendMessageToWX（发消息到微信的请求）
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		public static final int WXSceneSession = 0;	// 发给好友
		public static final int WXSceneTimeline = 1;	// 发到朋友圈

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
