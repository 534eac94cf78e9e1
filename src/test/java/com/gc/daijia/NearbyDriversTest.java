/*
 * Tests the nearby screen, whose map and list tabs run as local activities inside
 * ClientNearbyActivity. start() builds the host and returns the current tab, the map, and list()
 * clicks the right-hand radio button to switch to the list tab. The system property
 * "daijia.location" sets the position fix the tests use; "none" makes locating fail, and tearDown
 * clears it. The tests cover markers and bubbles, setting the start point by long press, a failed
 * locate, a destroyed map getting no more fixes, list refresh from a new position, and a city too
 * far away to find anything.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.gc.daijia.components.view.XListView;
import com.gc.daijia.pojo.NearbyDriverInfo;
import com.gc.daijia.pojo.StartPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** 附近的代驾：地图页与列表页（都在 ClientNearbyActivity 的标签里） */
@RunWith(RobolectricTestRunner.class)
public class NearbyDriversTest {

	/**
	 * Kept so list() can switch tabs on the same host.
	 */
	private ClientNearbyActivity host;

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private Activity start() {
		host = Robolectric.buildActivity(ClientNearbyActivity.class, new Intent()).setup().get();
		return host.getLocalActivityManager().getCurrentActivity();
	}

	private Activity list() {
		host.findViewById(R.id.rdb_right).performClick();
		return host.getLocalActivityManager().getCurrentActivity();
	}

	@After
	public void tearDown() {
		// System properties outlive a test in the same JVM, so a leftover location would change
		// the next test.
		System.clearProperty("daijia.location");
	}

