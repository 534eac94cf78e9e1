/*
 * Rating dialog: a RatingBar sets a whole-star score and a tip line describing it, both read back
 * through getRating and getTip once the submit listener fires.
 */
package com.gc.daijia.components;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gc.daijia.R;

public class CommentDialog extends Dialog {
	
	private TextView tipTxt;
	private RatingBar ratingBar;
	/**
	 * Starts at 3 before any rating change; the tip text keeps its layout value until the first
	 * change.
	 */
	private int stars;
	private Button submitBtn;
	
	public CommentDialog(Context context, int theme) {
		super(context, theme);
		
		setContentView(R.layout.dialog_comment);
		
		tipTxt = (TextView) findViewById(R.id.txt_comm_tip);
		stars = 3;
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// Fractions are truncated and zero is raised to one, e.g. 0.5 gives 0 and then 1,
				// so a zero score is never stored.
				stars = (int) rating;
				if (stars == 0) {
					stars = 1;
				}
				// The tip is updated through the handler, which picks the string matching the
				// current stars.
				handler.sendEmptyMessage(0);
			}
		});
		submitBtn = (Button) findViewById(R.id.btn_submit);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (stars) {
			case 0:
				tipTxt.setText(R.string.comm_one);
				break;
			case 1:
				tipTxt.setText(R.string.comm_one);
				break;
			case 2:
				tipTxt.setText(R.string.comm_two);
				break;
			case 3:
				tipTxt.setText(R.string.comm_three);
				break;
			case 4:
				tipTxt.setText(R.string.comm_four);
				break;
			case 5:
				tipTxt.setText(R.string.comm_five);
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	public void setOkBtnClickListener(View.OnClickListener l) {
		submitBtn.setOnClickListener(l);
	}
	
	public String getTip(){
		return tipTxt.getText().toString();
	}
	
	public int getRating(){
		return stars;
	}
	
}
