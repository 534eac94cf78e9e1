/*
 * Declares a shadow for TabHost.TabSpec that overrides no methods.
 */
package com.gc.daijia.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
