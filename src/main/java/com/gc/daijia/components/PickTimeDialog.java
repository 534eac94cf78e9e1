/*
 * A dialog with three wheels (day, hour and ten-minute step) for picking a future time, defaulting
 * to 20 or 30 minutes from now. The constructor computes that default as dCalendar and derives the
 * wheel indexes from it, then sets up each wheel. The scroll listeners share those indexes and
 * push any choice earlier than the default forward. getCalendar turns the wheel positions into
 * offsets from dCalendar, but returns the default itself while timeScrolled is true.
 */
package com.gc.daijia.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.gc.daijia.R;
import com.gc.daijia.adapter.ArrayWheelAdapter;
import com.gc.daijia.adapter.OnWheelScrollListener;
import com.gc.daijia.components.view.WheelView;

import java.util.Calendar;

public class PickTimeDialog extends Dialog {
	/**
	 * Set by each wheel's scroll-start callback and cleared when its finish callback ends,
	 * including after any corrective scroll it starts.
	 */
	private boolean timeScrolled = false;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minWheel;

	/**
	 * Labels for today, tomorrow and the day after; the item index is the day offset used by
	 * getCalendar.
	 */
	private String[] dayArray = { "今天", "明天", "后天" };

	/**
	 * Filled with "0" to "23" in initHourWheel, so each item index equals its hour.
	 */
	private String hourArray[] = new String[24];
	/**
	 * Minute steps of ten; an index times ten is the minute, so the default minute is rounded down
	 * to its step.
	 */
	private String minArray[] = { "0", "10", "20", "30", "40", "50" };

	private int curHour;
	private int delayHour;
	private int delayMin;

	/**
	 * Wheel positions of the default time; the listeners treat hourIndex and minIndex as the
	 * earliest allowed choice.
	 */
	private int dayIndex;
	private int hourIndex;
	private int minIndex;

	private Button okBtn;
	private Button cancelBtn;

	private int DELAY_MINS = 20;

	/**
	 * Time at construction; curHour and the rounding test read it.
	 */
	private Calendar c;
	private Calendar dCalendar; // delay time

