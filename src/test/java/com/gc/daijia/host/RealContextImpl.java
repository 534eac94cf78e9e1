package com.gc.daijia.host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: a phone copies a broadcast's intent when it is sent, while Robolectric delivers the
 * very object later on the main looper; a sender that reuses its intent (CDService) would then be
 * heard with the extras of a later send. This sends a copy, as the system does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class RealContextImpl extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		// The copy carries action, data and extras, so later changes to the sender's intent never
		// reach receivers.
		super.sendBroadcast(new Intent(intent));
	}
}
