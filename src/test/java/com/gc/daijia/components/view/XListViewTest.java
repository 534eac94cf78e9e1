/*
 * Drives XListView with synthetic touch events on a 480×800 layout of three rows, and counts
 * onRefresh and onLoadMore calls. Pulling down far enough refreshes. Pulling up or clicking the
 * footer loads more only while loading is enabled. stopRefresh and stopLoadMore let the next call
 * fire.
 */
package com.gc.daijia.components.view;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		list = new XListView(RuntimeEnvironment.getApplication(), null);
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		// Measuring and laying out gives the list real bounds for the touch events sent by drag.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** 手指从 fromY 拖到 toY 后松开 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// All events use x = 100. The two moves split the distance in half, so the list sees a
		// gradual drag ending at toY.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullingPastTheHeaderRefreshes() {
		// 60 dp in pixels, the header height this test relies on; at density 1 that is 60 px.
		int header = (int) (60 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
		// 没拉过头部高度：不刷新
		drag(100, 100 + header);
		assertEquals(0, refreshes);
		// Three header heights, e.g. 180 px at density 1, pulls far enough to trigger a refresh.
		drag(100, 100 + header * 3);
		assertEquals(1, refreshes);
		list.stopRefresh();
		// A second refresh fires only after stopRefresh has ended the first.
		drag(100, 100 + header * 3);
		assertEquals(2, refreshes);
	}

	@Test
	public void loadMoreOnlyWhenEnabled() {
		list.setPullLoadEnable(false);
		// With loading disabled, neither a footer click nor a drag up from 500 to 200 may call
		// onLoadMore.
		list.mFooterView.performClick();
		drag(500, 200);
		assertEquals(0, loads);

		list.setPullLoadEnable(true);
		drag(500, 200);
		assertEquals(1, loads);
		list.stopLoadMore();
		// After stopLoadMore, a footer click loads again, making 2. The upward drags never
		// triggered a refresh.
		list.mFooterView.performClick();
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}
}
