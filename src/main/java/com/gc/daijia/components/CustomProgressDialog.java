package com.gc.daijia.components;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.gc.daijia.R;

/**
 * 加载中对话框：图标加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		// The content view is set only here, so setMessage can find the text view only on dialogs
		// made by createDialog.
		dialog.setContentView(R.layout.dialog_loading);
		return dialog;
	}

	/**
	 * 设置提示文字
	 */
	public void setMessage(String message) {
		TextView text = (TextView) findViewById(R.id.text);
		// If the layout has no such view, the message is left unset without error.
		if (text != null) {
			text.setText(message);
		}
	}
}
