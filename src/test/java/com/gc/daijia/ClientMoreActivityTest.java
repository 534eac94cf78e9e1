/*
 * Tests the "more" tab, reached by building the main screen, clicking its tab and taking the
 * hosted ClientMoreActivity from the group. It covers the entries that open help pages, the
 * website, feedback and a QR dialog, then the version check: up to date, an optional update, a
 * forced update, replies without a version, and repeated downloads. It also covers logout.
 * StubServer.setVersion and answer change what the stub returns, so each test calls them before
 * clicking, and the "newVersion" pref records whether an update is pending.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.gc.daijia.components.MyCustomDialog;
import com.gc.daijia.components.TwoDCodeDialog;
import com.gc.daijia.components.UpdateDialog;
import com.gc.gclibrary.MyUrlClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import daijiastub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClientMoreActivityTest {

	private ActivityController<ClientMainActivity> main;
	private ClientMoreActivity more;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("clientID", "10001");
		main = Robolectric.buildActivity(ClientMainActivity.class).setup();
		main.get().findViewById(R.id.rdb_more).performClick();
		more = (ClientMoreActivity) main.get().getLocalActivityManager().getCurrentActivity();
		// Clears the activities started while main was set up, so later lookups see only what this
		// test's clicks launch.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private void assertPage(int id, String page, int title) {
		more.findViewById(id).performClick();
		// launchNext builds the detail activity that the click started, so its web view and title
		// can be inspected.
		MoreDetailActivity detail = TestSupport.launchNext(MoreDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.webview);
		// The page is chosen by the id query parameter of the Single.aspx URL: "2" for contact and
		// "3" for the disclaimer.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("Single.aspx?id=" + page));
		assertEquals(detail.getString(title), ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
	}

	/** 点版本更新，等到“最新版”的提示（dialog 为 null）或该类对话框出现 */
	private Dialog checkVersion(final Class<? extends Dialog> dialog) {
		more.findViewById(R.id.txt_update).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog shown = ShadowDialog.getLatestDialog();
				// With a null dialog argument the wait ends on the "up to date" toast; otherwise
				// it ends when the latest dialog is of the wanted class and showing, since an
				// earlier dialog may still be the latest one.
				return dialog == null ? "当前为最新版".equals(ShadowToast.getTextOfLatestToast())
						: dialog.isInstance(shown) && shown.isShowing();
			}
		});
		// In the toast case this returns whichever dialog happens to be latest, not one that was
		// waited for.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void entriesOpenTheirScreens() {
		assertPage(R.id.txt_contact, "2", R.string.txt_contactus);
		assertPage(R.id.txt_disclaimer, "3", R.string.txt_disclaimer);
		more.findViewById(R.id.txt_offical).performClick();
		Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(MyUrlClient.getInstance().officalWebsite(), site.getDataString());
		more.findViewById(R.id.txt_feedback).performClick();
		TestSupport.nextStarted(FeedbackActivity.class);
		more.findViewById(R.id.txt_clean).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr instanceof TwoDCodeDialog && qr.isShowing());

		checkVersion(null);
		// When the app is already the newest version, newVersion stays false.
		assertFalse(TestSupport.prefs().getBooleanValueByKey("newVersion"));

		Button logout = (Button) more.findViewById(R.id.btn_logout);
		assertEquals(more.getString(R.string.txt_logout), logout.getText().toString());
		logout.performClick();
		assertEquals("", TestSupport.prefs().getStringValueByKey("clientID"));
		TestSupport.nextStarted(BindingPhoneActivity.class);
		// 回到更多页
		main.pause().resume();
		assertEquals(more.getString(R.string.logout_btn_bind), logout.getText().toString());
	}

	@Test
	public void newerVersionIsOfferedAndAForcedOneCannotBeDismissed() {
		// With flag "0" the test expects the optional UpdateDialog; with "1", below, it expects a
		// MyCustomDialog that cannot be cancelled.
		StubServer.setVersion("1.10", "0", "1.新增二维码");
		Dialog update = checkVersion(UpdateDialog.class);
		assertEquals("1.新增二维码", ((TextView) update.findViewById(R.id.txt_content)).getText().toString());
		assertTrue(TestSupport.prefs().getBooleanValueByKey("newVersion"));
		update.findViewById(R.id.btn_cancel).performClick();
		assertFalse(update.isShowing());

		// Resets the flag that the first check set to true, so the forced check starts from the
		// same state.
		TestSupport.prefs().saveValueByKey("newVersion", false);
		StubServer.setVersion("2.00", "1", "2.旧版停用");
		Dialog forced = checkVersion(MyCustomDialog.class);
		assertEquals("2.旧版停用", ((TextView) forced.findViewById(R.id.txt_content)).getText().toString());
		assertFalse(shadowOf(forced).isCancelable());
	}

	@Test
	public void aReplyWithoutVersionClosesTheProgress() {
		// Both a "false" body and an empty body must close the progress dialog that the click
		// opened.
		for (String body : new String[] { "false", "" }) {
			StubServer.answer("VersionGet.ashx", body);
			more.findViewById(R.id.txt_update).performClick();
			final Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			TestSupport.waitUntil(() -> !progress.isShowing());
		}
	}

	@Test
	public void aSecondDownloadRunsAfterTheFirstHasEnded() {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		StubServer.setVersion("1.10", "0", "1.新增二维码");
		for (int i = 0; i < 2; i++) {
			checkVersion(UpdateDialog.class).findViewById(R.id.btn_ok).performClick();
			// Still one notification on the second pass, so a new download starts only after the
			// earlier one has ended.
			assertEquals(1, notifications.size());
			// 签名不同的安装包被删掉，下载结束
			TestSupport.waitUntil(() -> !TestSupport.prefs().getBooleanValueByKey("newVersion"));
		}
	}
}
