/*
 * Checks that ShareActivity's share sheet sends the app's title, body and link to a WeChat chat or
 * WeChat Moments through a WeChat SDK request, and opens an SMS composer with an ACTION_SENDTO
 * intent. When WeChat is not installed or no activity handles SMS, it shows a toast and stays
 * open. The tests read the last WeChat request from WXAPIFactory.getLastReq() and compare it
 * before and after a tap to see whether anything was sent.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/** 主界面的分享按钮打开分享页，点分享面板上的一项 */
	private ShareActivity share(int item) {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)).setup().get();
		// The sheet is shown as a dialog while the activity is being set up, so it is already the
		// latest dialog here.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(item).performClick();
		return activity;
	}

	private void assertSent(int scene) {
		SendMessageToWX.Req req = WXAPIFactory.getLastReq();
		// The scene tells a chat share (WXSceneSession) apart from a Moments share
		// (WXSceneTimeline).
		assertEquals(scene, req.scene);
		assertEquals("代驾", req.message.title);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_body), req.message.description);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_url), req.message.mediaObject.webpageUrl);
	}

	@Test
	public void sharesToWechatChatMomentsAndSms() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering a package named com.tencent.mm is what makes the WeChat check pass.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

		assertTrue(share(R.id.txt_wechat).isFinishing());
		assertSent(SendMessageToWX.Req.WXSceneSession);
		share(R.id.txt_moments);
		assertSent(SendMessageToWX.Req.WXSceneTimeline);

		assertTrue(share(R.id.txt_sms).isFinishing());
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The recipient is left empty, and the message text travels in the sms_body extra.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_body), sms.getStringExtra("sms_body"));
	}

	@Test
	public void withoutWechatOrAnSmsAppNothingIsSent() {
		// No WeChat package is installed in this test, so the request must still be the same
		// object after the tap.
		SendMessageToWX.Req before = WXAPIFactory.getLastReq();
		ShareActivity activity = share(R.id.txt_moments);
		assertEquals(activity.getString(R.string.wechat_client_inavailable), ShadowToast.getTextOfLatestToast());
		assertSame(before, WXAPIFactory.getLastReq());
		assertFalse(activity.isFinishing());

		// 没有能发短信的应用（如平板）时同样只提示
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity = share(R.id.txt_sms);
		assertEquals(activity.getString(R.string.sms_client_inavailable), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
