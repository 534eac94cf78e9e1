package com.gc.daijia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

	@Test
	public void unsetKeyReadsAsEmptyString() {
		SharedPreferencesUtil preferences = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		assertEquals("", preferences.getStringValueByKey("clientID"));
	}
}
