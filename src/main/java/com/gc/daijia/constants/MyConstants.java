/*
 * Shared constants: numeric codes for network type, tables and web pages, plus parallel arrays
 * that map menu and toggle positions to title strings and activities.
 */
package com.gc.daijia.constants;

import com.gc.daijia.ClientMoreActivity;
import com.gc.daijia.ClientNearbyActivity;
import com.gc.daijia.ClientReserveActivity;
import com.gc.daijia.ClientStartActivity;
import com.gc.daijia.DriverOnListActivity;
import com.gc.daijia.DriverOnMapActivity;
import com.gc.daijia.R;

public class MyConstants {
	public static final int CLIENT_MARK = 1;
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	public static final int NET_TYPE_2G = 120;
	public static final int NET_TYPE_WLAN = 121;
	public static final int startTable = 110;
	public static final int endTable = 111;

    public static final int OPEN_OFFICAL_WEBSITE = 100;
    public static final int OPEN_ABOUT_WEBSITE = 101;
    public static final int OPEN_COMMUNICATE_WEBSITE = 102;
    public static final int OPEN_DISCLAIMER_WEBSITE = 103;
	
	/**
	 * Parallel to CLIENT_ACTS: the title at each index names the activity at the same index, so
	 * both arrays must keep the same order and length.
	 */
	public static final int[] CLIENT_MENU_TITLES = new int[] { R.string.title_nearby, R.string.title_publish, R.string.title_reserve,
			R.string.title_more };
	/**
	 * Parallel to TYPE_ACTS, with two entries each.
	 */
	public static final int[] SHOW_TYPE = new int[] { R.string.btn_left, R.string.btn_right };
	public static final Class<?>[] TYPE_ACTS = { DriverOnMapActivity.class, DriverOnListActivity.class };
	public static final Class<?>[] CLIENT_ACTS = { ClientNearbyActivity.class, ClientStartActivity.class, ClientReserveActivity.class,
			ClientMoreActivity.class };
}
