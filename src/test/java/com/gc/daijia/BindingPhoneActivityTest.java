/*
 * Drives the phone-binding screen under Robolectric against the stub server that
 * TestSupport.server() prepares, with each test starting from an empty clientID and a freshly
 * set-up activity. The main test asks the server for a code, feeds that code back as a synthetic
 * incoming SMS broadcast, and checks that the code field fills in. It then checks that binding
 * saves the client ID and the user name. Other tests cover the validation toasts, a failed code
 * request that must stop the countdown, and a device line number that is not copied into the phone
 * field. tearDown cancels the screen's timer so its ticks cannot reach into the next test.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.concurrent.Callable;

import daijiastub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BindingPhoneActivityTest {

	private BindingPhoneActivity activity;

	@Before
	public void setUp() {
		// The stub server is prepared before the activity is built, and clientID is set to "" so
		// that every test begins unbound; the "" and "10003" assertions depend on this.
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("clientID", "");
		activity = Robolectric.buildActivity(BindingPhoneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BindingPhoneActivity.class)).setup().get();
	}

	/**
	 * The code countdown is a real 60 s Timer that goes on after the screen closes. Stop it with
	 * the test, or its ticks relayout this screen during the next test's setup.
	 */
	@After
	public void tearDown() {
		// The field is private, so it is read by reflection; the null check covers a screen whose
		// field holds no timer.
		Timer timer = ReflectionHelpers.getField(activity, "timer");
		if (timer != null) {
			timer.cancel();
		}
	}

	private EditText edit(int id) {
		return (EditText) activity.findViewById(id);
	}

	/** 短信中心送来的 SMS-DELIVER（GSM 03.40）：无短信中心号，发件人 10690000，UCS2 正文 */
	private static byte[] pdu(String body) throws Exception {
		// Writes the bytes in order: a fixed header, then one length byte, then the UTF-16BE body.
		// ByteArrayOutputStream.write(int) keeps only the low byte, so the body must encode to at
		// most 255 bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
				0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 });
		// UTF-16BE gives two bytes for each character here, so 30 characters give a length byte of
		// 60.
		byte[] text = body.getBytes("UTF-16BE");
		out.write(text.length);
		out.write(text);
		return out.toByteArray();
	}

	@Test
	public void codeFromSmsRegistersAndLogsIn() throws Exception {
		final String tel = "13912345678";
		edit(R.id.edt_phone).setText(tel);
		Button codeBtn = (Button) activity.findViewById(R.id.btn_code);
		assertTrue(codeBtn.isClickable());
		codeBtn.performClick();
		// The code request runs off the main thread, so the test polls until the stub has recorded
		// a code for this number.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.lastSmsCode(tel) != null;
			}
		});
		String code = StubServer.lastSmsCode(tel);
		// Uses the action and the "pdus" extra that an SMS receiver reads; the code sits inside
		// surrounding text, so the screen must pick it out.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu("【代驾】您的验证码是" + code + "，请勿告诉他人。") });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Runs the queued main-looper work so the broadcast reaches its receiver before the field
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, edit(R.id.edt_code).getText().toString());

		activity.findViewById(R.id.btn_bind).performClick();
		// Binding completes asynchronously; once the activity is finishing, the toast and prefs
		// are final.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(activity.getString(R.string.binding_succeed), ShadowToast.getTextOfLatestToast());
		// The test expects the stub's registration for this number to yield client ID 10003.
		assertEquals("10003", TestSupport.prefs().getStringValueByKey("clientID"));
		assertEquals(tel, TestSupport.prefs().getStringValueByKey("userName"));
	}

	@Test
	public void emptyFieldsAndAWrongCodeGetTheirMessages() {
		// 没有号码：不能取验证码；没有验证码、号码不对都不提交
		assertFalse(activity.findViewById(R.id.btn_code).isClickable());
		// The order matters: with both fields empty the empty_code toast comes first, then a code
		// with no phone gives confirm_tel, and only with both filled does a request go out, which
		// the stub rejects with reg_code.
		activity.findViewById(R.id.btn_bind).performClick();
		assertEquals(activity.getString(R.string.empty_code), ShadowToast.getTextOfLatestToast());
		edit(R.id.edt_code).setText("1234");
		activity.findViewById(R.id.btn_bind).performClick();
		assertEquals(activity.getString(R.string.confirm_tel), ShadowToast.getTextOfLatestToast());

		edit(R.id.edt_phone).setText("13800138000");
		activity.findViewById(R.id.btn_bind).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.reg_code).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A rejected code leaves clientID as setUp left it, and the screen stays open.
		assertEquals("", TestSupport.prefs().getStringValueByKey("clientID"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aFailedCodeRequestStopsTheCountdown() throws Exception {
		// An empty reply from the SMS endpoint counts as a failed request, which the test expects
		// to show error_net.
		StubServer.answer("SMSHandler.ashx", "");
		edit(R.id.edt_phone).setText("13912345678");
		activity.findViewById(R.id.btn_code).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// 倒计时已停：号码能改，过一秒按钮仍是“获取验证码”
		assertTrue(edit(R.id.edt_phone).isEnabled());
		// java.util.Timer runs in real time and is not driven by the looper, so the test sleeps
		// past one tick and then idles; a countdown still running would have changed the button
		// text by now.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.btn_code), ((Button) activity.findViewById(R.id.btn_code)).getText().toString());
	}

	@Test
	public void aShortLineNumberWithAPlusOpensWithAnEmptyPhone() {
		// The activity is built but not yet set up, so the shadow line number is in place before
		// the screen reads it during setup.
		ActivityController<BindingPhoneActivity> other = Robolectric.buildActivity(BindingPhoneActivity.class);
		shadowOf((TelephonyManager) other.get().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15551234567");
		assertEquals("", ((EditText) other.setup().get().findViewById(R.id.edt_phone)).getText().toString());
	}
}
