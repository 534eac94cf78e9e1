/*
 * Exercises the personal-centre screens under Robolectric against the stub server: the balance and
 * voucher summary with its links and logout, the unpaid recharge, the cash-record list with paging
 * and pull-to-refresh, the voucher list, and binding a voucher by a typed or scanned code. Each
 * test opens an activity and waits for the loading dialog to close as the sign that the server
 * answered. It then reads views, toasts and started intents. The list helpers treat adapter
 * position 0 as the header and the last position as the footer, so data rows are offset by one and
 * the record count leaves out two positions. The scan helper passes its text through a system
 * property, which tearDown clears after every test.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.daijia.components.view.XListView;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import daijiastub.StubServer;

/** 个人中心：余额与代金券、充值（未支付）、收支记录、代金券列表、绑定代金券 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	/**
	 * The header time label shows minutes only, so the voucher test formats the clock the same way
	 * and accepts either the minute before or the minute after the pull.
	 */
	private static final SimpleDateFormat MINUTES = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Before
	public void setUp() {
		TestSupport.server();
		// The screens use a non-empty clientID as the logged-in user; cashRecordLoadsMorePages
		// overrides it with 10002 to get a record set longer than one page.
		TestSupport.prefs().saveValueByKey("clientID", "10001");
		// The personal centre shows this value in txt_number.
		TestSupport.prefs().saveValueByKey("userName", "13800138000");
	}

	@After
	public void tearDown() {
		// Without this, a scan text set by one test would still be present when a later test
		// starts a CaptureActivity.
		System.clearProperty("daijia.scan");
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		// setup() runs create, start, resume and visible, so any request the screen sends from its
		// lifecycle has already started when this returns.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
	}

	/** 等服务器应答：加载对话框关闭 */
	private static void waitAnswer() {
		// The dialog is taken before the wait starts because a later dialog would replace it as
		// the latest one; the wait then ends once this particular dialog has been dismissed.
		final Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !loading.isShowing());
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		// The id must name a TextView or a subclass such as EditText; a missing id gives a
		// NullPointerException and a view of another type gives a ClassCastException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 列表第 i 行（减去头部）的视图 */
	private static View row(ListView list, int i) {
		// Position 0 is the list header, so data row i sits at adapter position i + 1; row(list,
		// 0) reads position 1. A new view is built on every call because convertView is null, so
		// it reflects the adapter's current data.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static int rows(ListView list) {
		// Header and footer are subtracted: an adapter with 7 positions holds 5 records.
		return list.getAdapter().getCount() - 2;
	}

	/** 下拉刷新 */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// All four events share down time t and have rising event times; together they drag 600
		// pixels downward before release, which is the gesture the tests use to trigger a refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700, 0));
		// The refresh shows a loading dialog like any other request, so the same wait applies.
		waitAnswer();
	}

	/** 下拉时服务器答空的 JSON、出错页：列表留着 rows 行，出错页报服务器错误 */
	private static void keepsRowsOnUnreadableRefresh(ListView list, String handler, int rows) {
		// The body "null" is valid JSON but carries no list, and the rows must survive it
		// unchanged.
		StubServer.answer(handler, "null");
		pull(list);
		assertEquals(rows, rows(list));
		// An HTML body is not JSON at all; this case has to toast error_server as well as keep the
		// rows.
		StubServer.answer(handler, "<html>error</html>");
		pull(list);
		assertEquals(list.getContext().getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
		assertEquals(rows, rows(list));
	}

	/** 底部“查看更多”：点击加载下一页，无更多时隐藏 */
	private static View footer(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the last adapter position. It is rebuilt on every call so its visibility
		// reflects the current paging state.
		return a.getView(a.getCount() - 1, null, list);
	}

	@Test
	public void showsBalanceAndVouchersOpensEntriesAndLogsOut() {
		PersonalCenterActivity center = open(PersonalCenterActivity.class).get();
		// With the stub's data for client 10001 the summary shows a balance of 86 and one voucher.
		waitAnswer();
		assertEquals("13800138000", text(center, R.id.txt_number));
		assertEquals("￥86.00元", text(center, R.id.txt_cash));
		assertEquals("1张", text(center, R.id.txt_ticket));
		click(center, R.id.txt_recharge);
		// Each click is checked against the next started activity before the next click, so the
		// four links are verified in this order.
		TestSupport.nextStarted(RechargeActivity.class);
		click(center, R.id.txt_check_c);
		TestSupport.nextStarted(CashDetailActivity.class);
		click(center, R.id.txt_bind);
		TestSupport.nextStarted(BindingTicketActivity.class);
		click(center, R.id.txt_check_t);
		TestSupport.nextStarted(TicketDetailActivity.class);
		click(center, R.id.btn_logout);
		// Logout stores an empty clientID rather than removing the key, then finishes the centre.
		assertEquals("", TestSupport.prefs().getStringValueByKey("clientID"));
		assertTrue(center.isFinishing());
	}

	@Test
	public void unreadableInfoShowsServerError() {
		// 出错页、没有余额的应答：报服务器错误，不崩溃
		StubServer.answer("ClientInfoHandler.ashx", "<html>error</html>");
		ActivityController<PersonalCenterActivity> center = open(PersonalCenterActivity.class);
		waitAnswer();
		assertEquals(center.get().getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
		// JSON that lacks the balance field counts as unreadable too, and it gets the same error.
		StubServer.answer("ClientInfoHandler.ashx", "{\"VouchersNum\":\"1\"}");
		// Pausing and resuming makes the centre reload its info, which sends a second request.
		center.pause().resume();
		waitAnswer();
		// Exactly two toasts, one for each failed load, show that neither failure triggers an
		// extra toast.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(center.get().getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeIsUnpaidAndBalanceStays() {
		ActivityController<PersonalCenterActivity> center = open(PersonalCenterActivity.class);
		waitAnswer();
		click(center.get(), R.id.txt_recharge);
		// The recharge screen closes itself straight away with RESULT_CANCELED and a toast saying
		// the payment was not completed.
		RechargeActivity recharge = TestSupport.launchNext(RechargeActivity.class);
		assertEquals("未完成支付，余额未变", ShadowToast.getTextOfLatestToast());
		assertTrue(recharge.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());
		// Reloading after resume shows the balance is still 86.
		center.pause().resume();
		waitAnswer();
		assertEquals("￥86.00元", text(center.get(), R.id.txt_cash));
	}

	@Test
	public void cashRecordColoursInAndOut() {
		PersonalCenterActivity center = open(PersonalCenterActivity.class).get();
		waitAnswer();
		click(center, R.id.txt_check_c);
		CashDetailActivity cash = TestSupport.launchNext(CashDetailActivity.class);
		waitAnswer();
		XListView list = (XListView) cash.findViewById(R.id.listView);
		// Client 10001 has five cash records.
		assertEquals(5, rows(list));
		View out = row(list, 0);
		assertEquals("代驾消费 YY202611150001", text(out, R.id.txt_info));
		assertEquals("-50元", text(out, R.id.txt_cash));
		// The amount's sign picks the colour: a minus amount uses CashOut.
		assertEquals(cash.getColor(R.color.CashOut), ((TextView) out.findViewById(R.id.txt_cash)).getCurrentTextColor());
		View in = row(list, 4);
		// A plus amount uses CashIn.
		assertEquals("+200元", text(in, R.id.txt_cash));
		assertEquals(cash.getColor(R.color.CashIn), ((TextView) in.findViewById(R.id.txt_cash)).getCurrentTextColor());
	}

	@Test
	public void cashRecordLoadsMorePages() {
		TestSupport.prefs().saveValueByKey("clientID", "10002");
		CashDetailActivity cash = open(CashDetailActivity.class).get();
		waitAnswer();
		XListView list = (XListView) cash.findViewById(R.id.listView);
		// The first page holds 10 of client 10002's 11 records.
		assertEquals(10, rows(list));
		// The footer's content stays visible while more pages may exist.
		assertEquals(View.VISIBLE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		// Clicking the footer fetches the next page and appends it: 10 + 1 = 11 rows.
		footer(list).performClick();
		waitAnswer();
		assertEquals(11, rows(list));
		// Row index 10 is the eleventh record, the only one on page two.
		assertEquals("2026-01-05 09:00", text(row(list, 10), R.id.txt_time));
		// 全部取到后不再加载
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		// 下拉：回到前 10 条，重写刷新时间
		TextView time = (TextView) list.findViewById(R.id.xlistview_header_time);
		// The label is blanked so the assertion below can only pass if the refresh writes a new
		// time.
		time.setText("");
		pull(list);
		// A refresh reloads only the first page, dropping the appended record.
		assertEquals(10, rows(list));
		assertTrue(time.getText().length() > 0);
		keepsRowsOnUnreadableRefresh(list, "RechargeRecordHandler.ashx", 10);
	}

	@Test
	public void listsValidUsedAndExpiredVouchers() {
		TicketDetailActivity tickets = open(TicketDetailActivity.class).get();
		waitAnswer();
		XListView list = (XListView) tickets.findViewById(R.id.list_ticket);
		// The stub returns one valid, one used and one expired voucher.
		assertEquals(3, rows(list));
		View valid = row(list, 0);
		assertEquals("20元", text(valid, R.id.txt_yuan));
		assertEquals("2026-09-01", text(valid, R.id.txt_start));
		assertEquals("2030-12-31", text(valid, R.id.txt_end));
		// Only vouchers that can no longer be used show the txt_invalid label.
		assertEquals(View.GONE, valid.findViewById(R.id.txt_invalid).getVisibility());
		assertEquals("已使用", text(row(list, 1), R.id.txt_invalid));
		assertEquals("已过期", text(row(list, 2), R.id.txt_invalid));
		// The expired voucher hides its validity block.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.layout_valid).getVisibility());
		// 下拉刷新：刷新时间带分钟
		String before = MINUTES.format(new Date());
		pull(list);
		String time = text(tickets, R.id.xlistview_header_time);
		assertTrue(time, time.equals(before) || time.equals(MINUTES.format(new Date())));
		assertEquals(3, rows(list));
		keepsRowsOnUnreadableRefresh(list, "VouchersHandler.ashx", 3);
	}

	@Test
	public void bindsTypedCodeAndCountGrows() {
		ActivityController<PersonalCenterActivity> center = open(PersonalCenterActivity.class);
		waitAnswer();
		click(center.get(), R.id.txt_bind);
		BindingTicketActivity bind = TestSupport.launchNext(BindingTicketActivity.class);
		((TextView) bind.findViewById(R.id.edt_ticket)).setText(" QDDJ2001 ");
		click(bind, R.id.btn_confirm);
		waitAnswer();
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// A successful binding closes the binding screen.
		assertTrue(bind.isFinishing());
		center.pause().resume();
		waitAnswer();
		// Resuming the centre reloads the count, which grows from 1 to 2.
		assertEquals("2张", text(center.get(), R.id.txt_ticket));
	}

	/** 像系统那样运行扫描：用 app 发出的 intent 启动 CaptureActivity，把它的结果交回 */
	private static void scan(BindingTicketActivity bind, String text) {
		// In this test setup, the text stored here is what the scan returns.
		System.setProperty("daijia.scan", text);
		click(bind, R.id.btn_scan);
		// The same sent intent is used to build CaptureActivity and to deliver its result, so the
		// binding screen can match the result to its request.
		IntentForResult sent = shadowOf(bind).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, sent.intent).setup().get();
		// This delivers the capture's result code and data to the binding screen's
		// onActivityResult.
		shadowOf(bind).receiveResult(sent.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void bindsScannedCode() {
		BindingTicketActivity bind = open(BindingTicketActivity.class).get();
		scan(bind, "QDDJ2002");
		// A successful scan fills the field and submits on its own; no confirm click follows
		// before the wait.
		assertEquals("QDDJ2002", text(bind, R.id.edt_ticket));
		waitAnswer();
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(bind.isFinishing());
	}

	@Test
	public void bindingChecksAndServerRefusals() {
		BindingTicketActivity bind = open(BindingTicketActivity.class).get();
		// 空白的码、取消的扫描、不足 8 位的扫描结果：都不发请求
		((TextView) bind.findViewById(R.id.edt_ticket)).setText("   ");
		// A code made only of blanks is rejected before any request is sent.
		click(bind, R.id.btn_confirm);
		// An empty scan text is treated as a cancelled scan, so the field keeps the three blanks.
		scan(bind, "");
		assertEquals("   ", text(bind, R.id.edt_ticket));
		scan(bind, "QDDJ20");
		// A scanned text shorter than 8 characters is put into the field but not submitted.
		assertEquals("QDDJ20", text(bind, R.id.edt_ticket));
		// No loading dialog and no toast: all three rejections are silent.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getLatestToast());
		// 002 无此券，003 已过期
		((TextView) bind.findViewById(R.id.edt_ticket)).setText("QDDJ9999");
		// An unknown code makes the server refuse, and the screen toasts a binding failure.
		click(bind, R.id.btn_confirm);
		waitAnswer();
		assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
		((TextView) bind.findViewById(R.id.edt_ticket)).setText("QDDJ2003");
		click(bind, R.id.btn_confirm);
		waitAnswer();
		// An expired or already used voucher gets its own message.
		assertEquals("代价券过期或已被使用", ShadowToast.getTextOfLatestToast());
		// After a refusal the screen stays open so the user can try again.
		assertFalse(bind.isFinishing());
	}
}
