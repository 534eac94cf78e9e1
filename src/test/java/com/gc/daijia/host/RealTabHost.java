/*
 * Shadows TabHost with plain ShadowViewGroup behaviour, adding nothing of its own.
 */
package com.gc.daijia.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
