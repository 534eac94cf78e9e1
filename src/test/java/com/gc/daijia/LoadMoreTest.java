/*
 * Shared paging check for four screens built on XListView. Each test pads one StubServer
 * collection with copies up to TOTAL rows and opens the screen. pagesThrough then clicks the
 * footer until every row is shown, and refreshes pulls down twice: once to reload the first page
 * with a fresh time, and once more against an HTML error answer from the given handler.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gc.daijia.components.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import daijiastub.StubServer;

/** 分页的列表：每页 10 行，“查看更多”取下一页，到服务器的总数为止；下拉回到第一页 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {

	/**
	 * 24 rows give pages of 10, 10 and 4, so the footer is clicked twice.
	 */
	private static final int TOTAL = 24;

	@Before
	public void setUp() {
		// 手指操作的手机处于触摸模式：下拉才从列表顶端拉出头部
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("city", "青岛市");
		TestSupport.prefs().saveValueByKey("clientID", "10001");
	}

	/** 服务器上的 TOTAL 行，一页页点“查看更多”全部显示出来，之后底部收起 */
	private static void pagesThrough(XListView list) {
		View footer = list.findViewById(R.id.xlistview_footer_content);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		// With TOTAL 24 the loop waits for 12 rows then 22 rows and clicks after each. At shown =
		// 30 it stops and waits for 26 rows.
		for (int shown = 10; shown < TOTAL; shown += 10) {
			int rows = shown + 2; // 头部 + 行 + 底部
			TestSupport.waitUntil(() -> list.getCount() == rows);
			assertEquals(View.VISIBLE, footer.getVisibility());
			assertEquals(list.getContext().getString(R.string.xlistview_footer_hint_normal), hint.getText().toString());
			((View) footer.getParent()).performClick();
		}
		TestSupport.waitUntil(() -> list.getCount() == TOTAL + 2);
		// Once all rows are shown, the footer content is hidden with GONE.
		assertEquals(View.GONE, footer.getVisibility());
	}

	/**
	 * A 600-pixel downward drag within 20 ms, enough to pull out the header and start a reload.
	 */
	private static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 700, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	/** 翻完后下拉：回到第一页并写上此刻的刷新时间；再下拉时服务器（handler）答出错页：报服务器错误，列表留着 */
	private static void refreshes(XListView list, String handler) throws Exception {
		TextView time = (TextView) list.findViewById(R.id.xlistview_header_time);
		// Clearing the time first proves that the reload wrote the value parsed below.
		time.setText("");
		pull(list);
		// 10 rows plus header and footer: a reload drops the extra pages.
		TestSupport.waitUntil(() -> list.getCount() == 12);
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time.getText().toString()).getTime();
		// The label only shows minutes, so two minutes of slack covers a minute boundary passing
		// during the test.
		assertTrue(Math.abs(shown - System.currentTimeMillis()) < 2 * 60000);

		StubServer.answer(handler, "<html>error</html>");
		pull(list);
		String error = list.getContext().getString(R.string.error_server);
		TestSupport.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// The failed reload keeps the 10 rows already shown.
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void driverCommentsPage() throws Exception {
		StubServer.addCopies("comments", TOTAL - 2); // 1 号司机原有 2 条
		XListView list = (XListView) DriverDetailTest.detail(1).findViewById(R.id.list_comm);
		pagesThrough(list);
		refreshes(list, "CommentListHandler.ashx");
	}

	@Test
	public void companiesPage() throws Exception {
		// Companies and hotels are both fetched through InforHandler.ashx, as the refresh calls
		// below show.
		StubServer.addCopies("companies", TOTAL - 4); // 青岛原有 4 家
		XListView list = (XListView) Robolectric.buildActivity(CompaniesActivity.class).setup().get()
				.findViewById(R.id.list_company);
		pagesThrough(list);
		refreshes(list, "InforHandler.ashx");
	}

	@Test
	public void hotelsPage() throws Exception {
		StubServer.addCopies("hotels", TOTAL - 4);
		XListView list = (XListView) Robolectric.buildActivity(FavoriteHotelActivity.class).setup().get()
				.findViewById(R.id.list_hotel);
		pagesThrough(list);
		refreshes(list, "InforHandler.ashx");
	}

	@Test
	public void ordersPage() throws Exception {
		StubServer.addCopies("orders", TOTAL - 4);
		XListView list = (XListView) Robolectric.buildActivity(OrderResultActivity.class, new Intent()).setup().get()
				.findViewById(R.id.listView);
		pagesThrough(list);
		refreshes(list, "MyClientOrderHandler.ashx");
	}
}
