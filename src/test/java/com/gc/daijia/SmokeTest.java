package com.gc.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.gc.gclibrary.MyUrlClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmokeTest {
	@Test
	public void resources() {
		assertEquals("代驾", RuntimeEnvironment.getApplication().getString(R.string.app_name));
		System.setProperty("daijia.server", "http://127.0.0.1:9/");
		assertTrue(MyUrlClient.getInstance().checkUpdate("1").startsWith("http://127.0.0.1:9/API/V10/VersionGet.ashx"));
	}
}
