package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gc.daijia.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import daijiastub.StubServer;

/**
 * What the job tests share: the stand-in server, waiting for the app's background work, and
 * following the intents the app sends.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in server once and puts its data back to the seed. */
	public static void server() {
		// Reset runs on every call, so data changed by an earlier test never carries into the next
		// one.
		StubServer.ensureStarted();
		StubServer.reset();
	}

	public static SharedPreferencesUtil prefs() {
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (background threads run for real). */
	public static void waitUntil(Callable<Boolean> condition) {
		// Fifteen-second budget; at 20 ms per round that is roughly 750 checks before failing.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				// Idle first, so main-looper callbacks posted by background threads run before the
				// condition is read.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// A condition that throws fails the test at once rather than being retried.
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}

	/** The next activity the app started, which must be of the given class. */
	public static Intent nextStarted(Class<? extends Activity> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the next activity the app asked for, as the system would. */
	public static <T extends Activity> T launchNext(Class<T> expected) {
		// setup() runs the whole start-up sequence with the intent the app built, so its extras
		// arrive unchanged.
		return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
	}
}