	/**
	 * Markers are counted by title. Untitled markers, such as the long-press start pin, are never
	 * counted because equals(null) is false.
	 */
	private static int count(List<Marker> markers, String title) {
		int n = 0;
		for (Marker m : markers) {
			n += title.equals(m.getTitle()) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Reads the driver passed to the detail page that the last click started.
	 */
	private static NearbyDriverInfo opened() {
		return (NearbyDriverInfo) TestSupport.nextStarted(DriverDetailActivity.class)
				.getSerializableExtra("driverInfo");
	}

	@Test
	public void mapLocatesShowsMarkersBubbleOpensDetailLongPressSetsStart() {
		final MapView mapView = (MapView) start().findViewById(R.id.bmapView);
		final BaiduMap map = mapView.getMap();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !map.getMarkers().isEmpty();
			}
		});
		// Without the property the fix is 36.0671, 120.3826, and the map centres on it.
		assertEquals(36.0671, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(120.3826, map.getMyLocationData().longitude, 1e-6);
		assertEquals("市南区香港中路11号", StartPosition.getInstance().getStart());
		// 10 公里内：青岛的 10 位司机、3 家公司（黄岛、济南的太远）
		assertEquals(10, count(map.getMarkers(), "driver"));
		assertEquals(3, count(map.getMarkers(), "company"));

		map.clickMarker(map.getMarkers().get(3)); // 公司在前，随后是最近的司机
		assertEquals("张建国", ((TextView) mapView.findViewById(R.id.txt_name)).getText().toString());
		map.clickInfoWindow();
		// The driver bubble opened detail for driver 1, the same one shown in the bubble.
		assertEquals(1, opened().getId());
		map.clickMarker(map.getMarkers().get(0));
		map.clickInfoWindow();
		TestSupport.nextStarted(CompanyDetailActivity.class);

		// A long press looks up the address of the pressed point and stores it with the
		// coordinates in StartPosition.
		map.longPress(new LatLng(36.0600, 120.3840));
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "市南区东海西路35号".equals(StartPosition.getInstance().getStart());
			}
		});
		// The stored latitude text parses back to 36.06 and the longitude to 120.384.
		assertEquals(36.06, Double.parseDouble(StartPosition.getInstance().getLatitude()), 1e-5);
		assertEquals(120.384, Double.parseDouble(StartPosition.getInstance().getLongitude()), 1e-5);
		assertEquals("市南区东海西路35号", ((TextView) mapView.findViewById(R.id.txt_location)).getText().toString());
	}

	@Test
	public void theLongPressedStartPinsBubbleOpensNothing() {
		final BaiduMap map = ((MapView) start().findViewById(R.id.bmapView)).getMap();
		// 先等首次定位的标注，长按不与之相争
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !map.getMarkers().isEmpty();
			}
		});
		map.longPress(new LatLng(36.0600, 120.3840));
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both parts must hold: driver markers have been redrawn and the first marker is
				// the untitled start pin.
				return count(map.getMarkers(), "driver") > 0 && map.getMarkers().get(0).getTitle() == null;
			}
		});
		// Clears the starts left by earlier steps, so the null check below sees only what this
		// click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		map.clickMarker(map.getMarkers().get(0)); // 起点标注：没有标题
		map.clickInfoWindow();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aFailedLocateTimesOutAndALongPressStillSetsTheStart() {
		System.setProperty("daijia.location", "none"); // 无权限、无信号：定位失败
		MapView mapView = (MapView) start().findViewById(R.id.bmapView);
		// Advances the main looper 11 seconds, long enough for the locate timeout to fire and show
		// its toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("定位失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// A failed locate sets no location data on the map.
		assertNull(mapView.getMap().getMyLocationData());
		mapView.getMap().longPress(new LatLng(36.0600, 120.3840));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press still sets the start address with no position fix.
		assertEquals("市南区东海西路35号", ((TextView) mapView.findViewById(R.id.txt_location)).getText().toString());
	}

	@Test
	public void aClosedMapGetsNoMoreFixes() {
		ActivityController<ClientNearbyActivity> first = Robolectric.buildActivity(ClientNearbyActivity.class, new Intent()).setup();
		final BaiduMap old = ((MapView) first.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.bmapView)).getMap();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !old.getMarkers().isEmpty();
			}
		});
		// The first host is destroyed before the location changes, so only the new map may receive
		// the new fix.
		first.pause().stop().destroy();
		// 再次打开时已在四方：只有新开的地图随之定位
		System.setProperty("daijia.location", "36.1049,120.3826");
		final BaiduMap map = ((MapView) start().findViewById(R.id.bmapView)).getMap();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !map.getMarkers().isEmpty();
			}
		});
		assertEquals(36.1049, map.getMyLocationData().latitude, 1e-6);
		// The destroyed map keeps its first fix.
		assertEquals(36.0671, old.getMyLocationData().latitude, 1e-6);
	}

	@Test
	public void listShowsRowsRefreshesByPullAndOpensDetail() {
		// 手指操作的手机处于触摸模式：否则列表选中第 1 项、头部不在首位，下拉拉不出头部
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		start();
		final XListView list = (XListView) list().findViewById(R.id.listView);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 7; // 头 + 最多 5 行 + 底
			}
		});
		assertEquals("张建国", name(list.getAdapter()));

		// 换到四方（9 号司机所在）后下拉：重新定位，列表从新位置排起
		System.setProperty("daijia.location", "36.1049,120.3826");
		// The drag is scaled by density to 200 dp, so it pulls out the header at any screen
		// density.
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100 + 200 * density, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100 + 200 * density, 0));
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "周涛".equals(name(list.getAdapter()));
			}
		});

		// Position 1 is the first row after the header, now driver 9.
		list.performItemClick(null, 1, 1);
		assertEquals(9, opened().getId());
	}

	@Test
	public void farFromTheCityTheMapFindsNothingAndTheListIsEmpty() {
		System.setProperty("daijia.location", "36.6512,117.1201"); // 济南
		start();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		final View empty = list().findViewById(R.id.layout_null);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Name on the first data row; a null parent is passed because the view is only read, not
	 * attached.
	 */
	private static String name(ListAdapter adapter) {
		return ((TextView) adapter.getView(1, null, null).findViewById(R.id.txt_name)).getText().toString();
	}
}
