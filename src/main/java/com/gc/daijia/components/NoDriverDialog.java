/*
 * Dialog that only shows the fixed dialog_nodriver layout in the given theme.
 */
package com.gc.daijia.components;

import android.app.Dialog;
import android.content.Context;

import com.gc.daijia.R;

public class NoDriverDialog extends Dialog {

	public NoDriverDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_nodriver);
	}

}
