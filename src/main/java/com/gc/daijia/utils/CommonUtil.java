/*
 * Collects static helpers for dates, app version, coordinates and device identity. Its instance
 * methods, which need the Context given to the constructor, detect and create a launcher shortcut.
 * hasShortCut finds the launcher package among running processes through getLauncherPkgName, then
 * queries that launcher's favorites provider by the app's label. formatTime and getCurrentVersion
 * serve the order model and the countdown service.
 */
package com.gc.daijia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gc.daijia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CommonUtil {
	/**
	 * Used only by the instance methods; createShortcut also casts it to Activity.
	 */
	private Context context;

	public CommonUtil(Context context) {
		this.context = context;
	}

	/**
	 * 计算驾龄
	 * 
	 * @param startYear
	 * @return
	 */
	public static String getDrivingExperience(String startYear) {
		// Both parses throw NumberFormatException on non-numeric text; a start year three below
		// the current year yields "3".
		int nowYear = Integer.parseInt(getDate("yyyy"));
		int year = Integer.parseInt(startYear);
		return String.valueOf(nowYear - year);
	}

	private static String getDate(String format) {
		// A fresh formatter per call avoids sharing SimpleDateFormat's mutable state across
		// threads.
		return new SimpleDateFormat(format, Locale.CHINESE).format(new Date());
	}

	/**
	 * 判断是否已经添加了快捷方式
	 * 
	 * @return
	 */
	public boolean hasShortCut() {
		String title = null;
		try {
			final PackageManager pm = context.getPackageManager();
			// If the label lookup fails, title stays null and the query below still runs with it.
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA))
					.toString();
		} catch (Exception e) {
		}
		String url = "content://" + getLauncherPkgName() + ".settings/favorites?notify=true";
		Uri CONTENT_URI = Uri.parse(url);
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, "title=?",
				new String[] { title }, null);
		// Any matching row counts as an existing shortcut, while a null cursor counts as none.
		boolean hasShortCut = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return hasShortCut;
	}

	/**
	 * 获取Launcher包名
	 * 
	 * @return
	 */
	private String getLauncherPkgName() {
		String pkgName = null;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		// Returns the first process whose name contains both "launcher" and "android", or null
		// when none does.
		for (ActivityManager.RunningAppProcessInfo info : list) {
			pkgName = info.processName;
			if (pkgName.contains("launcher") && pkgName.contains("android")) {
				return pkgName;
			}
		}
		return null;
	}

	/**
	 * 创建快捷方式
	 */
	public void createShortcut() {
		Intent mintent = new Intent(Intent.ACTION_MAIN);
		mintent.addCategory(Intent.CATEGORY_LAUNCHER);
		// getLocalClassName is relative to the package, so a local name X yields the component
		// <package>.X.
		ComponentName comp = new ComponentName(context.getPackageName(), context.getPackageName()
				+ "." + ((Activity) context).getLocalClassName());
		mintent.setComponent(comp);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// false asks the launcher not to add a second copy under the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mintent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		context.sendBroadcast(shortcut);
	}

	/**
	 * 格式化时间
	 * 
	 * @param targetPattern
	 * @param timeStr
	 * @return
	 */
	public static String formatTime(String targetPattern, String timeStr) {
		String formatedTime;
		String pattern = "";
		// The dash check comes first, so text containing both separators is parsed with the dash
		// pattern.
		if (timeStr.contains("-")) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (timeStr.contains("/")) {
			pattern = "yyyy/MM/dd HH:mm";
		}
		try {
			// Parsing stops after the minutes, so trailing seconds in the input are ignored and
			// dropped from the output.
			formatedTime = new SimpleDateFormat(targetPattern, Locale.CHINA)
					.format(new SimpleDateFormat(pattern, Locale.CHINA).parse(timeStr));
		} catch (ParseException e) {
			e.printStackTrace();
			// On a failed parse the current time is returned in the target pattern rather than an
			// error.
			formatedTime = new SimpleDateFormat(targetPattern, Locale.CHINA).format(new Date());
		}
		return formatedTime;
	}

	/**
	 * 坐标是否无效（任一值乘以1E6后小于1）
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static boolean checkLocation(double latitude, double longitude) {
		// True means unusable: a latitude of 0 gives 0 < 1, and any negative value is rejected
		// too.
		return latitude * 1E6 < 1 || longitude * 1E6 < 1;
	}

	/**
	 * 当前版本
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurrentVersion(Context context) {
		// Returned when the package lookup fails.
		String currentVersion = "1.0.0";
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return currentVersion;
	}

	/**
	 * 获取手机信息 格式为json字符串
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceInfo(Context context) {
		// Stays null when any step throws, such as a refused phone permission, so callers get null
		// rather than partial JSON.
		String json = null;
		try {
			JSONObject json_mine = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();// 设备ID
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json_mine.put("mac", mac);
			// Falls back from the telephony ID to the MAC address, then to ANDROID_ID, so a blank
			// value at one step moves on to the next; the fixed MAC newer systems report is skipped.
			if (TextUtils.isEmpty(device_id) && !"02:00:00:00:00:00".equals(mac)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json_mine.put("device_id", device_id);
			json = json_mine.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
