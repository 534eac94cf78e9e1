/*
 * Hosts only a confirmation dialog for cancelling a download. Confirming stops the download
 * through UpdateUtil and closes the activity, while cancelling just closes it. The activity also
 * finishes itself whenever it is paused.
 */
package com.gc.daijia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.gc.daijia.components.MyCustomDialog;
import com.gc.daijia.utils.UpdateUtil;

public class EmptyActivity extends Activity {
	
	private MyCustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_empty);
		
		showCancelDialog();
	}
	
	// 取消对话框
	private void showCancelDialog() {
		dialog = new MyCustomDialog(this, R.style.WaitingDialog);
		dialog.setContent(R.string.txt_canceldown);
		// 确定
		dialog.setOkBtnClickListener(R.string.btn_ok,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops the download through the UpdateUtil instance before closing.
						UpdateUtil.getInstance(getApplicationContext()).stopDownload();
						finish();
					}
				});
		// 取消
		dialog.setCancelBtnClickListener(
				R.string.btn_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						finish();
					}
				});

		dialog.show();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Finishing on pause keeps this activity from staying in the back stack once the user
		// leaves it; onDestroy then dismisses the dialog.
		finish();
		super.onPause();
	}

}
