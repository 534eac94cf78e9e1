// 替身：微信分享SDK的 IWXAPI（与微信通信的接口）
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
