/*
 * Tests the app-update flow under Robolectric. StubServer is set to report version 1.01,
 * SplashActivity is launched, and the test waits for the prompt: an optional UpdateDialog for type
 * "0" or a forced MyCustomDialog for type "1". The test then confirms or declines. It checks the
 * notifications, the "newVersion" preference, the UpdateUtil.DOWNLOADING flag, the apk file and
 * the next activity started. setUp clears the UpdateUtil singleton, so each test gets a fresh
 * downloader.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;

import com.gc.daijia.components.MyCustomDialog;
import com.gc.daijia.components.UpdateDialog;
import com.gc.daijia.utils.UpdateUtil;
import com.gc.gclibrary.MyUrlClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import daijiastub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static final String NOTES = "1.新增预约\n2.修复已知问题";
	/**
	 * The apk path the download writes to. Tests check that it exists while the download runs and
	 * is gone once it ends, fails or is cancelled.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "DaijiaMarket/Daijia_Client.apk");

	@Before
	public void setUp() {
		// Resets StubServer's data, so a version set by one test does not leak into the next.
		TestSupport.server();
		// 每个测试是一次新的进程：下载器的单例从头来
		ReflectionHelpers.setStaticField(UpdateUtil.class, "instance", null);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** 服务器给出新版本后启动，等到更新对话框出现 */
	private static Dialog startWith(String type, final Class<? extends Dialog> dialog) {
		// "1.01" is reported as the newer version. The tests pair type "0" with UpdateDialog and
		// "1" with the non-cancelable MyCustomDialog.
		StubServer.setVersion("1.01", type, NOTES);
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both checks are needed: while background work runs, the latest dialog may be of
				// another class, or created but not yet showing.
				return dialog.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog shown = ShadowDialog.getLatestDialog();
		// txt_content must hold the release notes exactly, including the newline between the two
		// items.
		assertEquals(NOTES, ((TextView) shown.findViewById(R.id.txt_content)).getText().toString());
		// The flag is already set when the prompt appears, before any download has started.
		assertTrue(TestSupport.prefs().getBooleanValueByKey("newVersion"));
		return shown;
	}

	/**
	 * 等下载结束（交给安装前清掉新版本标记；通知不作准：定时器的最后一跳可能在取消之后再发一次）：
	 * 签名与本应用不同的安装包被删掉，不打开安装界面
	 */
	private void waitUntilDownloadEnds() {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !TestSupport.prefs().getBooleanValueByKey("newVersion");
			}
		});
		assertFalse(UpdateUtil.DOWNLOADING);
		assertFalse(apk.exists());
	}

	@Test
	public void optionalUpdateDownloadsAndTheUnsignedApkIsDeleted() {
		startWith("0", UpdateDialog.class).findViewById(R.id.btn_ok).performClick();
		// The first notification uses the progress_update layout, so the download began as soon as
		// OK was clicked.
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals(R.layout.progress_update, n.contentView.getLayoutId());
		waitUntilDownloadEnds();
		assertFalse(TestSupport.prefs().getBooleanValueByKey("newVersion"));
		// 闪屏照常往下走，之后再没有别的界面（安装界面）被打开
		TestSupport.nextStarted(GuideActivity.class);
		// A null result means nothing was started after GuideActivity, so no install screen
		// opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** 等下载任务走完：失败不再算正在下载，不留文件，新版本仍待下载 */
	private void waitUntilDownloadFails() {
		// Waits on the private static myTask rather than the preference, because a failed download
		// leaves "newVersion" set.
		TestSupport.waitUntil(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getStaticField(UpdateUtil.class, "myTask"))
				.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(UpdateUtil.DOWNLOADING);
		assertFalse(apk.exists());
		assertTrue(TestSupport.prefs().getBooleanValueByKey("newVersion"));
	}

	@Test
	public void aFailedOrEmptyDownloadEndsAndTheSameDownloaderStartsAgain() {
		MyUrlClient.getInstance();
		String url = ReflectionHelpers.getStaticField(MyUrlClient.class, "DOWNLOAD_URL");
		// 下载地址换到 API 下：不答复时为 404，答复空内容时长度为 0
		ReflectionHelpers.setStaticField(MyUrlClient.class, "DOWNLOAD_URL", url.replace("app/android/", "API/V10/"));
		try {
			startWith("0", UpdateDialog.class).findViewById(R.id.btn_ok).performClick();
			waitUntilDownloadFails();
			// 停下的同一个下载器再下一次
			StubServer.answer("Daijia_Client.apk", "");
			// startDownload is called directly on the same singleton. This shows a stopped
			// UpdateUtil can start again without clearing "instance".
			UpdateUtil.getInstance(RuntimeEnvironment.getApplication()).startDownload();
			waitUntilDownloadFails();
		} finally {
			// Restored in finally, so a failing assertion does not leave the changed URL for later
			// tests in the same JVM.
			ReflectionHelpers.setStaticField(MyUrlClient.class, "DOWNLOAD_URL", url);
		}
	}

	@Test
	public void skippingTheOptionalUpdateGoesOnWithoutDownload() {
		startWith("0", UpdateDialog.class).findViewById(R.id.btn_cancel).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so nextStarted below can still take it and check
				// its class.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		TestSupport.nextStarted(GuideActivity.class);
		// Declining must create no notification, so no download was started.
		assertEquals(0, notifications().size());
	}

	@Test
	public void forcedUpdateSendsHomeAndDownloads() {
		Dialog dialog = startWith("1", MyCustomDialog.class);
		// The forced prompt cannot be dismissed with back.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.btn_ok).performClick();
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Confirming a forced update starts the home screen, sending the app to the background
		// while the download goes on.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(1, notifications().size());
		waitUntilDownloadEnds();
	}

	@Test
	public void tappingTheNotificationLetsEmptyActivityStopTheDownload() throws Exception {
		startWith("0", UpdateDialog.class).findViewById(R.id.btn_ok).performClick();
		// Sending the notification's contentIntent acts as a tap on it, which must start
		// EmptyActivity.
		notifications().getAllNotifications().get(0).contentIntent.send();
		Intent tap = TestSupport.nextStarted(EmptyActivity.class);
		// 只 create：主循环不动，下载还在进行
		EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, tap).create().get();
		// Polls for at most 500 × 10 ms = 5 s until the apk appears, which shows the download is
		// writing while the main looper is held.
		for (int i = 0; i < 500 && !apk.exists(); i++) {
			Thread.sleep(10);
		}
		assertTrue(apk.exists());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// EmptyActivity's dialog asks whether to cancel the download.
		assertEquals(empty.getString(R.string.txt_canceldown),
				((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		// Confirming finishes EmptyActivity, removes the notification, clears DOWNLOADING and
		// deletes the partial apk.
		assertTrue(empty.isFinishing());
		assertEquals(0, notifications().size());
		assertFalse(UpdateUtil.DOWNLOADING);
		assertFalse(apk.exists());
		// 同一进程里再次启动：新的下载照常进行
		startWith("0", UpdateDialog.class).findViewById(R.id.btn_ok).performClick();
		// Exactly one notification again: the cancelled one is gone and the new download added its
		// own.
		assertEquals(1, notifications().size());
		waitUntilDownloadEnds();
	}
}
