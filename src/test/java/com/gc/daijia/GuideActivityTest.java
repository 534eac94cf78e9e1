/*
 * Runs the splash twice with the same preferences. The first run reaches the guide, whose dots
 * follow the pager and whose start button stores "lastVersion" and opens ClientMainActivity. The
 * second run goes straight to ClientMainActivity.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * Returns the drawable resource the i-th dot image was created from, which shows whether that
	 * dot marks the current page.
	 */
	private static int dot(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstRunGuideSavesTheVersionAndLaterRunsSkipIt() {
		SplashActivityTest.startAndWait();
		GuideActivity guide = TestSupport.launchNext(GuideActivity.class);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.layout_select);
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.dot_white, dot(dots, 0));
		// 翻到最后一页：圆点跟着走
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		// The current page's dot is white and the others are dark. After moving to index 2, dot 0
		// turns dark and dot 2 turns white.
		assertEquals(R.drawable.dot_dark, dot(dots, 0));
		assertEquals(R.drawable.dot_white, dot(dots, 2));
		guide.findViewById(R.id.btn_start).performClick();
		// The saved version is what the second splash run compares against.
		assertEquals("1.0.0", TestSupport.prefs().getStringValueByKey("lastVersion"));
		TestSupport.nextStarted(ClientMainActivity.class);
		assertTrue(guide.isFinishing());

		// The same preferences are still in place, so this run skips the guide.
		SplashActivityTest.startAndWait();
		TestSupport.nextStarted(ClientMainActivity.class);
	}
}
