/*
 * Disclaimer dialog with a text body and agree and refuse buttons whose labels and click actions
 * the caller supplies.
 */
package com.gc.daijia.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gc.daijia.R;

public class DisclaimDialog extends Dialog {
	
	private TextView contentTxt;
	private Button agreeBtn,refuseBtn;
	
	public DisclaimDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_disclaim);
		
		contentTxt = (TextView) findViewById(R.id.txt_disclaimer);
		agreeBtn = (Button) findViewById(R.id.btn_agree);
		refuseBtn = (Button) findViewById(R.id.btn_refuse);
	}
	
	public void setContent(String content){
		contentTxt.setText(content);
	}
	
	/**
	 * Sets only the label and listener; closing the dialog is left to the listener.
	 */
	public void setAgreeButton (int strID,View.OnClickListener l) {
		agreeBtn.setText(strID);
		agreeBtn.setOnClickListener(l);
	}
	
	public void setRefuseButton(int strID,View.OnClickListener l) {
		refuseBtn.setText(strID);
		refuseBtn.setOnClickListener(l);
	}
	
}
