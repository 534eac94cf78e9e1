/*
 * Builds the client's "More" screen: a row of tappable items that open the official site, the
 * disclaimer and contact pages, feedback, a dialog, and logout or phone binding, plus a manual
 * version check. The check runs on a worker thread. It reads the installed version, fetches the
 * server's latest version, saves the release notes to the SD card and stores a "newVersion" flag
 * in preferences. It then posts one message code to the handler, which shows the matching dialog
 * on the UI thread. The stored flag lets later taps and the next onCreate skip the network and
 * show the update prompt or badge directly.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.MyCustomDialog;
import com.gc.daijia.components.TwoDCodeDialog;
import com.gc.daijia.components.UpdateDialog;
import com.gc.daijia.constants.MyConstants;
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

/**
 * 客户端-更多页面
 */
public class ClientMoreActivity extends BaseActivity implements View.OnClickListener
{	
	private ImageView versionImg;
	private TextView contactTxt, officalTxt,disclaimerTxt, updateTxt, feedbackTxt, cleanTxt, versionTxt;
	private Button logoutBtn;
/* 记录版本信息 */
	private double currentVersion; // 当前版本
	private double remoteVersion; // 服务器最新版本
	private boolean isForceUpdate; // 是否强制更新
/* 进度条 */
	private CustomProgressDialog dialog;

