/*
 * Base activity that hides the title bar, offers short toast helpers, and turns the back key into
 * a press-twice-to-quit gesture.
 */
package com.gc.daijia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity{
	private long firstClickBackTime;//要退出的时候 首次点击返回键的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-less feature must be requested before content is set, so subclasses should
		// call setContentView only after this super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void showToast(CharSequence str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	public void showToast(int stringID){
		Toast.makeText(this, getResources().getString(stringID), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			  long secondClickBackTime = System.currentTimeMillis();
	           // firstClickBackTime starts at 0, so the first press always shows the toast; a
	           // press at 11500 ms after one at 10000 ms differs by 1500 and exits.
	           if (secondClickBackTime - firstClickBackTime > 3000) {
	              showToast(R.string.exit);
	               firstClickBackTime = secondClickBackTime;
	              return true;
	           } else {
	        	   //友盟统计，当程序被杀死时调用
	        	   MobclickAgent.onKillProcess(this); 
	        	   System.exit(0);//关闭程序
	           }
	        } 
		return super.onKeyDown(keyCode, event);
	}
}
