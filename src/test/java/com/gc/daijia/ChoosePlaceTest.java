/*
 * Exercises the place pickers for the city stored in prefs: keyword search and history in
 * SelectPositionActivity, a home address chosen through SelectHomeActivity, and a long-pressed map
 * point that SelectPointActivity geocodes. The "start" extra switches between start mode and
 * destination mode. Results come back as addr/latitude/longitude extras, or as selectPoint, and
 * are also written to the StartPosition or EndPosition singleton. History and home outlive an
 * activity instance, so several tests reopen a fresh screen to see what the first half stored.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.gc.daijia.pojo.EndPosition;
import com.gc.daijia.pojo.HistoryPositionInfo;
import com.gc.daijia.pojo.StartPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing places: search and history, the home address, a point on the map. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePlaceTest {

	@Before
	public void setUp() {
		// The city is stored before any screen is built; the search results asserted below are the
		// ones for this city.
		TestSupport.prefs().saveValueByKey("city", "青岛市");
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide, so the "none" location one test sets is cleared before
		// the next test runs.
		System.clearProperty("daijia.location");
	}

	/** The intent the start/destination field of the publish and reserve tabs sends. */
	private static Intent fieldIntent(Class<? extends Activity> cls, boolean start) {
		// start=true opens the picker for the start field, and false opens it for the destination;
		// the tests use both.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("start", start);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.edt_input)).setText(keyword);
		// Text changes are handled through the main looper, so idling here lets the search run
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchFillsListChoiceReturnsPlaceAndIsKeptInHistory() {
		SelectPositionActivity select = Robolectric.buildActivity(SelectPositionActivity.class,
				fieldIntent(SelectPositionActivity.class, false)).setup().get();
		type(select, "广场");
		ListView list = (ListView) select.findViewById(R.id.list_position);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		// populateItems lays out the rows; without it the list has no children and getChildAt(0)
		// returns null.
		shadowOf(list).populateItems();
		assertEquals("五四广场", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());

		shadowOf(list).performItemClick(0);
		assertTrue(select.isFinishing());
		// A chosen place comes back with result code 1, not RESULT_OK (-1), so callers must test
		// for 1.
		assertEquals(1, shadowOf(select).getResultCode());
		Intent data = shadowOf(select).getResultIntent();
		assertEquals("五四广场", data.getStringExtra("addr"));
		assertEquals("36.0614", data.getStringExtra("latitude"));
		assertEquals("120.3844", data.getStringExtra("longitude"));

		// 再次打开：历史目的地里有刚才的选择，未找到的关键字提示后仍显示历史
		select = Robolectric.buildActivity(SelectPositionActivity.class,
				fieldIntent(SelectPositionActivity.class, false)).setup().get();
		ListView history = (ListView) select.findViewById(R.id.list_history);
		// Reopened in destination mode, the tag shows the history_end label and the first history
		// item is the place just chosen, which shows that choices are recorded.
		assertEquals(getString(R.string.history_end), text(select, R.id.txt_tag));
		assertEquals("五四广场", ((HistoryPositionInfo) history.getAdapter().getItem(0)).getName());
		type(select, "不存在的地方");
		// For a keyword with no matches the screen shows a toast and keeps the history list
		// visible.
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, history.getVisibility());
		shadowOf(history).performItemClick(0);
		assertEquals("36.0614", shadowOf(select).getResultIntent().getStringExtra("latitude"));
	}

	@Test
	public void startChoiceIsKeptAsStartPositionWithoutHomeRow() {
		SelectPositionActivity select = Robolectric.buildActivity(SelectPositionActivity.class,
				fieldIntent(SelectPositionActivity.class, true)).setup().get();
		// The home row is hidden in start mode; only the destination picker offers it.
		assertEquals(View.GONE, select.findViewById(R.id.layout_home).getVisibility());
		type(select, "火车站");
		shadowOf((ListView) select.findViewById(R.id.list_position)).performItemClick(0);
		assertEquals("青岛火车站", StartPosition.getInstance().getStart());
		assertEquals("36.0646", StartPosition.getInstance().getLatitude());
	}

	@Test
	public void homeSetFromDestinationScreenIsSavedAndOffered() {
		SelectPositionActivity select = Robolectric.buildActivity(SelectPositionActivity.class,
				fieldIntent(SelectPositionActivity.class, false)).setup().get();
		select.findViewById(R.id.btn_set).performClick();
		// The intent started by the set button is reused as the request below, so receiveResult
		// can match it to the pending request.
		Intent request = TestSupport.nextStarted(SelectHomeActivity.class);
		SelectHomeActivity home = Robolectric.buildActivity(SelectHomeActivity.class, request).setup().get();
		type(home, "五四");
		shadowOf((ListView) home.findViewById(R.id.list_position)).performItemClick(0);
		assertEquals("五四广场", TestSupport.prefs().getStringValueByKey("homeName"));
		assertEquals("青岛市市南区东海西路35号", TestSupport.prefs().getStringValueByKey("homeAddr"));

		// Passes home's result code and data back to select, which stands in for returning from
		// the home screen.
		shadowOf(select).receiveResult(request, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
		// The home row shows the saved name with a "(家)" suffix, while the returned addr below has
		// no suffix.
		assertEquals("五四广场(家)", text(select, R.id.txt_name));
		assertEquals("青岛市市南区东海西路35号", text(select, R.id.txt_addr));

		// 已有家的地址：点家那一行即选它为目的地
		select = Robolectric.buildActivity(SelectPositionActivity.class,
				fieldIntent(SelectPositionActivity.class, false)).setup().get();
		// With a home saved, tapping its row returns it at once with result code 1.
		select.findViewById(R.id.layout_home).performClick();
		assertEquals(1, shadowOf(select).getResultCode());
		assertEquals("五四广场", shadowOf(select).getResultIntent().getStringExtra("addr"));
	}

	@Test
	public void longPressOnMapReturnsTheGeocodedPoint() {
		System.setProperty("daijia.location", "none"); // 定位失败：地图不移到无效坐标
		SelectPointActivity point = Robolectric.buildActivity(SelectPointActivity.class,
				fieldIntent(SelectPointActivity.class, false)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		BaiduMap map = ((MapView) point.findViewById(R.id.bmapview)).getMap();
		// No location data has been set, so the map has not moved to invalid coordinates.
		assertNull(map.getMyLocationData());
		map.longPress(new LatLng(36.0616, 120.3846));
		// The searching toast appears before geocoding finishes; the result arrives only after the
		// next idle.
		assertEquals(getString(R.string.searching), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.getShownInfoWindow() != null);
		assertEquals("市南区东海西路35号", text(point, R.id.txt_location));

		map.clickInfoWindow();
		assertTrue(point.isFinishing());
		// The point picker returns RESULT_CANCELED (0) even with a data intent, so callers read
		// the extras regardless of the code.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(point).getResultCode());
		Intent data = shadowOf(point).getResultIntent();
		assertEquals("市南区东海西路35号", data.getStringExtra("selectPoint"));
		// Coordinates travel as strings, so they are parsed and compared within 1e-5 rather than
		// as text.
		assertEquals(36.0616, Double.parseDouble(data.getStringExtra("latitude")), 1e-5);
		assertEquals(120.3846, Double.parseDouble(data.getStringExtra("longitude")), 1e-5);
		assertEquals("市南区东海西路35号", EndPosition.getInstance().getEnd());
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
