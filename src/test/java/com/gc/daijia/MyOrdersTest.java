/*
 * Tests the orders list opened without extras, as the side menu opens it, together with the order
 * detail and reservation-cancel screens it leads to. openOrders stores the activity in the orders
 * field and waits for either the first page or the empty layout. open clicks a row and launches
 * the activity that click started. reserve posts a new reservation straight to the server before a
 * list is opened. The tests use pages opened earlier than a successful change to check that the
 * server refuses the second comment or cancel.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gc.daijia.components.view.XListView;
import com.gc.daijia.utils.HttpHelper;
import com.gc.gclibrary.MyUrlClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import daijiastub.StubServer;

/** 我的订单（侧边菜单打开）、订单详情、取消预约 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	/**
	 * Set by openOrders so tests can reach the activity's other views, such as the empty layout.
	 */
	private OrderResultActivity orders;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("clientID", "10001");
	}

	/** 侧边菜单的“我的订单”：不带参数打开，等第一页到来 */
	private XListView openOrders() {
		orders = Robolectric.buildActivity(OrderResultActivity.class, new Intent()).setup().get();
		XListView list = (XListView) orders.findViewById(R.id.listView);
		View none = orders.findViewById(R.id.layout_null);
		// A client without orders never gets an adapter, so the empty layout becoming visible also
		// ends the wait.
		TestSupport.waitUntil(() -> list.getAdapter() != null || none.getVisibility() == View.VISIBLE);
		return list;
	}

	/** 点第 row 行（表头占第 0 项），打开它要去的界面 */
	private <T extends Activity> T open(XListView list, int row, Class<T> cls) {
		// Clicks with a null view; only the position decides the target screen.
		list.performItemClick(null, row, 0);
		return TestSupport.launchNext(cls);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String row(XListView list, int row, int id) {
		return text(list.getAdapter().getView(row, null, list), id);
	}

	private static void waitToast(int id) {
		String s = RuntimeEnvironment.getApplication().getString(id);
		TestSupport.waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 经服务器预约一单，minutes 分钟后开始 */
	private static void reserve(int minutes) {
		// The offset is computed in long. For example, 24 * 60 minutes adds 86,400,000 ms.
		String at = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
		Map<String, String> p = Map.of("XPoint", "36.0601", "YPoint", "120.3201", "Originating", "栈桥", "Purpose", "五四广场",
				"ClientID", "10001", "Price", "30", "Appointment", at);
		// The reply must contain the quoted code "001", which this test takes as success.
		assertTrue(HttpHelper.getServerPostResult(MyUrlClient.getInstance().publishAppointMent(), p).contains("\"001\""));
	}

	@Test
	public void listsOrdersAndOpensDetailOrCancelByDriver() throws Exception {
		XListView list = openOrders();
		// Four orders plus header and footer.
		assertEquals(4 + 2, list.getAdapter().getCount());
		assertEquals("YY202611150001", row(list, 1, R.id.txt_no));
		assertEquals("2026-11-15 12:00", row(list, 1, R.id.txt_time));
		assertEquals("已完成", row(list, 1, R.id.txt_state));
		assertEquals("已失效", row(list, 2, R.id.txt_state));
		// 刷新时间是此刻（时:分）
		Date shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(list, R.id.xlistview_header_time));
		assertTrue(Math.abs(shown.getTime() - System.currentTimeMillis()) < 2 * 60000);

		// 有司机的单看详情，没有司机的看预约
		OrderDetailActivity detail = open(list, 4, OrderDetailActivity.class);
		assertEquals("DJ202610050001", text(detail, R.id.txt_no));
		assertEquals("张建国", text(detail, R.id.txt_name));
		OrderCancelActivity cancel = open(list, 2, OrderCancelActivity.class);
		assertEquals("YY202611010001", text(cancel, R.id.txt_no));
		assertEquals("￥60", text(cancel, R.id.txt_cash));
		assertEquals(View.GONE, cancel.findViewById(R.id.btn_cancel).getVisibility());
	}

	@Test
	public void showsFirstPageAndReloadsOnPullDown() {
		// Eight new reservations plus the four existing orders make 12, more than one page of 10.
		for (int i = 0; i < 8; i++) {
			reserve(24 * 60);
		}
		XListView list = openOrders();
		assertEquals(10 + 2, list.getAdapter().getCount());
		assertEquals("未接单", row(list, 1, R.id.txt_state));
		// 第 11、12 单（JJ、DJ）不在第一页
		assertEquals("YY202611010001", row(list, 10, R.id.txt_no));

		// Added after the list loaded, so it only appears after the pull-down reload.
		reserve(48 * 60);
		String newest = row(list, 1, R.id.txt_no);
		long t = SystemClock.uptimeMillis();
		// All three events carry time t, a drag of 590 pixels.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		TestSupport.waitUntil(() -> !newest.equals(row(list, 1, R.id.txt_no)));
		// The previous top order moved down one row, so the new reservation sorts first.
		assertEquals(newest, row(list, 2, R.id.txt_no));
	}

	@Test
	public void keepsOrdersWhenAReloadIsUnreadable() {
		ActivityController<OrderResultActivity> c = Robolectric.buildActivity(OrderResultActivity.class, new Intent()).setup();
		XListView list = (XListView) c.get().findViewById(R.id.listView);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		// 回到列表时重新取：出错页报服务器错误，空的 JSON 什么也不报；列表都留着
		StubServer.answer("MyClientOrderHandler.ashx", "<html>error</html>");
		// Pausing and resuming makes the screen fetch the orders again.
		c.pause().resume();
		waitToast(R.string.error_server);
		// A body of "null" gives no rows and no toast. The test waits for the progress dialog to
		// close instead.
		StubServer.answer("MyClientOrderHandler.ashx", "null");
		c.pause().resume();
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4 + 2, list.getAdapter().getCount());
		// Row 4 still opens the same order, so neither failed reload replaced the data.
		assertEquals("DJ202610050001", text(open(list, 4, OrderDetailActivity.class), R.id.txt_no));
	}

	@Test
	public void showsNoOrdersForANewClient() {
		// Client 10002 has no orders on the server.
		TestSupport.prefs().saveValueByKey("clientID", "10002");
		XListView list = openOrders();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.layout_null).getVisibility());
	}

	/** 列表第 row 行的订单详情，等“是否评价过”的回答 */
	private OrderDetailActivity detail(XListView list, int row) {
		OrderDetailActivity d = open(list, row, OrderDetailActivity.class);
		// The detail page shows a dialog while it asks whether the order was already rated.
		// Waiting for it to close means the comment section is final.
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return d;
	}

	@Test
	public void commentsOnceThenRefuses() {
		XListView list = openOrders();
		OrderDetailActivity d = detail(list, 4);
		// Opened before the rating is posted, so it still shows the form.
		OrderDetailActivity stale = detail(list, 4);
		assertTrue(d.findViewById(R.id.layout_comm).isShown());
		((RatingBar) d.findViewById(R.id.ratingbar)).setRating(5);
		TestSupport.waitUntil(() -> "非常满意".equals(text(d, R.id.txt_comm_tip)));
		d.findViewById(R.id.btn_submit).performClick();
		waitToast(R.string.comm_succeed);
		assertTrue(d.isFinishing());

		// 同一单再评：服务器拒绝，页面留着
		stale.findViewById(R.id.btn_submit).performClick();
		waitToast(R.string.comm_failed);
		assertFalse(stale.isFinishing());
		// 再打开：显示已评价
		OrderDetailActivity again = detail(list, 4);
		assertTrue(again.findViewById(R.id.img_tip).isShown());
		assertFalse(again.findViewById(R.id.layout_comm).isShown());
	}

	@Test
	public void oneStarCommentIsPenalised() {
		OrderDetailActivity d = detail(openOrders(), 4);
		((RatingBar) d.findViewById(R.id.ratingbar)).setRating(0);
		TestSupport.waitUntil(() -> "很差".equals(text(d, R.id.txt_comm_tip)));
		d.findViewById(R.id.btn_submit).performClick();
		waitToast(R.string.comm_punish);
		assertTrue(d.isFinishing());
	}

	@Test
	public void favouritesAtMostTwoDrivers() {
		XListView list = openOrders();
		OrderDetailActivity d = detail(list, 4);
		d.findViewById(R.id.btn_fav).performClick();
		assertEquals("已收藏", text(d, R.id.btn_fav));
		// A second detail page for the same order already shows the driver as favourited.
		assertEquals("已收藏", text(detail(list, 4), R.id.btn_fav));
		// Rows 4 and 3 give two different favourite drivers, so the row 1 driver is the third and
		// is refused.
		detail(list, 3).findViewById(R.id.btn_fav).performClick();
		OrderDetailActivity third = detail(list, 1);
		third.findViewById(R.id.btn_fav).performClick();
		assertEquals(third.getString(R.string.fav_count), ShadowToast.getTextOfLatestToast());
		assertEquals("收藏", text(third, R.id.btn_fav));
	}

	@Test
	public void callsTheDriverOfAnOrderUnderWay() {
		// 即时叫了司机 1：进行中的单
		HttpHelper.getServerGetResult(MyUrlClient.getInstance().endNearbyOrder("10001", "1", "36.0671", "120.3826", "1.0.0"));
		XListView list = openOrders();
		OrderDetailActivity d = detail(list, 1);
		assertEquals("进行中", text(d, R.id.txt_state));
		// An order still under way shows no comment section.
		assertFalse(d.findViewById(R.id.layout_comm_container).isShown());
		d.findViewById(R.id.btn_dial).performClick();
		// The order page dials directly, without a confirmation dialog.
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13700000001"), call.getData());
		// 已完成的单不能再打
		assertFalse(detail(list, 5).findViewById(R.id.btn_dial).isClickable());
	}

	@Test
	public void cancelsAReservationOnceThenRefuses() {
		reserve(24 * 60);
		XListView list = openOrders();
		assertEquals("未接单", row(list, 1, R.id.txt_state));
		OrderCancelActivity c = open(list, 1, OrderCancelActivity.class);
		// Opened before the cancel, so it still shows the cancel button.
		OrderCancelActivity stale = open(list, 1, OrderCancelActivity.class);
		c.findViewById(R.id.btn_cancel).performClick();
		waitToast(R.string.cancel_reser_succeed);
		assertTrue(c.isFinishing());
		// 还开着的旧页面再取消：服务器拒绝
		stale.findViewById(R.id.btn_cancel).performClick();
		waitToast(R.string.cancel_reser_failed);
		assertFalse(stale.isFinishing());
		// A fresh list shows the cancelled reservation as expired.
		assertEquals("已失效", row(openOrders(), 1, R.id.txt_state));
	}

	@Test
	public void refusesToCancelTooCloseToTheTime() {
		// Five minutes ahead is too close for the server to allow a cancel.
		reserve(5);
		OrderCancelActivity c = open(openOrders(), 1, OrderCancelActivity.class);
		c.findViewById(R.id.btn_cancel).performClick();
		waitToast(R.string.cancel_reser_late);
		assertFalse(c.isFinishing());
	}
}
