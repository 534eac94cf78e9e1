/*
 * Binds a phone number to a client account by SMS code: the number is prefilled from the SIM, a
 * code request starts a 60-second lockout timer, and an SMS receiver fills in the code
 * automatically. Binding runs two chained background tasks, registration and then login, and on
 * success the returned clientID is saved in preferences for other screens. UI updates from the
 * timer thread and the receiver go through one Handler keyed by message codes 0, 1 and 2.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.pojo.LoginInfo;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindingPhoneActivity extends Activity implements View.OnClickListener{
	private EditText phoneEdt,codeEdt;//电话输入框、验证码
	private Button codeBtn;//获取验证码
	private Button bindBtn;//注册
	private Button backBtn,cancelBtn;//返回、取消
	//倒计时
	private int countDown=60;//倒计数时的60秒
	private int count=0;//当前第几秒
	private Timer timer;//倒计数时器
	private String phoneNumber;//接收用户输入的手机号码
	private List<LoginInfo> loginInfos;//用户的数据信息
	private SharedPreferencesUtil preferences;//轻量存储类
	private CustomProgressDialog dialog;//对话框
	
	private String strContent;//短信内容
	private IntentFilter filter;//过滤器
	/**
	 * Matches a run of exactly four digits not touching other digits: in "code 1234, valid" it
	 * finds "1234", while "12345" gives no match.
	 */
	private String  patternCoder="(?<!\\d)\\d{4}(?!\\d)";
	
	private BroadcastReceiver smsReceiver;//接收短信的广播
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binding_phone);
		preferences=new SharedPreferencesUtil(this);
		phoneNumber=getPhoneNumber();
		initViews();
		registerReceiver();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}
	/**
	 * 获取手机号码
	 * @return
	 */
	private String getPhoneNumber(){
		String phone="";
		try {
			//获取手机管理器
			TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			//获取手机号码
			phone = tm.getLine1Number();
			// A number made of "+86" and 11 digits has 14 chars, and substring(3,14) keeps the 11
			// digits. A shorter number throws and is caught below, and a null number throws on
			// contains; both give an empty string.
			if(phone.contains("+")){
				//获取字符串的有效部分  86作为判断依据
				phone = phone.substring(3,14);
			}
        } catch (NullPointerException e) {
        	phone="";
        } catch (StringIndexOutOfBoundsException e) {
        	phone="";//号码不足“+86”加11位
        }
		return phone;
	}
	//初始化控件
	private void initViews() {
		backBtn=(Button)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		codeBtn=(Button)findViewById(R.id.btn_code);
		codeBtn.setOnClickListener(this);
		bindBtn=(Button)findViewById(R.id.btn_bind);
		bindBtn.setOnClickListener(this);
		cancelBtn=(Button)findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		phoneEdt=(EditText)findViewById(R.id.edt_phone);
		phoneEdt.setText(phoneNumber);//初始化显示手机号码
		//根据手机号码是否合法，设置获取验证码是否可用
		if(isPhoneNumberValid(phoneNumber)){
			setCodeBtnValid(true);
		}else {
			setCodeBtnValid(false);
		}
		//监听输入事件
		phoneEdt.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;//监听前的文本
			private int selectionStart;//光标开始位置
			private int selectionEnd;//光标结束位置
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp=s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//每次输入之后，光标的位置将自动移到最后面，为了不影响用户体验，需要将光标位置设置到最后的位置
				selectionStart=phoneEdt.getSelectionStart();
				selectionEnd=phoneEdt.getSelectionEnd();
				// temp is the full text saved in onTextChanged. When a 12th char is typed, the
				// char just before the cursor is deleted; setText then runs this watcher again on
				// the 11-char text, which enables the code button.
				if(temp.length()>11){//如果当前文本的字数超过手机号码的最大值
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection=selectionStart;
					phoneEdt.setText(s);
					phoneEdt.setSelection(tempSelection);//移动光标到最后
				}else if(temp.length()==11){
					setCodeBtnValid(true);
				}else {
					setCodeBtnValid(false);
				}
			}
		});
		
		codeEdt=(EditText)findViewById(R.id.edt_code);
		dialog=CustomProgressDialog.createDialog(this);
		// Not cancelable, so the user cannot dismiss it while a registration or login request
		// runs; each task's onPostExecute dismisses it.
		dialog.setCancelable(false);
	}
	//设置获取验证码是否可用
	private void setCodeBtnValid(boolean isValid){
		if(isValid){
			codeBtn.setClickable(true);
			codeBtn.setBackgroundResource(R.drawable.xml_btn_confirm);
		}else {
			codeBtn.setClickable(false);
			codeBtn.setBackgroundResource(R.drawable.xml_btn_cancel);
		}
	}
	//注册短信广播
	private void registerReceiver(){
		filter=new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		//设置优先级，越大越优先接收广播
		filter.setPriority(Integer.MAX_VALUE);
		smsReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each pdu is one SMS part; only bodies containing the app name are parsed, and
				// the code reaches the UI through message 2, which reads strContent in
				// handleMessage.
				Object[] objs=(Object[])intent.getExtras().get("pdus");
				for(Object obj:objs){
					byte[] pdu=(byte[])obj;
					SmsMessage sms=SmsMessage.createFromPdu(pdu);
					//消息正文
					String message=sms.getMessageBody();
					if(message.contains(getResources().getString(R.string.app_name))){
						String code=patternCode(message);
						strContent=code;
						handler.sendEmptyMessage(2);
					}
				}
				
			}
		};
		registerReceiver(smsReceiver, filter);
	}
	/**
	 * 正则表达式获取验证码并将其返回
	 * @param patternContent
	 * @return
	 */
	private String patternCode(String patternContent){
		if(!TextUtils.isEmpty(patternContent)){
			Pattern p=Pattern.compile(patternCoder);
			Matcher matcher=p.matcher(patternContent);
			if(matcher.find()){
				return matcher.group();
			}
		}
		return null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is removed here, and a running timer is stopped so
		// it posts no more ticks once the activity is gone.
		unregisterReceiver(smsReceiver);//取消注册广播
		if(timer!=null){
			timer.cancel();//取消倒计时
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_code:
				// Reads the number again at click time because the user may have edited the
				// prefilled value.
				phoneNumber=phoneEdt.getText().toString().trim();//每次点击都读取输入的内容，增强稳定性
				codeEdt.requestFocus();
				if(NetUtil.checkNet(this)){
					// The countdown starts before the request is sent; GetCodeTask resets it if
					// the server returns nothing.
					startCountDown();//开始倒计时
					GetCodeTask getCodeTask=new GetCodeTask();
					getCodeTask.execute(MyUrlClient.getInstance().getVerificationCode(phoneNumber,
							CommonUtil.getCurrentVersion(getApplicationContext())));
				}else{
					showToast(R.string.error_net);
				}
				
				break;
			case R.id.btn_bind:
				phoneNumber=phoneEdt.getText().toString().trim();//每次点击都读取输入的内容，增强稳定性
				String code=codeEdt.getText().toString().trim();
				if(TextUtils.isEmpty(code)){
					showToast(R.string.empty_code);
				}else {
					if(isPhoneNumberValid(phoneNumber)){
						ClientRegitrationTask clientRegitrationTask=new ClientRegitrationTask();
						// The number is passed twice and a fixed "123" is sent with the code; the
						// server reply is handled in ClientRegitrationTask.
						clientRegitrationTask.execute(MyUrlClient.getInstance().clientReg(phoneNumber, phoneNumber,
								code, "123", CommonUtil.getCurrentVersion(
								getApplicationContext())));
					}else{
						showToast(R.string.confirm_tel);
					}
				}
				break;
			case R.id.btn_cancel:
				finish();
				break;
			default:
				break;
		}
	}
	/**
	 * 获取验证码的任务
	 *
	 */
	private class GetCodeTask extends AsyncTask<String,Void,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String result="";
			if(NetUtil.checkNet(BindingPhoneActivity.this)){
				result=HttpHelper.getServerGetResult(params[0]);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if(TextUtils.isEmpty(result)){//服务器端无数据
					showToast(R.string.error_net);
					//取消倒计时
					timer.cancel();
					countDown=60;
					count=0;
					codeBtn.setText(R.string.btn_code);
					codeBtn.setBackgroundResource(R.drawable.xml_btn_confirm);
					codeBtn.setClickable(true);
					phoneEdt.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.error_server);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 开始倒计时
	 */
	private void startCountDown(){
		// Locks the button and number field for the whole wait, so the number used for the request
		// cannot change during the countdown.
		setCodeBtnValid(false);
		//禁用手机号码输入框
		phoneEdt.setEnabled(false);
		timer=new Timer();
		// Ticks every 1000 ms with no initial delay: the first tick makes count 1 and countDown
		// 59, and the 60th tick, about 59 s later, cancels the timer and sends message 1 instead
		// of 0.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				//延时执行
				count++;
				countDown--;
				//获取验证码的等待时间结束
				if(count==60){
					//倒计时结束
					timer.cancel();
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}, 0, 1000);
	}
	/**
	 * 倒计时的显示
	 * 用于更新UI最简单的办法是使用 Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					codeBtn.setText(getResources().getString(R.string.btn_wait)+getResources().getString(R.string.
							brackets1)+countDown+getResources().getString(R.string.brackets2));
					break;
				case 1:
					countDown=60;
					count=0;
					codeBtn.setText(R.string.btn_code);
					codeBtn.setBackgroundResource(R.drawable.xml_btn_confirm);
					codeBtn.setClickable(true);
					phoneEdt.setEnabled(true);//手机号码输入框设为可用
					break;
					//短信监听
				case 2:
					codeEdt.setText(strContent);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 判断手机号码是否合法
	 * @param phoneNumber
	 * @return
	 */
	private boolean isPhoneNumberValid(String phoneNumber){
		// Only checks that the text is non-empty and exactly 11 characters long; the characters
		// themselves are not checked.
		boolean isValid=false;
		if(!TextUtils.isEmpty(phoneNumber)){
			if(phoneNumber.length()==11){
				isValid=true;
			}
		}
		return isValid;
	}
	/**
	 * 检查登录信息，若成功，保存数据，并关闭当前页
	 * @param loginInfos
	 */
	private void checkLoginAndJump(List<LoginInfo> loginInfos){
			// Only the first LoginInfo is read. Code 003 is success: the number and clientID are
			// saved, and ClientMainActivity treats a non-empty clientID as bound.
			String result=loginInfos.get(0).getResult();
			if("001".equals(result)){
				showToast(R.string.fail_name);
			}else if("002".equals(result)){
				showToast(R.string.empty_pwd);
			}else if("003".equals(result)){
				//保存用户名和clientID
				preferences.saveValueByKey("userName", phoneEdt.getText().toString().trim());
				preferences.saveValueByKey("clientID", loginInfos.get(0).getClientID());
				showToast(R.string.binding_succeed);
				this.finish();
				//友盟统计
				MobclickAgent.onEvent(this, "binding");
			}else{
				showToast(R.string.error_server);
			}
	}
	public void showToast(int stringID){
		Toast.makeText(this, getResources().getString(stringID), Toast.LENGTH_SHORT).show();
	}
	/**
	 * 注册
	 *
	 */
	private class ClientRegitrationTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// An empty string is returned when offline, and onPostExecute reports it as a network
			// error.
			String jsonResult="";
			if(NetUtil.checkNet(BindingPhoneActivity.this)){
				jsonResult=HttpHelper.getServerGetResult(params[0]);
			}
			return jsonResult;
		}
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				if(!TextUtils.isEmpty(result)){
					if(!"error".equals(result)){
						if("1".equals(result)){
							LoginTask loginTask=new LoginTask();
							loginTask.execute(MyUrlClient.getInstance().login(phoneEdt.getText().toString().trim(),
									"123", "1", CommonUtil.getCurrentVersion(
									getApplicationContext())));
						}else if("2".equals(result)){
							showToast(R.string.reg_failed);
						}else if("3".equals(result)){
							LoginTask loginTask=new LoginTask();
							loginTask.execute(MyUrlClient.getInstance().login(phoneEdt.getText().toString().trim(), 
									"123", "1", CommonUtil.getCurrentVersion(
									getApplicationContext())));
						}else if("4".equals(result)){
							showToast(R.string.reg_code);
						}
					}else{
						showToast(R.string.error_server);
					}
				}else{
					showToast(R.string.error_net);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				showToast(R.string.error_server);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 登录任务类
	 *
	 */
	private class LoginTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String jsonStr="";
			if(NetUtil.checkNet(BindingPhoneActivity.this)){
				jsonStr=HttpHelper.getServerGetResult(params[0]);
			}
			return jsonStr;
		}
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				// An empty reply, including the offline case, shows the network error toast.
				if(!TextUtils.isEmpty(result)){
					loginInfos=new ArrayList<LoginInfo>();
					Type listType=new TypeToken<List<LoginInfo>>(){}.getType();
					loginInfos=new Gson().fromJson(result, listType);
					//得到clientID并保存
					checkLoginAndJump(loginInfos);
				}else{
					if("error".equals(result)){
						showToast(R.string.error_server);
					}else{
						showToast(R.string.error_net);
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				showToast(R.string.error_server);
			}
			super.onPostExecute(result);
		}
	}
}
