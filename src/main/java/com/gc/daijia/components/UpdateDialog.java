/*
 * A confirm dialog built from the dialog_update layout, with a message and two buttons; callers
 * set the text and the click listeners, and the dialog adds no handling of its own to the buttons.
 */
package com.gc.daijia.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gc.daijia.R;

public class UpdateDialog extends Dialog {
    private TextView msgTxt;
    private Button okBtn;
    private Button cancelBtn;

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_update);
        msgTxt = (TextView) findViewById(R.id.txt_content);
        okBtn = (Button) findViewById(R.id.btn_ok);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * Works before or after show, since the views are bound in the constructor.
     */
    public void setContent(String msg) {
        msgTxt.setText(msg);
    }

    public void setOkBtnClickListener(View.OnClickListener listener) {
        okBtn.setOnClickListener(listener);
    }

    public void setCancelBtnClickListener(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
    }
}
