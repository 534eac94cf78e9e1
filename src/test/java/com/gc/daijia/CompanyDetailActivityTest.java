/*
 * Drives the company detail screen. setUp opens the companies list, clicks its first company and
 * keeps the intent that click started. Each test builds detail activities from that intent through
 * open(), which returns only after the comment list has an adapter. The tests cover the
 * introduction page and the comments tab, a rating that is posted and then refused from a page
 * opened earlier, and dialing with a bound, empty or malformed client ID. They also check that
 * HTML error answers from StubServer leave the page and its comments in place.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gc.daijia.components.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import daijiastub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailActivityTest {

	/**
	 * Intent captured in setUp. Every activity built from it shows the same company, so pages
	 * opened within one test see each other's server-side changes.
	 */
	private Intent detail;

	@Before
	public void setUp() {
		// The server and preferences must be ready before CompaniesActivity is built, because its
		// list is requested as soon as the activity is set up.
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("city", "青岛市");
		TestSupport.prefs().saveValueByKey("clientID", "10001");
		// 从公司列表点第一家（安达，101）
		CompaniesActivity companies = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
		XListView list = (XListView) companies.findViewById(R.id.list_company);
		// Clicking before the adapter arrives would find no rows. Position 1 is the first company
		// because position 0 of an XListView is its header.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		list.performItemClick(null, 1, 0);
		detail = TestSupport.nextStarted(CompanyDetailActivity.class);
	}

	/** 打开详情，等评论页到来 */
	private CompanyDetailActivity open() {
		CompanyDetailActivity a = Robolectric.buildActivity(CompanyDetailActivity.class, detail).setup().get();
		// The comments arrive asynchronously, so waiting here lets callers read rows and counts
		// straight away.
		TestSupport.waitUntil(() -> comments(a).getAdapter() != null);
		return a;
	}

	private static XListView comments(CompanyDetailActivity a) {
		return (XListView) a.findViewById(R.id.listView);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Polls because the toast only appears after the server's answer is handled.
	 */
	private static void waitToast(CompanyDetailActivity a, int id) {
		String s = a.getString(id);
		TestSupport.waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsIntroductionPageAndComments() {
		CompanyDetailActivity a = open();
		assertEquals("青岛安达代驾服务有限公司", text(a.getWindow().getDecorView(), R.id.txt_name));
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		// Only the prefix up to "iid=101&" is fixed, so any parameters after the ampersand may
		// vary.
		assertTrue(url, url.startsWith(System.getProperty("daijia.server") + "API/V10/InfoView.aspx?iid=101&"));

		a.findViewById(R.id.txt_comm).performClick();
		// Tapping the comments title moves the pager to page index 1, the second page.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem());
		ListAdapter rows = comments(a).getAdapter();
		// Two comments plus the XListView header and footer rows.
		assertEquals(2 + 2, rows.getCount());
		// 新的在前
		View first = rows.getView(1, null, comments(a));
		// Index 1 is the first data row after the header.
		assertEquals("价格公道。", text(first, R.id.txt_info));
		assertEquals("2026-10-11", text(first, R.id.txt_time));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_comm).getVisibility());
	}

	@Test
	public void commentPostedShownAndSecondRefused() {
		CompanyDetailActivity a = open();
		// Because b was opened before the rating was posted, it still offers the comment button.
		// It is used at the end to check that the server refuses a second rating.
		CompanyDetailActivity b = open(); // 同一家公司的另一个详情页，评价之前打开
		a.findViewById(R.id.btn_comm).performClick();
		RatingBar stars = (RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingbar);
		stars.setRating(5);
		// Waiting for the five-star tip shows that the rating listener has run before the form is
		// submitted.
		TestSupport.waitUntil(() -> "非常满意".equals(text(stars.getRootView(), R.id.txt_comm_tip)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		waitToast(a, R.string.comm_succeed);
		// The page that posted hides the button with INVISIBLE, while a page opened later hides it
		// with GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_comm).getVisibility());

		// 再打开：新评价在最前，不能再评
		CompanyDetailActivity c = open();
		View first = comments(c).getAdapter().getView(1, null, comments(c));
		assertEquals("非常满意", text(first, R.id.txt_info));
		assertEquals(View.GONE, c.findViewById(R.id.btn_comm).getVisibility());

		// 早先打开的页面再评：服务器拒绝
		b.findViewById(R.id.btn_comm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		waitToast(b, R.string.comm_failed);
		// Three comments plus header and footer, so the refused post added no row.
		assertEquals(3 + 2, comments(c).getAdapter().getCount());
	}

	@Test
	public void dialNeedsBoundPhoneAndServerLeave() {
		CompanyDetailActivity a = open();
		// With client ID "10001" the dial is accepted: the activity finishes and the next started
		// activity is an ACTION_CALL to the company's number.
		a.findViewById(R.id.btn_dial).performClick();
		TestSupport.waitUntil(() -> a.isFinishing());
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0532-80000101", call.getDataString());

		// An empty client ID counts as unbound. This page is built without open() because dialing
		// does not wait for comments.
		TestSupport.prefs().saveValueByKey("clientID", "");
		CompanyDetailActivity unbound = Robolectric.buildActivity(CompanyDetailActivity.class, detail).setup().get();
		unbound.findViewById(R.id.btn_dial).performClick();
		TestSupport.nextStarted(BindingPhoneActivity.class);
	}

	@Test
	public void serverErrorAnswerToDialShowsServerError() {
		// 不成形的 ClientID（空白）：服务器答 "error"
		TestSupport.prefs().saveValueByKey("clientID", " ");
		CompanyDetailActivity a = open();
		a.findViewById(R.id.btn_dial).performClick();
		// A blank client ID gets the server-error toast, and the page stays open.
		waitToast(a, R.string.error_server);
		assertFalse(a.isFinishing());
		// 出错页：拨号、下拉刷新评论都报服务器错误，评论留着
		StubServer.answer("DriverCoOrderInHandler.ashx", "<html>error</html>");
		a.findViewById(R.id.btn_dial).performClick();
		// The count is checked instead of the text because the second toast repeats the first
		// one's text.
		TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(a.isFinishing());
		StubServer.answer("GetOneDriverCo.ashx", "<html>error</html>");
		XListView list = comments(a);
		// Down at y=100, a move to y=700, then up: a 600-pixel downward drag that pulls the list
		// header and triggers a reload.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 700, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 700, 0));
		TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(a.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
		// The failed reload kept the two comments from the first load.
		assertEquals(2 + 2, list.getAdapter().getCount());
	}
}
