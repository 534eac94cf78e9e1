/*
 * A dialog that only shows the dialog_2dcode layout under the given theme, with no behaviour of
 * its own.
 */
package com.gc.daijia.components;

import android.app.Dialog;
import android.content.Context;

import com.gc.daijia.R;

/**
 * 显示二维码
 */
public class TwoDCodeDialog extends Dialog {

    public TwoDCodeDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_2dcode);
    }
}
