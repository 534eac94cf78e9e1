/*
 * Checks WheelView scrolling on a 24-item hour adapter that starts at item 22. A cyclic wheel
 * wraps past the end, a non-cyclic one clamps at either end, and each scroll reports one finish to
 * the listener.
 */
package com.gc.daijia.components.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.gc.daijia.adapter.ArrayWheelAdapter;
import com.gc.daijia.adapter.OnWheelScrollListener;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/**
	 * Counts onScrollingFinished calls from the listener that hourWheel adds.
	 */
	private int finished;

	private WheelView hourWheel(boolean cyclic) {
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = String.valueOf(i);
		}
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setCyclic(cyclic);
		wheel.setAdapter(new ArrayWheelAdapter<String>(hours));
		wheel.setCurrentItem(22);
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				finished++;
			}
		});
		return wheel;
	}

	@Test
	public void cyclicWheelWrapsAround() {
		WheelView wheel = hourWheel(true);
		// Moving 3 items from 22 gives 25, which the cyclic wheel wraps to 25 − 24 = 1.
		wheel.scroll(3, 400);
		// Two seconds of main-looper time let the scroll animation and its finish callback
		// complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, wheel.getCurrentItem());
		assertEquals(1, finished);
	}

	@Test
	public void nonCyclicWheelStopsAtTheEnd() {
		WheelView wheel = hourWheel(false);
		wheel.scroll(3, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Without wrapping, 25 is clamped to the last index, 23.
		assertEquals(23, wheel.getCurrentItem());
		assertEquals(1, finished);
		wheel.scroll(-30, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// From 23, moving −30 would give −7, which is clamped to the first index, 0.
		assertEquals(0, wheel.getCurrentItem());
	}
}