	/**
	 * Set to true whenever the user starts a version check; this class never resets it.
	 */
	public static boolean clickCheck = false;
	private Intent intent;
	/**
	 * Message codes for the handler; code 0 is also sent and matches no case, so it only closes
	 * the progress dialog.
	 */
	private static final int CLEAN_DATA = 100, VERSION_NEW = 101, VERSION_OLD= 102 , VERSION_FORCE = 103;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Every message closes the progress dialog first, which is how the error and "false"
			// paths that send code 0 end the spinner.
			dialog.dismiss();
			switch (msg.what)
			{
			case CLEAN_DATA: // 清除缓存
				dialog.dismiss();
				showToast("已清理");
				break;
			case VERSION_NEW: // 有最新版本
				// Persisting the flag makes the next tap on the update item skip the network round
				// trip and show this dialog again.
				preferences.saveValueByKey("newVersion", true);
				updateDialog = new UpdateDialog(ClientMoreActivity.this, R.style.WaitingDialog);
				updateDialog.setOkBtnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						updateUtil = new UpdateUtil(ClientMoreActivity.this);
						updateUtil.startDownload();
						updateDialog.dismiss();
					}
				});
				updateDialog.setCancelBtnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						updateDialog.dismiss();						
					}
				});
				// Reads the notes that getRemoteVersion wrote before posting; when the stored flag
				// short-circuits the check, the notes are those saved by the last successful
				// check.
				updateDialog.setContent(FileAccess.readFileSdcard("/DaijiaMarket/update.txt"));
				updateDialog.show();
				
				break;
			case VERSION_OLD: // 当前为最新版
				Toast.makeText(ClientMoreActivity.this, "当前为最新版", Toast.LENGTH_SHORT).show();
				break;
			case VERSION_FORCE:// 强制更新
				customDialog = new MyCustomDialog(ClientMoreActivity.this, R.style.WaitingDialog); 
				customDialog.setContent(FileAccess.readFileSdcard("/DaijiaMarket/update.txt"));		
				customDialog.setOkBtnClickListener(R.string.btn_ok, new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Sends the user to the home screen before starting the download; the
						// forced dialog stays open and cannot be cancelled.
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addCategory(Intent.CATEGORY_HOME);
						startActivity(i);
						updateUtil = new UpdateUtil(ClientMoreActivity.this);
						updateUtil.startDownload();
					}
				});
				customDialog.setCancelBtnClickListener(R.string.btn_cancel, new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						customDialog.dismiss();
						// Declining a forced update ends the whole process, so the app cannot be
						// used on the old version.
						MobclickAgent.onKillProcess(ClientMoreActivity.this);
						System.exit(0);						
					}
				});
				// Without this, Back would dismiss the forced dialog and bypass the choice.
				customDialog.setCancelable(false);
				customDialog.show();
				
				break;
			}
			super.handleMessage(msg);
		}
	};
	private boolean newVersion = false;
	public static UpdateUtil updateUtil;
	private MyCustomDialog customDialog;
	private UpdateDialog updateDialog;
	private SharedPreferencesUtil preferences;
	private UpdateInfo updateInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_client_more);	
		preferences = new SharedPreferencesUtil(this);
		// Read once per creation to decide the "new" badge; a flag saved later only shows after
		// the activity is recreated.
		newVersion = preferences.getBooleanValueByKey("newVersion");
		
		updateUtil = new UpdateUtil(this);
		initViews();
		
	}

	private void initViews()
	{
		dialog = CustomProgressDialog.createDialog(this);
		contactTxt = (TextView) findViewById(R.id.txt_contact);
		contactTxt.setOnClickListener(this);
		officalTxt = (TextView) findViewById(R.id.txt_offical);
		officalTxt.setOnClickListener(this);
		disclaimerTxt = (TextView) findViewById(R.id.txt_disclaimer);
		disclaimerTxt.setOnClickListener(this);
		updateTxt = (TextView) findViewById(R.id.txt_update);
		updateTxt.setOnClickListener(this);
		feedbackTxt = (TextView) findViewById(R.id.txt_feedback);
		feedbackTxt.setOnClickListener(this);
		cleanTxt = (TextView) findViewById(R.id.txt_clean);
		cleanTxt.setOnClickListener(this);
		logoutBtn = (Button) findViewById(R.id.btn_logout);
		logoutBtn.setOnClickListener(this);
		versionImg = (ImageView) findViewById(R.id.img_new);
		
		
		if (newVersion)
		{
			versionImg.setVisibility(View.VISIBLE);
		}
		else {
			versionImg.setVisibility(View.GONE);
		}
		versionTxt = (TextView) findViewById(R.id.txt_version);		
		versionTxt.setText("Ver"+ CommonUtil.getCurrentVersion(getApplicationContext()));
	}

	@Override
	protected void onResume()
	{
		// An empty clientID, such as the "" stored by the logout button, means no phone is bound,
		// so the button offers binding instead of logout.
		if (TextUtils.isEmpty(preferences.getStringValueByKey("clientID")))
		{
			logoutBtn.setText(R.string.logout_btn_bind);
		}else
		{
			logoutBtn.setText(R.string.txt_logout);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v)
	{
		Uri content_url;
		switch (v.getId())
		{
		case R.id.txt_offical: // 访问官网
			Intent offical = new Intent();        		
			offical.setAction("android.intent.action.VIEW");
			content_url = Uri.parse(MyUrlClient.getInstance().officalWebsite());
			offical.setData(content_url);
			startActivity(offical);
			break;
		case R.id.txt_disclaimer:
			openWebsite(MyConstants.OPEN_DISCLAIMER_WEBSITE); // 免责声明
			break;
		case R.id.txt_update: // 版本更新
			dialog.show();
			clickCheck = true;
			// A stored true flag goes straight to the update dialog, unless a download is already
			// running; otherwise a fresh network check starts.
			if (preferences.getBooleanValueByKey("newVersion"))
			{
				if (UpdateUtil.DOWNLOADING)
				{
					dialog.dismiss();
					showToast("正在下载");
					break;
				}
				handler.sendEmptyMessage(VERSION_NEW);
			}
			else {
				if (NetUtil.checkNet(this))
				{		
								// Network work runs off the UI thread; the sleep keeps the
								// progress dialog visible for at least one second, and all results
								// come back through the handler.
								new Thread(new Runnable()
								{
									
									@Override
									public void run()
									{
												try
												{
													Thread.sleep(1000);
													getCurrentVersion(); // 获取当前版本
													getRemoteVersion(); // 获取服务器上的最新
												} catch (InterruptedException e)
												{
													e.printStackTrace();
												} catch (RuntimeException e)
												{
													// 回复不是版本信息（空、出错页、版本号不是数字）：只关进度框
													handler.sendEmptyMessage(0);
												}									
									}
								}).start();				
				}
				else {
					dialog.dismiss();
					Toast.makeText(this, getString(R.string.error_net), Toast.LENGTH_SHORT).show();
				}
				
				
			}
			break;
		case R.id.txt_clean:
			// Uses the embedding parent activity as the dialog's context.
			TwoDCodeDialog twoDCodeDialog = new TwoDCodeDialog(getParent(), R.style.WaitingDialog);
			twoDCodeDialog.show();
			break;
		case R.id.txt_feedback:
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_contact:
			openWebsite(MyConstants.OPEN_COMMUNICATE_WEBSITE);
			break;
		case R.id.btn_logout:
			// Clears the id to an empty string rather than removing it, which onResume's isEmpty
			// check treats as unbound.
			preferences.saveValueByKey("clientID","");
			startActivity(new Intent(this, BindingPhoneActivity.class));
			break;

		default:
			break;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void getCurrentVersion()
	{
		try
		{
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String[] name = pInfo.versionName.split("\\.");
			// Joins the major part with the remaining parts as decimals, e.g. "2.1.3" becomes
			// "2.13" and parses to 2.13. A name with fewer than three parts throws an index
			// exception, which the calling thread catches.
			currentVersion = Double.parseDouble(name[0] + "." + name[1] + name[2]);
		} catch (PackageManager.NameNotFoundException e)
		{
			Log.e("update", e.getMessage());
		}
	}  
	
	private void getRemoteVersion()
	{
		String jsonStr = HttpHelper.getServerGetResult(MyUrlClient.getInstance().checkUpdate(CommonUtil.getCurrentVersion(this.getApplicationContext())));
		// A body of exactly "false" only closes the progress dialog and leaves the version flags
		// unchanged.
		if (jsonStr.equals("false"))
		{
			System.out.println(jsonStr);
			handler.sendEmptyMessage(0);
		}else
		{
			updateInfo = new UpdateInfo();
			// Malformed JSON, a null body or a non-numeric aversion all throw runtime exceptions
			// here; the worker thread catches them and sends code 0.
			updateInfo = new Gson().fromJson(jsonStr, UpdateInfo.class);
			remoteVersion = Double.parseDouble(updateInfo.getAversion());
			
			// Written before the comparison so that either dialog the handler opens can read these
			// notes from the SD card.
			FileAccess.writeFileSdcard("DaijiaMarket","update.txt",updateInfo.getAinfo());
			
			// A type other than "0" or "1" leaves isForceUpdate as it was after the previous check
			// in this activity.
			String type = updateInfo.getType();
			if (type.equals("0"))
			{
				isForceUpdate = false;
			}else if (type.equals("1"))
			{
				isForceUpdate = true;
			}
			
			
			// E.g. installed 2.13 and remote "2.14": 2.14 > 2.13, so the flag is saved and a
			// forced or normal prompt follows. An equal remote version counts as up to date.
			if (remoteVersion > currentVersion)
			{
				preferences.saveValueByKey("newVersion", true);
				if (isForceUpdate)
				{
					handler.sendEmptyMessage(VERSION_FORCE); // 强制更新
				}else
				{
					handler.sendEmptyMessage(VERSION_NEW);
				}
				
			}
			else
			{
				handler.sendEmptyMessage(VERSION_OLD);
				preferences.saveValueByKey("newVersion", false);
			}
			 
		}
	}
	
	/**
	 * MoreDetailActivity receives the index as the "index" extra and uses it to choose which page
	 * to show.
	 */
	private void openWebsite(int index)
	{
		intent = new Intent(this, MoreDetailActivity.class);
		intent.putExtra("index", index); // 传入index
		startActivity(intent);
	}

	
	
}
