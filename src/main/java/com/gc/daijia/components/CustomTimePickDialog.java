package com.gc.daijia.components;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.gc.daijia.R;

/**
 * A dialog that prompts the user for the time of day using a {@link TimePicker}.
 */
public class CustomTimePickDialog extends AlertDialog implements TimePicker.OnTimeChangedListener {
	
    /**
     * Called with the picked hour and minute when OK is pressed.
     */
    public interface OnTimeSetListener {

        /**
         * @param view The view associated with this listener.
         * @param hourOfDay The hour that was set.
         * @param minute The minute that was set.
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    
    private final TimePicker mTimePicker;
    private final OnTimeSetListener mCallBack;
	private View view;

    /**
     * @param context Parent.
     * @param callBack How parent is notified.
     * @param hourOfDay The initial hour.
     * @param minute The initial minute.
     * @param is24HourView Whether this is a 24 hour view, or AM/PM.
     */
    public CustomTimePickDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        // Uses the WaitingDialog style by default.
        this(context, R.style.WaitingDialog, callBack, hourOfDay, minute, is24HourView);
    }

    /**
     * @param context Parent.
     * @param theme the theme to apply to this dialog
     * @param callBack How parent is notified.
     * @param hourOfDay The initial hour.
     * @param minute The initial minute.
     * @param is24HourView Whether this is a 24 hour view, or AM/PM.
     */
    public CustomTimePickDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, theme);
        mCallBack = callBack;
                
        LayoutInflater inflater =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated here but only attached in myShow. The buttons are wired now
        // through this view.
        view = inflater.inflate(R.layout.dialog_picker_time, null);
        mTimePicker = (TimePicker)view.findViewById(R.id.picker_time);
        mTimePicker.setIs24HourView(is24HourView);
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
        
        setButton();
    }
    
    /**
     * Use this instead of show(). The custom view must be set after show(), otherwise the dialog
     * displays without it.
     */
    public void myShow() {
    	this.show();
        setContentView(view);
	}

    private void setButton() {
    	view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
		            // Clearing focus applies any value still being typed before the time is read.
		            mTimePicker.clearFocus();
		            mCallBack.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
		        }
				dismiss();
			}
		});
    	
    	view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
    }

    /**
     * Gets the {@link TimePicker} contained in this dialog.
     *
     * @return The time picker.
     */
    public TimePicker getTimePicker() {
        return mTimePicker;
    }

    public void updateTime(int hourOfDay, int minuteOfHour) {
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minuteOfHour);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, mTimePicker.getCurrentHour());
        state.putInt(MINUTE, mTimePicker.getCurrentMinute());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int hour = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }
}
