/*
 * Shadows TabActivity with plain ShadowActivity behaviour, adding nothing of its own.
 */
package com.gc.daijia.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
