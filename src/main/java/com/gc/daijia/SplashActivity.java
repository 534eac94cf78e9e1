/*
 * Shows a splash screen, then decides where to go next by comparing the installed version with the
 * server's. onCreate reads the installed version name and the last saved one. With network, a
 * worker thread parses both version numbers and posts VERSION_NEW, VERSION_FORCE or GO_CLIENT to
 * the main-thread handler, which shows the matching dialog or navigates. Without network it posts
 * GO_CLIENT after SPLASH_DELAY. GO_CLIENT opens the guide screen instead of the main screen
 * whenever the installed version differs from the stored lastVersion.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.gc.daijia.components.MyCustomDialog;
import com.gc.daijia.components.UpdateDialog;
import com.gc.daijia.pojo.UpdateInfo;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.FileAccess;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.daijia.utils.UpdateUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
	
	private static final long SPLASH_DELAY = 2000;
	private MyCustomDialog customDialog;
	private UpdateInfo updateInfo;
	private Intent intent;
	private UpdateDialog updateDialog;
	private UpdateUtil updateUtil;
	private SharedPreferencesUtil preferences;
	/**
	 * Message codes handled by handler; the worker thread posts them so that dialogs and activity
	 * starts run on the main thread.
	 */
	private static final int VERSION_NEW = 101;
	private static final int VERSION_FORCE = 102;
	private static final int GO_CLIENT = 1002;
	/**
	 * Versions as doubles, built by getCurrentVersion and from the server's aversion string; an
	 * update is offered only when remoteVersion is strictly greater.
	 */
	private double currentVersion;
	private double remoteVersion;
	private boolean isForceUpdate;
	/**
	 * curVersion is the raw installed versionName; lastVersion is the value stored under
	 * "lastVersion", and GO_CLIENT compares the two.
	 */
	private String lastVersion,curVersion;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VERSION_NEW:
				updateDialog = new UpdateDialog(SplashActivity.this,
						R.style.WaitingDialog);
				updateDialog
						.setOkBtnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Optional update: the download is started and the app continues
								// to the next screen whichever button is pressed.
								updateUtil.startDownload();
								updateDialog.dismiss();
								handler.sendEmptyMessage(GO_CLIENT);
							}
						});
				updateDialog.setCancelBtnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateDialog.dismiss();
						handler.sendEmptyMessage(GO_CLIENT);
					}
				});
				// Reads the release notes that getRemoteVersion wrote to this path before posting
				// the message.
				updateDialog.setContent(FileAccess.readFileSdcard("/DaijiaMarket/update.txt"));
				updateDialog.setCancelable(false);
				updateDialog.show();
				break;
			case VERSION_FORCE:
				customDialog = new MyCustomDialog(SplashActivity.this,
						R.style.WaitingDialog);
				customDialog.setContent(FileAccess.readFileSdcard("/DaijiaMarket/update.txt"));
				customDialog.setOkBtnClickListener(R.string.btn_ok,new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// Forced update: the dialog stays open and the user is sent to the home
						// screen while the download runs; the only other choice, cancel, ends the
						// process.
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addCategory(Intent.CATEGORY_HOME);
						startActivity(i);
						updateUtil.startDownload();
					}
				});
				customDialog.setCancelBtnClickListener(R.string.btn_cancel,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						MobclickAgent.onKillProcess(SplashActivity.this);
						System.exit(0);
					}
				});
				customDialog.setCancelable(false);
				customDialog.show();
				break;
			case GO_CLIENT:
				// A version that differs from the stored one opens the guide screen and clears the
				// saved clientID.
				if (curVersion.equals(lastVersion)) {
					goToClientMainActivity();
				}else {
					goToGuideActivity();
					preferences.saveValueByKey("clientID", "");
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 进入客户端旧界面
	 */
	private void goToClientMainActivity() {
		intent = new Intent(SplashActivity.this, ClientMainActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 进入客户端启动引导界面
	 */
	private void goToGuideActivity() {
		intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		MobclickAgent.updateOnlineConfig(this);

		preferences = new SharedPreferencesUtil(SplashActivity.this);
		curVersion = getVersionInfo();
		lastVersion = preferences.getStringValueByKey("lastVersion");

		updateUtil = new UpdateUtil(getApplicationContext());

		if (NetUtil.checkNet(SplashActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Waits one second on the worker thread so the splash stays visible;
						// currentVersion must be set before getRemoteVersion compares against it.
						Thread.sleep(1000);
						getCurrentVersion();
						getRemoteVersion();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessageDelayed(GO_CLIENT, SPLASH_DELAY);
			Toast.makeText(SplashActivity.this, getString(R.string.error_net),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取本地客户端当前版本号
	 */

	private void getCurrentVersion() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			String[] name = pInfo.versionName.split("\\.");
			// Merges the minor and patch parts into the decimals, e.g. versionName "2.1.3" becomes
			// "2.13" and then 2.13; expects at least three dot-separated numeric parts.
			currentVersion = Double.parseDouble(name[0] + "." + name[1]+name[2]);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
		}
	}

	/**
	 * 获取服务器最新版本号
	 */

	private void getRemoteVersion() {

		String jsonStr = HttpHelper.getServerGetResult(MyUrlClient
				.getInstance().checkUpdate(
						CommonUtil.getCurrentVersion(getApplicationContext())));
		
		updateInfo = new UpdateInfo();
		
		try {
			updateInfo = new Gson().fromJson(jsonStr, UpdateInfo.class);
			
			FileAccess.writeFileSdcard("DaijiaMarket", "update.txt", updateInfo.getAinfo());

			remoteVersion = Double.parseDouble(updateInfo.getAversion());

			String type = updateInfo.getType();
			// Any type other than "0" or "1" leaves isForceUpdate unchanged.
			if (type.equals("0")) {
				isForceUpdate = false;
			} else if(type.equals("1")){
				isForceUpdate = true;
			} 

			// Example: installed 2.13 and server "2.14" gives 2.14 > 2.13, so an update dialog is
			// posted and "newVersion" is stored as true.
			if (remoteVersion > currentVersion) {
				preferences.saveValueByKey("newVersion", true);
				if (isForceUpdate) {
					handler.sendEmptyMessage(VERSION_FORCE);
				} else {
					handler.sendEmptyMessage(VERSION_NEW);
				}
			} else {
				preferences.saveValueByKey("newVersion", false);
				handler.sendEmptyMessage(GO_CLIENT);
			}
		} catch (RuntimeException e) {
			// 回复不是版本信息（空、出错页、版本号不是数字）：照常往下走
			handler.sendEmptyMessage(GO_CLIENT);
		}
	}

	/**
	 * 获取版本信息
	 * 
	 * @return 版本名称
	 */
	public String getVersionInfo() {
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("check version", e.getMessage());
		}
		return pInfo.versionName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press during the splash, not only back, ends the analytics session and exits the
		// process.
		MobclickAgent.onKillProcess(this);
		System.exit(0);
		return true;
	}
}
