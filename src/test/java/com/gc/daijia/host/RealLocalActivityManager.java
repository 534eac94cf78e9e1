package com.gc.daijia.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Host part: Robolectric cannot launch the activities a TabHost embeds through the real
 * LocalActivityManager, so this starts each one with Robolectric's ActivityController, as a child
 * of the activity group, and hands its window to the TabHost as a phone would. The current child
 * is resumed and paused with the group, and every child is destroyed with it.
 */
@Implements(LocalActivityManager.class)
public class RealLocalActivityManager {
	@RealObject
	private LocalActivityManager realObject;
	/**
	 * Children are keyed by tab id. Each one is built once and reused on later switches.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<String, ActivityController<? extends Activity>>();
	private String current;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = children.get(id);
		// Switching tabs while the group is resumed pauses the old child first, as a phone does.
		if (resumed && current != null && !id.equals(current)) {
			children.get(current).pause();
		}
		if (controller == null) {
			controller = build(intent);
			Activity parent = ReflectionHelpers.getField(realObject, "mParent");
			// The parent is set before create, so getParent() already works inside the child's
			// onCreate.
			ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
			Shadow.<ShadowActivity>extract(controller.get()).setParent(parent);
			ReflectionHelpers.setField(Activity.class, controller.get(), "mEmbeddedID", id);
			children.put(id, controller);
			// postCreate(null) means there is no saved state. A child is resumed only when the
			// group is resumed now; otherwise dispatchResume resumes it later.
			controller.create().start().postCreate(null);
			if (resumed) {
				controller.resume();
			}
		} else if (resumed && !id.equals(current)) {
			controller.resume();
		}
		current = id;
		return controller.get().getWindow();
	}

	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> build(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (current != null) {
			children.get(current).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		// Only the current child is resumed, so only that child needs pausing.
		resumed = false;
		if (current != null) {
			children.get(current).pause();
		}
	}

	/** The group is destroyed: its children are stopped and destroyed with it. */
	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Every child is stopped and destroyed, not only the current one.
		for (ActivityController<? extends Activity> controller : children.values()) {
			controller.stop().destroy();
		}
		children.clear();
		current = null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// Null until the first tab has been started, and again after the group is destroyed.
		return current == null ? null : children.get(current).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = children.get(id);
		return controller == null ? null : controller.get();
	}
}
