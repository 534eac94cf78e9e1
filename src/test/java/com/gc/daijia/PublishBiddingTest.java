/*
 * Drives the publish tab of the client main screen end to end: choosing start and end places
 * through SelectPositionActivity, the five-second publish countdown, the CDService that runs the
 * 90-second bidding wait with a WaitingDialog and a wake lock, and each outcome. A
 * DriverResultActivity opens when enough drivers bid, a NoDriverDialog appears when none do, and
 * the result screen closes with a server error when the result cannot be read. Robolectric does
 * not run started services by itself, so publish() takes the queued service intent and builds the
 * service. The countdowns run on real time, so tests poll with waitUntil or sleep, and one test
 * shortens the service's count by writing its cd field.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gc.daijia.components.NoDriverDialog;
import com.gc.daijia.components.WaitingDialog;
import com.gc.daijia.service.CDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import daijiastub.StubServer;

/** Publishing a bidding from the publish tab: countdown, POST, the 90 s service, its outcome. */
@RunWith(RobolectricTestRunner.class)
public class PublishBiddingTest {

	private ClientStartActivity tab;
	private Button publishBtn;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("city", "青岛市");
		TestSupport.prefs().saveValueByKey("clientID", "10001");
		// 发布页是主界面的第二个标签，它的对话框建在 getParent() 上
		ClientMainActivity main = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rdb_start)).performClick();
		// After the radio click, the current activity of the local activity manager is the publish
		// tab; the cast fails if another tab is current.
		tab = (ClientStartActivity) main.getLocalActivityManager().getCurrentActivity();
		publishBtn = (Button) tab.findViewById(R.id.btn_publish);
	}

	/** Taps a field, searches the keyword and picks the first place, as the user does. */
	private void choose(int field, String keyword) {
		tab.findViewById(field).performClick();
		// The returned request intent is reused to build the selection screen and then to deliver
		// its result, so the tab can match the result to its request.
		Intent request = TestSupport.nextStarted(SelectPositionActivity.class);
		SelectPositionActivity select = Robolectric.buildActivity(SelectPositionActivity.class, request).setup().get();
		((EditText) select.findViewById(R.id.edt_input)).setText(keyword);
		// Idling the main looper lets the search started by the text change run and fill the list
		// before item 0 is picked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) select.findViewById(R.id.list_position)).performItemClick(0);
		// This delivers the picked place to the tab's onActivityResult, which fills the tapped
		// field.
		shadowOf(tab).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** Publishes after the 5 s countdown and runs the service the app starts, as the system would. */
	private CDService publish() {
		// The click only starts the five-second countdown; the service intent appears when it
		// ends, so the test polls for it.
		publishBtn.performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
			}
		});
		// This takes off the queue the intent that the poll above only peeked at.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CDService.class.getName(), intent.getComponent().getClassName());
		// create() followed by onStartCommand with flags 0 and startId 1 matches a first start by
		// the system.
		return Robolectric.buildService(CDService.class, intent).create().startCommand(0, 1).get();
	}

	private static Dialog shown(Class<? extends Dialog> cls) {
		// Dialogs of the type that were already dismissed are skipped; null means none of that
		// type is showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (cls.isInstance(d) && d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	private static void waitFor(final Class<? extends Dialog> cls) {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shown(cls) != null;
			}
		});
	}

	/** 服务的第一跳：等待框显示 90 秒 */
	private static void waitForTheFirstTick(final WaitingDialog waiting) {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Once the text reads 90, the service's timer is running and writing to this
				// dialog, so changes to cd made after this point are seen by the timer.
				return "90".equals(waiting.getCountTxt().getText().toString());
			}
		});
	}

	/** 发布按钮开始五秒倒数 */
	private void waitUntilCountingDown() {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// While counting down, the button text starts with publish_cancel, followed by the
				// remaining seconds.
				return publishBtn.getText().toString().startsWith(tab.getString(R.string.publish_cancel));
			}
		});
	}

	@Test
	public void bidsFromNearbyDriversOpenTheResultWithTheCheapest() {
		choose(R.id.edt_start, "人民政府");
		choose(R.id.edt_end, "机场");
		// The first search hit fills the field with the full place name.
		assertEquals("青岛市人民政府", ((TextView) tab.findViewById(R.id.edt_start)).getText().toString());
		publish();
		WaitingDialog waiting = (WaitingDialog) shown(WaitingDialog.class);
		assertTrue(waiting != null);
		// 五位代驾师报价后提前结束，打开竞价结果
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Starting the result screen is what ends the wait before 90 seconds.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertFalse(waiting.isShowing());
		// At least five drivers have bid when the wait ends early.
		assertTrue(Integer.parseInt(waiting.getPersonsTxt().getText().toString()) >= 5);
		// The publish button is usable again after the bidding.
		assertTrue(publishBtn.isClickable());

		DriverResultActivity result = TestSupport.launchNext(DriverResultActivity.class);
		assertEquals("李明", ((TextView) result.findViewById(R.id.txt_name)).getText().toString());
		// The top card shows the cheapest bid: 72 yuan at 0.8 km.
		assertEquals("72元", ((TextView) result.findViewById(R.id.txt_price)).getText().toString());
		assertEquals("0.8公里", ((TextView) result.findViewById(R.id.txt_distance)).getText().toString());
		// The other bidders are listed below the top card, at least four of them.
		assertTrue(((ListView) result.findViewById(R.id.list_others)).getAdapter().getCount() >= 4);

		Button fav = (Button) result.findViewById(R.id.btn_fav);
		fav.performClick();
		// Tapping the favourite button switches its label to btn_alreadyFav.
		assertEquals(result.getString(R.string.btn_alreadyFav), fav.getText().toString());
		result.findViewById(R.id.btn_dial).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial button places an ACTION_CALL to the chosen driver's number.
		assertEquals("tel:13700000002", call.getDataString());
	}

	@Test
	public void noBidderShowsNoDriverDialogWhenTheCountdownEnds() {
		// 机场离空闲代驾师都超过 5 公里
		choose(R.id.edt_start, "机场");
		choose(R.id.edt_end, "人民政府");
		CDService service = publish();
		final WaitingDialog waiting = (WaitingDialog) shown(WaitingDialog.class);
		waitForTheFirstTick(waiting);
		// 服务用真实时间的 Timer 每秒减一：把剩余秒数拨到 2，而不是真等 90 秒
		ReflectionHelpers.setField(service, "cd", 2);
		waitFor(NoDriverDialog.class);
		// When the count runs out, the waiting dialog is replaced by the no-driver dialog.
		assertFalse(waiting.isShowing());
		assertTrue(publishBtn.isClickable());
		// No result screen is opened when nobody bid.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void publishRulesAndCancellingTheCountdown() throws Exception {
		// 没有 clientID：先去绑定手机
		TestSupport.prefs().saveValueByKey("clientID", "");
		publishBtn.performClick();
		// An empty clientID sends the user to phone binding instead of starting a countdown.
		TestSupport.nextStarted(BindingPhoneActivity.class);

		TestSupport.prefs().saveValueByKey("clientID", "10001");
		publishBtn.performClick();
		// With no start or end place chosen, only a toast is shown.
		assertEquals(tab.getString(R.string.empty_startend), ShadowToast.getTextOfLatestToast());

		choose(R.id.edt_start, "人民政府");
		choose(R.id.edt_end, "机场");
		publishBtn.performClick();
		waitUntilCountingDown();
		// A second click during the countdown cancels it.
		publishBtn.performClick();
		// The button reset is posted to the main looper, so the looper must be idled before the
		// label is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tab.getString(R.string.btn_start), publishBtn.getText().toString());
		// 计时器每秒一跳：停下后超过一秒也不再倒数、不发布
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tab.getString(R.string.btn_start), publishBtn.getText().toString());
		// No service was queued, so nothing was published.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// 倒数中关掉页面：计时停下，不再倒数
		publishBtn.performClick();
		waitUntilCountingDown();
		String counting = publishBtn.getText().toString();
		// Destroying the tab mid-countdown must stop the countdown, so the label stays frozen at
		// the value it had.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(tab);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(counting, publishBtn.getText().toString());
	}

	@Test
	public void closingTheScreenDuringBiddingStopsTheServiceAndItsWakeLock() throws Exception {
		choose(R.id.edt_start, "机场");
		choose(R.id.edt_end, "人民政府");
		CDService service = publish();
		final WaitingDialog waiting = (WaitingDialog) shown(WaitingDialog.class);
		waitForTheFirstTick(waiting);
		// The service holds a wake lock while the bidding runs.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(tab);
		// 页面停掉服务，系统随之销毁它：唤醒锁已放，计时器不再走
		service.onDestroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The tab's destroy asked the system to stop CDService.
		assertEquals(CDService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		int cd = ReflectionHelpers.getField(service, "cd");
		Thread.sleep(1500);
		// The count is unchanged 1.5 s later, which shows the timer was stopped along with the
		// service.
		assertEquals(cd, (int) ReflectionHelpers.getField(service, "cd"));
	}

	@Test
	public void aResultThatCannotBeReadClosesTheResultScreen() {
		// Only the bid result request is broken; the publish itself and the bidding still succeed.
		StubServer.answer("BidViewHandler.ashx", "<html>error</html>");
		choose(R.id.edt_start, "人民政府");
		choose(R.id.edt_end, "机场");
		publish();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		DriverResultActivity result = TestSupport.launchNext(DriverResultActivity.class);
		// A result that cannot be parsed makes the result screen finish itself and toast
		// error_server.
		assertTrue(result.isFinishing());
		assertEquals(result.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
	}
}
