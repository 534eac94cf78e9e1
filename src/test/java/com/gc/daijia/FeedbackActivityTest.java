/*
 * Tests the feedback screen with a client ID and user name stored before it starts. It checks the
 * live character counter, a successful post that closes the screen, the 200-character cap, refusal
 * of blank text, and the redirect to phone binding when the client ID is empty at the time of the
 * click.
 */
package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	/**
	 * Both fields are rebuilt in setUp, so every test starts with a fresh, empty form.
	 */
	private FeedbackActivity activity;
	private EditText content;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.prefs().saveValueByKey("clientID", "10001");
		TestSupport.prefs().saveValueByKey("userName", "13800138000");
		activity = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
		content = (EditText) activity.findViewById(R.id.edt_content);
	}

	@Test
	public void feedbackIsPostedAndConfirmed() {
		content.setText("司机很准时，服务周到");
		// Idling lets the text watcher update the counter. The text has 10 characters, 5 + 1 comma
		// + 4, hence "10".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10", ((TextView) activity.findViewById(R.id.txt_words)).getText().toString());
		activity.findViewById(R.id.btn_feedback).performClick();
		// The activity finishes once the server accepts the post.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(activity.getString(R.string.fdb_succeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textIsLimitedEmptyTextRefusedAndNoClientAskedToBind() {
		// 超过 200 字时刚输入的字被删掉
		StringBuilder text = new StringBuilder();
		while (text.length() < 200) {
			text.append("好");
		}
		content.setText(text);
		// Putting the cursor at the end means the appended character sits at index 200, the one
		// the watcher removes.
		content.setSelection(200);
		content.getText().append("多");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text.toString(), content.getText().toString());
		assertEquals("200", ((TextView) activity.findViewById(R.id.txt_words)).getText().toString());

		// Text of spaces only is refused with a toast and the screen stays open.
		content.setText("   ");
		activity.findViewById(R.id.btn_feedback).performClick();
		assertEquals(activity.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The client ID is cleared after the screen started, so it is checked at click time and
		// not at creation.
		TestSupport.prefs().saveValueByKey("clientID", "");
		content.setText("有意见");
		activity.findViewById(R.id.btn_feedback).performClick();
		TestSupport.nextStarted(BindingPhoneActivity.class);
	}
}
