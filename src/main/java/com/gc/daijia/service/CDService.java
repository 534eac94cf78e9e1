/*
 * Runs a once-a-second countdown for a bidding round and reports each step by broadcasting action
 * com.gc.daijia.cd with an int "index" extra that names the event. Every fifth tick a side thread
 * asks the server for the bidder count and stores it in drivers, which the timer thread reads to
 * choose how the round ends. The round ends when the count reaches five or when the countdown runs
 * out; the result is then fetched, handed to CDBase on success, and the timer cancelled. The round
 * number is read from CDBase at start, so it must be set there before the service starts.
 */
package com.gc.daijia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.gc.daijia.pojo.CDBase;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.gclibrary.MyUrlClient;

import java.util.Timer;
import java.util.TimerTask;

public class CDService extends Service {
	/**
	 * Seconds left, counting down from TIME_CD; it reaches -1 one tick after the last published
	 * value, 0.
	 */
	private int cd;
	private Timer cdTimer;
	private final int TIME_CD = 90;
	private Intent cdIntent;
	private String jsonStr;
	private String number;
	private String countResult;
	private static final int NO_DRIVER_BID = 1011;
	private static final int PROCESSING_RESULT = 1012;
	/**
	 * Latest parsed bidder count, written by the count threads and read on the timer thread; it
	 * starts at 0 and keeps its last value when a reply is not numeric.
	 */
	private int drivers;
	private static final int DIALOG_COUNT = 1013;
	private static final int BIDDING_END_NORMAL = 1021;
	private static final int BIDDING_END_ERROR = 1022;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start resets the countdown and replaces the timer; an earlier timer is cancelled
		// first.
		if (cdTimer != null) {
			cdTimer.cancel();
		}
		cd = TIME_CD;
		number = CDBase.getInstance().getNumber();
		cdIntent = new Intent("com.gc.daijia.cd");
		cdTimer = new Timer();
		cdTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// With cd starting at 90, counts are requested at 90, 85, down to 0, which is 19
				// requests; -1 % 5 is -1 in Java, so the final tick never starts one.
				if (cd % 5 == 0) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 每5秒统计竞标司机数
							countResult = HttpHelper.getServerGetResult(MyUrlClient.getInstance()
									.countBiddingDrivers(
											number,
											CommonUtil
													.getCurrentVersion(getApplicationContext())));
							if (checkCountResult(countResult)) {
								CDBase.getInstance().setDrivers(drivers);
								// 用自己的 intent，不与计时线程争用 cdIntent 的 index
								sendBroadcast(new Intent("com.gc.daijia.cd").putExtra("index", PROCESSING_RESULT));
							}
						}
					}).start();
				}
				// Each value from 90 down to 0 is published once, so the countdown ends on the
				// 92nd tick, about 91 seconds after start.
				if (cd != -1) {
					CDBase.getInstance().setCd(cd--);
					cdIntent.putExtra("index", DIALOG_COUNT);
					sendBroadcast(cdIntent);
				} else {
					// cd时间到，开始判断结果
					jsonStr = HttpHelper.getServerGetResult(MyUrlClient.getInstance().biddingResult(
							number, CommonUtil.getCurrentVersion(getApplicationContext())));
					// 总数为0，倒计时结束，表示无司机竞标
					if (drivers == 0) {
						// A zero count takes priority, whatever the server returned for the
						// result.
						cdIntent.putExtra("index", NO_DRIVER_BID);
						sendBroadcast(cdIntent);
					} else {
						if (TextUtils.isEmpty(jsonStr) || "error".equals(jsonStr)) {
							// 出错
							cdIntent.putExtra("index", BIDDING_END_ERROR);
							sendBroadcast(cdIntent);
						} else {
							CDBase.getInstance().setJsonStr(jsonStr);
							// 有结果，竞价结束
							cdIntent.putExtra("index", BIDDING_END_NORMAL);
							sendBroadcast(cdIntent);
						}
					}
					cdTimer.cancel();
					return;
				}
				// Checked on every tick, so reaching 5 bidders ends bidding early. The -1 case has
				// already returned, so only one end broadcast goes out.
				if (drivers >= 5) {
					// 司机数达到5，提前结束竞价
					jsonStr = HttpHelper.getServerGetResult(MyUrlClient.getInstance().biddingResult(
							number, CommonUtil.getCurrentVersion(getApplicationContext())));
					if (TextUtils.isEmpty(jsonStr) || "error".equals(jsonStr)) {
						// 出错
						cdIntent.putExtra("index", BIDDING_END_ERROR);
						sendBroadcast(cdIntent);
					} else {
						CDBase.getInstance().setJsonStr(jsonStr);
						// 竞价结束
						cdIntent.putExtra("index", BIDDING_END_NORMAL);
						sendBroadcast(cdIntent);
					}
					cdTimer.cancel();
				}
			}
		}, 0, 1000);
		System.gc();
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// 服务停止时取消倒计时
		if (cdTimer != null) {
			cdTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 解析司机数，成功时保存到drivers
	 * 
	 * @param result
	 * @return 是否为数字
	 */
	private boolean checkCountResult(String result) {
		boolean isNumber = false;
		try {
			drivers = Integer.parseInt(result);
			isNumber = true;
		} catch (Exception e) {
			isNumber = false;
		}
		return isNumber;
	}

}
