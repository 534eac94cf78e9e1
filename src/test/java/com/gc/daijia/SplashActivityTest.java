/*
 * Covers SplashActivity's launch flow. It checks the app version with the server, then opens
 * GuideActivity and clears clientID after an upgrade, or opens ClientMainActivity otherwise.
 * Without a network it toasts error_net and moves on after a delay, leaving clientID in place.
 * startAndWait polls until the splash finishes, which happens once the version reply has been
 * handled and the next screen has been started.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import daijiastub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** 从桌面启动，等到闪屏离开（服务器答了版本） */
	static SplashActivity startAndWait() {
		// An ACTION_MAIN intent starts the splash as a launcher would.
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN))
				.setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		return splash;
	}

	@Test
	public void afterAnUpgradeTheGuideShowsAndTheClientIsCleared() {
		// A stored lastVersion older than the app's version marks this start as the first one
		// after an upgrade.
		TestSupport.prefs().saveValueByKey("lastVersion", "0.9.0");
		TestSupport.prefs().saveValueByKey("clientID", "c1");
		startAndWait();
		TestSupport.nextStarted(GuideActivity.class);
		// After an upgrade, the stored client is cleared to an empty string.
		assertEquals("", TestSupport.prefs().getStringValueByKey("clientID"));
		// 服务器的 1.00 与本机 1.0.0 相同：没有新版本
		assertFalse(TestSupport.prefs().getBooleanValueByKey("newVersion"));
	}

	@Test
	public void anEmptyVersionReplyGoesOn() {
		TestSupport.prefs().saveValueByKey("lastVersion", "1.0.0");
		// 版本检查的回复为空
		StubServer.answer("VersionGet.ashx", "");
		startAndWait();
		// An empty reply does not stop the launch; the splash goes on to the main screen.
		TestSupport.nextStarted(ClientMainActivity.class);
	}

	@Test
	public void withoutNetworkItGoesOnAfterTheDelay() {
		TestSupport.prefs().saveValueByKey("lastVersion", "1.0.0");
		TestSupport.prefs().saveValueByKey("clientID", "c1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_net), ShadowToast.getTextOfLatestToast());
		// Nothing starts at once; the next screen waits for a delay on the main looper.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Advancing the main looper's clock by 2 s runs the delayed start without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.nextStarted(ClientMainActivity.class);
		// lastVersion matches, so no upgrade is detected and the client is kept.
		assertEquals("c1", TestSupport.prefs().getStringValueByKey("clientID"));
	}
}
