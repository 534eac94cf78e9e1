/*
 * A waiting dialog built from the dialog_waiting layout that cannot be cancelled and exposes its
 * count and persons text views so callers can update them.
 */
package com.gc.daijia.components;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.gc.daijia.R;

public class WaitingDialog extends Dialog {
    private TextView countTxt;
    private TextView personsTxt;

    public WaitingDialog(Context context, int theme) {
        super(context, theme);
        // Back presses and outside taps do not close it, so the caller must dismiss it.
        setCancelable(false);
        setContentView(R.layout.dialog_waiting);
        initDialogView();
    }

    public TextView getCountTxt() {
        return countTxt;
    }

    public void setCountTxt(TextView countTxt) {
        this.countTxt = countTxt;
    }

    public TextView getPersonsTxt() {
        return personsTxt;
    }

    /**
     * Replaces the field only, not the view shown in the layout.
     */
    public void setPersonsTxt(TextView personsTxt) {
        this.personsTxt = personsTxt;
    }

    private void initDialogView() {
        countTxt = (TextView) findViewById(R.id.txt_count);
        personsTxt = (TextView) findViewById(R.id.txt_persons);
    }
}
