// 替身：二维码扫描（摄像头）的 CaptureActivity。一打开就结束：结果为 RESULT_OK 与 String 附加值 "result"，
// 其值取自系统属性 daijia.scan，其次环境变量 DAIJIA_SCAN；为空时结果为 RESULT_CANCELED
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = System.getProperty("daijia.scan");
		if (text == null) {
			text = System.getenv("DAIJIA_SCAN");
		}
		if (text == null || text.length() == 0) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
