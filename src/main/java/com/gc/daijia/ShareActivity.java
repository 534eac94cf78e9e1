/*
 * Shows a bottom dialog as soon as it is created, offering sharing to a WeChat chat, to WeChat
 * moments or by SMS. The WeChat options send a web page message through the api inherited from
 * WXEntryActivity, but only if the client package was found at start; SMS opens the system compose
 * screen. Each successful path cancels the dialog, logs a "way_share" event with the chosen type
 * and finishes; the cancel button and any pause also end the screen.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends WXEntryActivity{
	
	private Dialog dlg;
	
	/**
	 * Checked once in onCreate; both WeChat buttons read it rather than checking again.
	 */
	private boolean isInstall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		
		isInstall = isInstallWx("com.tencent.mm");
		
		showShareAlert();
	}
	
	/**
     * 判断微信是否安装
     * 
     * @param packageName
     * @return 判断结果 
     *         true 此应用程序已安装 
     *         false 此应用程序没安装
     */
    private boolean isInstallWx(String packageName) {
		// A package that is not installed makes getPackageInfo throw, which lands in the catch and
		// yields false.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
    
    @SuppressLint("InflateParams")
	private void showShareAlert() {
    	dlg = new Dialog(this, R.style.ShareDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_share, null);
		// A very large minimum width makes the sheet fill whatever width the dialog window gives
		// it.
		layout.setMinimumWidth(10000);

		TextView wechatTxt = (TextView) layout.findViewById(R.id.txt_wechat);
		wechatTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInstall){
					wechatShare(0);
				} else {
					Toast.makeText(ShareActivity.this, getResources().getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView momentsTxt = (TextView) layout.findViewById(R.id.txt_moments);
		momentsTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInstall){
					wechatShare(1);
				} else {
					Toast.makeText(ShareActivity.this, getResources().getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView smsTxt = (TextView) layout.findViewById(R.id.txt_sms);
		smsTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareSms();
			}
		});

		Button cancelBtn = (Button) layout.findViewById(R.id.btn_cancel); // 取消
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				finish();
			}
		});

		Window window = dlg.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		wl.y = -1000;

		// 设置显示位置
		wl.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(wl);
		dlg.setContentView(layout);
		// Not cancelable, so back and outside taps leave it open and only the buttons close it.
		dlg.setCancelable(false);
		dlg.show();// 显示对话框

		WindowManager m = this.getWindowManager();

		Display d = m.getDefaultDisplay();  // 获取屏幕宽

		// The width is set after show to the full display width and pushed to the window again.
		wl.width = d.getWidth();
		dlg.getWindow().setAttributes(wl);
    }
    
    private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject(getResources()
				.getString(R.string.share_url));
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getResources().getString(R.string.app_name);
		msg.description = getResources().getString(R.string.share_body);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(thumb);

		Req req = new Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 goes to a single chat; any other value goes to moments.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
		
		// The dialog is closed right after the request is sent, before logging and finish.
		dlg.cancel();
		Map<String, String> map = new HashMap<String, String>();

		if(flag == 0){
			map.put("type", "微信好友");
		} else {
			map.put("type", "微信朋友圈");
		}
		MobclickAgent.onEvent(ShareActivity.this, "way_share", map);
		finish();
	}
    
    private void shareSms() {
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		smsIntent.putExtra("sms_body", getResources().getString(R.string.share_body));
		try {
			startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			// 没有能发短信的应用（如平板）：和未装微信一样只提示
			Toast.makeText(ShareActivity.this, getResources().getString(R.string.sms_client_inavailable), Toast.LENGTH_SHORT).show();
			// Returning here keeps the dialog open so another option can still be chosen.
			return;
		}
		
		dlg.cancel();
		Map<String, String> map = new HashMap<String, String>();

		map.put("type", "短信");
		MobclickAgent.onEvent(ShareActivity.this, "way_share", map);
		finish();
	}
   
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Any pause, including one caused by another app coming to the front, closes the dialog
		// and ends this screen; dlg is always set by onCreate before this runs.
		dlg.cancel();
		finish();
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
