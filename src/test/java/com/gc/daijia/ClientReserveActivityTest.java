/*
 * Drives the reservation tab: openTab selects it in the main screen, pick fakes the address
 * screen's result, pickTime turns the three wheels of the time dialog, and publish taps the
 * button. Publishing starts a five-second countdown on the button, after which the order goes to
 * the stub server and the order screen opens with its details. The tests check the order of field
 * validation, cancelling or destroying the screen during the countdown, the unbound case, an order
 * detail that cannot be read, and that the time dialog's calendar is stable.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gc.daijia.components.PickTimeDialog;
import com.gc.daijia.components.view.WheelView;
import com.gc.daijia.pojo.StartPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import daijiastub.StubServer;

/** 预约代驾：主界面的第三个 tab */
@RunWith(RobolectricTestRunner.class)
public class ClientReserveActivityTest {

	private ClientMainActivity main;
	private ClientReserveActivity reserve;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("city", "青岛市");
		TestSupport.prefs().saveValueByKey("clientID", "10001");
		main = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		// Runs work posted during main's setup before any test clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点“预约”tab */
	private void openTab() {
		((RadioButton) main.findViewById(R.id.rdb_reserve)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tab's content is a child activity, so it can only be fetched after the click.
		reserve = (ClientReserveActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** 点起点或终点，像地址搜索页那样把选中的地址送回 */
	private void pick(int field, String addr) {
		reserve.findViewById(field).performClick();
		TestSupport.nextStarted(SelectPositionActivity.class);
		// The request code comes from the for-result record, so the faked result reaches
		// onActivityResult as if from the real screen.
		int request = shadowOf(reserve).getNextStartedActivityForResult().requestCode;
		// Result code 1 with addr and coordinates matches what SelectPositionActivity returns;
		// both fields get the same coordinates here.
		shadowOf(reserve).callOnActivityResult(request, 1,
				new Intent().putExtra("addr", addr).putExtra("latitude", "36.0601").putExtra("longitude", "120.3201"));
	}

	/** 时间框里把日、时、分三个滚轮转到给定的项，点确定 */
	private void pickTime(int day, int hour, int min) {
		reserve.findViewById(R.id.edt_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		turn((WheelView) d.findViewById(R.id.wheel_day), day);
		turn((WheelView) d.findViewById(R.id.wheel_hour), hour);
		turn((WheelView) d.findViewById(R.id.wheel_minute), min);
		d.findViewById(R.id.btn_ok).performClick();
	}

	private static void turn(WheelView wheel, int item) {
		// Scrolls by the difference from the current item, for example from 0 to 21 by 21, then
		// idles one second of looper time so the motion settles; the assertion confirms where it
		// stopped.
		wheel.scroll(item - wheel.getCurrentItem(), 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(item, wheel.getCurrentItem());
	}

	private String text(int id) {
		return ((TextView) reserve.findViewById(id)).getText().toString();
	}

	private void publish() {
		reserve.findViewById(R.id.btn_publish).performClick();
	}

	/** 打开预约页，填好起终点、明天 9:00 和价格 */
	private void fillIn(String price) {
		openTab();
		pick(R.id.edt_start, "栈桥");
		pick(R.id.edt_end, "五四广场");
		pickTime(1, 9, 0);
		((EditText) reserve.findViewById(R.id.edt_price)).setText(price);
	}

	/** 点“预约代驾”，等倒计时开始 */
	private void startCountdown() {
		publish();
		// Once started, the button shows the countdown starting from 5.
		TestSupport.waitUntil(() -> text(R.id.btn_publish).equals("取消发布(5)"));
	}

	@Test
	public void reservesAfterTheCountdownAndShowsTheReservation() {
		openTab();
		pick(R.id.edt_start, "栈桥");
		pick(R.id.edt_end, "五四广场");
		pickTime(2, 21, 3);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		// Day item 2 is the day after tomorrow, hour item 21 is 21, and minute item 3 shows as
		// :30, so the minute wheel moves in steps of ten.
		assertEquals("后天 " + new SimpleDateFormat("MM月dd日").format(day.getTime()) + " 21:30", text(R.id.edt_time));
		((EditText) reserve.findViewById(R.id.edt_price)).setText("30");
		startCountdown();
		// 约五秒后发出，服务器收下，再取回这一单
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		OrderCancelActivity shown = TestSupport.launchNext(OrderCancelActivity.class);
		View v = shown.getWindow().getDecorView();
		assertEquals("栈桥", ((TextView) v.findViewById(R.id.txt_start)).getText().toString());
		assertEquals("五四广场", ((TextView) v.findViewById(R.id.txt_end)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 21:30",
				((TextView) v.findViewById(R.id.txt_appoint)).getText().toString());
		// The price is shown with a ￥ prefix, and a new order is unassigned and can be cancelled.
		assertEquals("￥30", ((TextView) v.findViewById(R.id.txt_cash)).getText().toString());
		assertEquals("未接单", ((TextView) v.findViewById(R.id.txt_state)).getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.btn_cancel).getVisibility());
		// 表单清空，起点留着
		assertEquals("", text(R.id.edt_end) + text(R.id.edt_time) + text(R.id.edt_price));
		assertEquals("栈桥", text(R.id.edt_start));
	}

	@Test
	public void checksEachFieldBeforeCountingDown() {
		// 还没定到位置：起点为空
		StartPosition.getInstance().setStart(null);
		openTab();
		publish();
		assertEquals(reserve.getString(R.string.empty_start), ShadowToast.getTextOfLatestToast());
		pick(R.id.edt_start, "栈桥");
		publish();
		assertEquals(reserve.getString(R.string.empty_end), ShadowToast.getTextOfLatestToast());
		pick(R.id.edt_end, "五四广场");
		publish();
		assertEquals(reserve.getString(R.string.empty_time), ShadowToast.getTextOfLatestToast());
		pickTime(1, 9, 0);
		publish();
		assertEquals(reserve.getString(R.string.empty_price), ShadowToast.getTextOfLatestToast());
		((EditText) reserve.findViewById(R.id.edt_price)).setText("17");
		publish();
		// 17 is below the minimum of 18, so the order is rejected and the unchanged label shows
		// that no countdown began.
		assertEquals("价格最低为18元", ShadowToast.getTextOfLatestToast());
		assertEquals("预约代驾", text(R.id.btn_publish));
	}

	@Test
	public void secondTapStopsTheCountdown() throws Exception {
		// 18 is the lowest price that passes the check.
		fillIn("18");
		startCountdown();
		// A second tap during the countdown cancels it and restores the label.
		publish();
		assertEquals("预约代驾", text(R.id.btn_publish));
		// 倒计时还在走的话一秒一跳
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("预约代驾", text(R.id.btn_publish));
		// 倒数中关掉页面：计时停下，不再倒数
		startCountdown();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(reserve);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// The label stays at 5 after 1.5 s, which shows that the timer stopped when the activity
		// was destroyed.
		assertEquals("取消发布(5)", text(R.id.btn_publish));
	}

	@Test
	public void withoutAClientIdOffersBinding() {
		// With an empty clientID, publishing sends the user to the binding screen instead of
		// starting a countdown.
		TestSupport.prefs().saveValueByKey("clientID", "");
		openTab();
		publish();
		TestSupport.nextStarted(BindingPhoneActivity.class);
	}

	@Test
	public void aDetailThatCannotBeReadClosesTheOrderScreen() {
		// When the detail reply cannot be parsed, the order screen closes itself and the toast
		// points the user to their orders.
		StubServer.answer("GetOnePending.ashx", "<html>error</html>");
		fillIn("30");
		startCountdown();
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(TestSupport.launchNext(OrderCancelActivity.class).isFinishing());
		assertEquals("获取详情失败，可在我的订单中查看", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTimeDialogGivesTheSameChoiceEachTimeItIsRead() {
		openTab();
		reserve.findViewById(R.id.edt_time).performClick();
		PickTimeDialog d = (PickTimeDialog) ShadowDialog.getLatestDialog();
		turn((WheelView) d.findViewById(R.id.wheel_day), 2);
		// getCalendar is read twice in a row; equal millis show that its value does not depend on
		// when it is read.
		assertEquals(d.getCalendar().getTimeInMillis(), d.getCalendar().getTimeInMillis());
	}
}
