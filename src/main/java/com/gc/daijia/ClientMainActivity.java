/*
 * Main client screen: a tab host whose tabs are built from parallel arrays in MyConstants and
 * switched by a radio group, plus a left sliding menu with links to orders, favorites and
 * companies. Selecting a radio button sets the title and switches to the tab whose tag is that
 * title's string. The orders link opens only when a clientID is stored; otherwise a dialog offers
 * to open BindingPhoneActivity.
 */
package com.gc.daijia;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.gc.daijia.components.MyCustomDialog;
import com.gc.daijia.constants.MyConstants;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ClientMainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	
	/**
	 * Static flag that is true only while the first (nearby) radio button is selected; set in
	 * onCheckedChanged.
	 */
	public static boolean isNearbySelected=true;
	private TabHost tabHost;
	private RadioGroup radioGroup;
	private SlidingMenu leftMenu;
	private Button menuBtn,shareBtn;//分享、菜单
	private TextView titleTxt;//居中标题
	private TextView ordersTxt,hotelTxt,companyTxt,driverTxt;//菜单界面的查看订单、收藏列表、公司列表
	private ImageView logoImg;//图标
	private SharedPreferencesUtil preferences;
	private Intent intent;
	private MyCustomDialog dialog;//对话框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since a window feature must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_client_main);
		preferences=new SharedPreferencesUtil(this);
		intent=new Intent();
		getScreenWidth();
		// The sliding menu is attached before initViews so that the menu layout's text views can
		// be found with findViewById.
		initLeftMenu();
		initViews();
		MobclickAgent.onEvent(this, "start");//友盟统计
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
			case R.id.rdb_nearby:
				isNearbySelected=true;
				setTitleAndChangeTab(0);
				break;
			case R.id.rdb_start:
				isNearbySelected=false;
				setTitleAndChangeTab(1);
				break;
			case R.id.rdb_reserve:
				isNearbySelected=false;
				setTitleAndChangeTab(2);
				break;
			case R.id.rdb_more:
				isNearbySelected=false;
				setTitleAndChangeTab(3);
				break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_menu:
				leftMenu.toggle();
				break;
			case R.id.btn_share:
				startActivity(new Intent(this, ShareActivity.class));
				break;
			case R.id.img_logo:
				Intent detailIntent=new Intent(this, MoreDetailActivity.class);
				detailIntent.putExtra("index", MyConstants.OPEN_COMMUNICATE_WEBSITE);
				startActivity(detailIntent);
				break;
			case R.id.txt_orders:
				// An empty clientID means the phone has not been bound yet; BindingPhoneActivity
				// stores it on success.
				if(!TextUtils.isEmpty(preferences.getStringValueByKey("clientID"))){
					intent.setClass(this, OrderResultActivity.class);
					startActivity(intent);
				}else{
					showConfirmDialog();
				}
				break;
			case R.id.txt_hotel:
				startActivity(new Intent(this, FavoriteHotelActivity.class));
				break;
			case R.id.txt_company:
				startActivity(new Intent(this, CompaniesActivity.class));
				//友盟统计
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("type", "列表");
				MobclickAgent.onEvent(this, "company_detail", map);
				break;
			case R.id.txt_driver:
				startActivity(new Intent(this, FavoriteDriverActivity.class));
				break;
		}
	}
	/**
	 * 当用户还没有登录并点击了菜单按钮下的订单列表等, 
	 * 会提示用户先绑定手机号码.
	 */
	private void showConfirmDialog(){
		// A new dialog is built on each call and kept in the field so that the button listeners
		// can cancel it.
		dialog=new MyCustomDialog(this, R.style.WaitingDialog);
		dialog.setContent(R.string.menu_tip);
		// OK opens the binding screen and closes the dialog; cancel only closes it.
		dialog.setOkBtnClickListener(R.string.btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClientMainActivity.this, BindingPhoneActivity.class));
				dialog.cancel();
			}
		});
		dialog.setCancelBtnClickListener(R.string.btn_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		}); 
		dialog.show();
	}
	/**
	 * 获得屏幕的宽度
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private int getScreenWidth(){
		WindowManager wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	/**
	 * 初始化侧边栏
	 */
	private void initLeftMenu(){
		leftMenu=new SlidingMenu(this);
		leftMenu.setMode(SlidingMenu.LEFT);
		leftMenu.setShadowWidthRes(R.dimen.shadow_width);
		leftMenu.setShadowDrawable(R.drawable.shadow);
		//SlidingMenu划出时主页面显示的剩余宽度
		leftMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Menu width is three fifths of the screen in integer math: a 1080 px screen gives
		// 1080*3/5 = 648 px.
		leftMenu.setBehindWidth(getScreenWidth() * 3/5);//设置SlidingMenu菜单的宽度
		leftMenu.setFadeDegree(0.35f);//SlidingMenu滑动时的渐变程度
		leftMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);//使SlidingMenu附加在Activity的内容区
		//为侧滑菜单设置布局
		leftMenu.setMenu(R.layout.layout_menu);
	}
	/**
	 * 初始化界面控件
	 */
	private void initViews(){
		tabHost=getTabHost();
		titleTxt=(TextView)findViewById(R.id.txt_title);
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
		// Each tab's tag and indicator are the title string at index i, and its content is the
		// activity at the same index, so CLIENT_MENU_TITLES and CLIENT_ACTS must line up;
		// setTitleAndChangeTab finds tabs by these tags.
		for(int i=0;i<MyConstants.CLIENT_MENU_TITLES.length;i++){
			TabHost.TabSpec tabSpec=tabHost.newTabSpec(getResources().getString(MyConstants.CLIENT_MENU_TITLES[i])).
					setIndicator(getResources().getString(MyConstants.CLIENT_MENU_TITLES[i])).setContent(new Intent(this,
					MyConstants.CLIENT_ACTS[i]));
			tabHost.addTab(tabSpec);
		}
		// The listener is set before the first button is toggled, so the toggle fires
		// onCheckedChanged and shows tab 0 with its title.
		radioGroup.setOnCheckedChangeListener(this);
		((RadioButton)radioGroup.getChildAt(0)).toggle();
		menuBtn=(Button)findViewById(R.id.btn_menu);
		menuBtn.setOnClickListener(this);
		shareBtn=(Button)findViewById(R.id.btn_share);
		shareBtn.setOnClickListener(this);
		ordersTxt=(TextView)findViewById(R.id.txt_orders);
		ordersTxt.setOnClickListener(this);
		hotelTxt=(TextView)findViewById(R.id.txt_hotel);
		hotelTxt.setOnClickListener(this);
		companyTxt=(TextView)findViewById(R.id.txt_company);
		companyTxt.setOnClickListener(this);
		driverTxt=(TextView)findViewById(R.id.txt_driver);
		driverTxt.setOnClickListener(this);
		logoImg=(ImageView)findViewById(R.id.img_logo);
		logoImg.setOnClickListener(this);
	}
	/**
	 * 设置中间的文本、切换TabHost的页面
	 * @param index
	 */
	private void setTitleAndChangeTab(int index){
		// index must follow the radio order used in onCheckedChanged: 0 nearby, 1 start, 2
		// reserve, 3 more.
		titleTxt.setText(getResources().getString(MyConstants.CLIENT_MENU_TITLES[index]));
		tabHost.setCurrentTabByTag(getResources().getString(MyConstants.CLIENT_MENU_TITLES[index]));
	}
}