	public PickTimeDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_picktime);
		dayWheel = (WheelView) findViewById(R.id.wheel_day);
		hourWheel = (WheelView) findViewById(R.id.wheel_hour);
		minWheel = (WheelView) findViewById(R.id.wheel_minute);
		okBtn = (Button) findViewById(R.id.btn_ok);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);

		c = Calendar.getInstance();
		curHour = c.get(Calendar.HOUR_OF_DAY);

		dCalendar = Calendar.getInstance();
		// Minutes whose last digit is 6 to 9 get 30 more, the others 20: at 14:23 the default is
		// 14:43, and at 14:27 it is 14:57.
		if (c.get(Calendar.MINUTE) % 10 < 6) {
			dCalendar.setTimeInMillis(System.currentTimeMillis() + DELAY_MINS * 60 * 1000);
		} else {
			dCalendar.setTimeInMillis(System.currentTimeMillis() + (DELAY_MINS + 10) * 60 * 1000);
		}
		delayHour = dCalendar.get(Calendar.HOUR_OF_DAY);
		hourIndex = delayHour;
		// A default hour below the current one means midnight was crossed, e.g. 23:50 plus 30
		// minutes gives 00:20, so tomorrow is preselected.
		if (delayHour < curHour) {
			dayIndex = 1;
		} else {
			dayIndex = 0;
		}
		delayMin = dCalendar.get(Calendar.MINUTE);
		// Rounds down to the step: minute 43 gives index 4, shown as "40".
		minIndex = delayMin / 10;
		if (minIndex >= 6) {
			minIndex -= 6;
		}

		// Must run after the indexes are set, since each wheel starts at its index and the
		// listeners compare against them.
		initDayWheel();
		initHourWheel();
		initMinWheel();
	}

	public boolean isTimeScrolled() {
		return timeScrolled;
	}

	public void setTimeScrolled(boolean timeScrolled) {
		this.timeScrolled = timeScrolled;
	}

	public Calendar getdCalendar() {
		return dCalendar;
	}

	public void setdCalendar(Calendar dCalendar) {
		this.dCalendar = dCalendar;
	}

	/**
	 * init day wheel
	 */
	private void initDayWheel() {
		dayWheel.setAdapter(new ArrayWheelAdapter<String>(dayArray));
		dayWheel.setCurrentItem(dayIndex);

		dayWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// On today, an hour earlier than the default, or a minute earlier than the default at
				// that hour, is scrolled forward to it; if the default is already tomorrow, the day
				// wheel is moved to 1.
				if (dayWheel.getCurrentItem() == 0) {
					if (hourWheel.getCurrentItem() < hourIndex) {
						timeScrolled = true;
						hourWheel.scroll(
								hourIndex - hourWheel.getCurrentItem(), 400);
					}
					if (hourWheel.getCurrentItem() <= hourIndex
							&& minWheel.getCurrentItem() < minIndex) {
						timeScrolled = true;
						minWheel.scroll(
								minIndex - minWheel.getCurrentItem(), 400);
					}
					if (delayHour < curHour) {
						timeScrolled = true;
						dayWheel.setCurrentItem(1);
					}
				}

				// When the default fell on tomorrow, tomorrow's minutes at the default hour are kept
				// at or after the default minute.
				if (dayWheel.getCurrentItem() == 1
						&& delayHour < curHour
						&& hourWheel.getCurrentItem() == hourIndex
						&& minWheel.getCurrentItem() < minIndex) {
					timeScrolled = true;
					minWheel.scroll(minIndex - minWheel.getCurrentItem(), 400);
				}
				// Cleared after any corrective scroll is started, so getCalendar reads the wheels
				// again.
				timeScrolled = false;
			}
		});
	}

	/**
	 * init hour wheel
	 */
	private void initHourWheel() {
		hourWheel.setCyclic(true);
		hourWheel.setLabel("点");

		for (int i = 0; i < 24; i++) {
			hourArray[i] = String.valueOf(i);
		}
		hourWheel.setAdapter(new ArrayWheelAdapter<String>(hourArray));
		hourWheel.setCurrentItem(hourIndex);

		hourWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Only the hour is corrected here; an early minute at the default hour is left to
				// the day and minute listeners.
				if ((dayWheel.getCurrentItem() == 0)
						&& (hourWheel.getCurrentItem() < hourIndex)) {
					timeScrolled = true;
					hourWheel.scroll(hourIndex - hourWheel.getCurrentItem(), 400);
				}
				timeScrolled = false;
			}
		});
	}

	/**
	 * init minute wheel
	 */
	private void initMinWheel() {
		minWheel.setCyclic(true);
		minWheel.setLabel("分");
		minWheel.setAdapter(new ArrayWheelAdapter<String>(minArray));
		minWheel.setCurrentItem(minIndex);

		minWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (dayWheel.getCurrentItem() == 0
						&& hourWheel.getCurrentItem() == hourIndex
						&& minWheel.getCurrentItem() < minIndex) {
					timeScrolled = true;
					minWheel.scroll(minIndex - minWheel.getCurrentItem(), 400);
				}
				// Crossing midnight with a delay of at most 30 minutes always lands in hour 0, so
				// hour 0 here is the default hour.
				if (dayWheel.getCurrentItem() == 1
						&& hourWheel.getCurrentItem() == 0
						&& delayHour < curHour
						&& minWheel.getCurrentItem() < minIndex) {
					timeScrolled = true;
					minWheel.scroll(minIndex - minWheel.getCurrentItem(), 400);
				}
				timeScrolled = false;
			}
		});
	}

	/**
	 * init calendar,set default value for 20 or 30 mins later
	 */
	public Calendar initCalendar() {
		// Replaces dCalendar, the base of getCalendar, using the present time and the minute
		// stored in c; the wheel indexes from the constructor are not recomputed.
		dCalendar = Calendar.getInstance();
		if (c.get(Calendar.MINUTE) % 10 < 6) {
			dCalendar.setTimeInMillis(System.currentTimeMillis() + DELAY_MINS * 60 * 1000);
		} else {
			dCalendar.setTimeInMillis(System.currentTimeMillis() + (DELAY_MINS + 10) * 60 * 1000);
		}
		return dCalendar;
	}

	public Calendar getCalendar() {
		// While a wheel is moving the chosen values are not applied and dCalendar, the default, is
		// returned.
		if (!timeScrolled) {
			// Offsets are taken from the default, so wheels left at a 14:43 default give 40 - 43 =
			// -3 minutes, i.e. 14:40; choosing tomorrow 9:10 instead gives -5 h, -33 min and +1
			// day, so tomorrow 09:10.
			int hourOffset = Integer.parseInt(hourArray[hourWheel.getCurrentItem()]) - dCalendar.get(Calendar.HOUR_OF_DAY);
			int minOffset = Integer.parseInt(minArray[minWheel.getCurrentItem()]) - dCalendar.get(Calendar.MINUTE);
			int dayOffset = 0;
			switch (dayWheel.getCurrentItem()) {
				case 0:
					dayOffset = 0;
					break;
				case 1:
					dayOffset = 1;
					break;
				case 2:
					dayOffset = 2;
					break;
			}
			// dCalendar already falls on the default day (tomorrow when the delay crossed midnight)
			dayOffset -= dayIndex;
			// These int products stay below overflow: two days is 172,800,000 ms. The choice is a
			// copy, so dCalendar stays the default and each call gives the same time.
			Calendar chosen = (Calendar) dCalendar.clone();
			chosen.setTimeInMillis(dCalendar.getTimeInMillis()
					+ minOffset * 60 * 1000 + hourOffset * 60 * 60 * 1000 + dayOffset * 24 * 60 * 60 * 1000);
			return chosen;
		}
		return dCalendar;
	}

	/**
	 * Returns the label, not an offset.
	 */
	public String getDay() {
		return dayArray[dayWheel.getCurrentItem()];
	}

	public void setOkBtnClickListener(View.OnClickListener listener) {
		okBtn.setOnClickListener(listener);
	}

	public void setCancelBtnClickListener(View.OnClickListener listener) {
		cancelBtn.setOnClickListener(listener);
	}
}
