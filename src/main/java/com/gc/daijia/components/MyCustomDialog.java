/*
 * Message dialog with a title, a text body and up to three buttons; callers set the text and click
 * action of each button after construction.
 */
package com.gc.daijia.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gc.daijia.R;

public class MyCustomDialog extends Dialog {
	
	private TextView titleTxt,msgTxt;
	private Button okBtn, cancelBtn, confirmBtn;
	
	public Button getOkBtn() {
		return okBtn;
	}

	/**
	 * Replaces only the stored reference, not the button in the layout; later
	 * setOkBtnClickListener calls act on the given button.
	 */
	public void setOkBtn(Button okBtn) {
		this.okBtn = okBtn;
	}

	public Button getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(Button cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public MyCustomDialog(Context context, int theme) {
		super(context, theme);
		
		setContentView(R.layout.dialog_custom);
		
		titleTxt = (TextView) findViewById(R.id.txt_title);
		msgTxt = (TextView) findViewById(R.id.txt_content);
		okBtn = (Button) findViewById(R.id.btn_ok);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		// confirmBtn is the layout's btn_dial view.
		confirmBtn = (Button) findViewById(R.id.btn_dial);
	}
	
	@Override
	public void setTitle(int id){
		titleTxt.setText(id);
	}
	
	public void setContent(int id){
		msgTxt.setText(id);
	}
	
	public void setContent(String content){
		msgTxt.setText(content);
	}
	
	public void setOkBtnClickListener(int strID,android.view.View.OnClickListener l) {
		okBtn.setText(strID);
		okBtn.setOnClickListener(l);
	}
	
	public void setCancelBtnClickListener(int strID,android.view.View.OnClickListener l) {
		cancelBtn.setText(strID);
		cancelBtn.setOnClickListener(l);
	}
	
	/**
	 * Makes the third button visible before setting its label and listener.
	 */
	public void setConfirmBtnClickListener(int strID,android.view.View.OnClickListener l) {
		confirmBtn.setVisibility(View.VISIBLE);
		confirmBtn.setText(strID);
		confirmBtn.setOnClickListener(l);
	}
}
