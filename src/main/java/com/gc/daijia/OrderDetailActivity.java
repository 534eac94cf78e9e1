/*
 * Shows the details of one order picked from the static order list held by OrderResultActivity,
 * chosen by the "clickIndex" intent extra. onCreate reads the order and its driver, checks the
 * local favourites database, binds the views and fills in the driver and order fields, then asks
 * the server whether the order was already rated. Two AsyncTasks share one progress dialog:
 * CheckComm decides whether the rating form or the already-rated tip is shown, and
 * UploadEvaluationTask sends the rating. The star count is written by the rating bar listener and
 * read both by the handler and by the submit action.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.dao.FavDriverDao;
import com.gc.daijia.pojo.NearbyDriverInfo;
import com.gc.daijia.pojo.OrderInfo;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.DrawableUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.ImageLoaderOptions;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：订单详情页面
 */
public class OrderDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Index into the OrderResultActivity.orderBase list; it is 0 when the intent carries no extra.
	 */
	private int clickIndex;
	private String clientID;
	private TextView noTxt, appointTxt, startTxt,endTxt, timesTxt, yearsTxt, typeTxt, distanceTxt, priceTxt,
			nameTxt, tipTxt,stateTxt,addTxt;
	private ImageView photoImg, starImg,vipImg,tipImg;
	private RatingBar ratingBar;
	private RelativeLayout container,startLayout,endLayout,cashLayout,appointLayout;
	private OrderInfo orderInfo;
	private NearbyDriverInfo driverInfo;
	private TextView cashTag;
	private String orderType;
	private String orderState;
	private RelativeLayout commLayout;
	/**
	 * Rating sent on submit; the rating bar listener keeps it at 1 or more.
	 */
	private int stars;
    private SharedPreferencesUtil preferences;
	private Button backBtn,dialBtn,favBtn,submitBtn; 
    private DisplayImageOptions options;
    private CustomProgressDialog dialog;
    private FavDriverDao favDriverDao;
    private List<Map<String,String>> favDrivers;
    
    /**
     * Becomes true when the driver's ID is found among stored favourites or after a successful
     * insert; setFavButton reads it.
     */
    private boolean alreadyFav = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		
	    preferences = new SharedPreferencesUtil(this);
	    clientID = preferences.getStringValueByKey("clientID");
	    // Starting value, so a submit without touching the rating bar sends 3 stars.
	    stars = 3;
		
		clickIndex = getIntent().getIntExtra("clickIndex", 0);
		orderInfo = new OrderInfo();
		// The order comes from the static list filled by OrderResultActivity, so that list must
		// hold an entry at clickIndex or get throws IndexOutOfBoundsException.
		orderInfo = OrderResultActivity.orderBase.getList().get(clickIndex);
		
		orderType = OrderResultActivity.orderBase.getList().get(clickIndex).getType();
		orderState = OrderResultActivity.orderBase.getList().get(clickIndex).getState();
		
		driverInfo = new NearbyDriverInfo();
		driverInfo = orderInfo.getDriverInfo();
		
		options = ImageLoaderOptions.setOptions(R.drawable.noimg_bg,
				R.drawable.noimg_bg, R.drawable.noimg_bg, true, true, true);

		// queryDB must run before initViews, because setFavButton inside initViews reads
		// alreadyFav.
		queryDB();
		initViews();
		
		// State "1" (shown as in progress by setStateText) hides the whole rating container; for
		// other states CheckComm later picks which inner part is visible.
		if (orderState.equals("1")) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
		}
		
		// Runs after initViews because CheckComm shows the dialog created there and toggles tipImg
		// and commLayout.
		checkIfCanEvaluate();
	}
	
    @Override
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
     * 描述：查看此司机是否已加入收藏夹
     */
    private void queryDB(){
    	favDriverDao = new FavDriverDao(this);
    	favDrivers = new ArrayList<Map<String,String>>();
    	favDrivers = favDriverDao.queryAll();
    	// Each stored "driverID" is compared with the driver's id as a string, so an id of 17
    	// matches "17"; the loop runs to the end, which gives the same result as stopping at the
    	// first match.
    	for(int i = 0; i < favDrivers.size(); i++){
    		if(favDrivers.get(i).get("driverID").equals(driverInfo.getId()+"")){
    			alreadyFav = true;
    		}
    	}
    }

	/**
	 * 描述：查询该订单是否已评论过
	 */
	private void checkIfCanEvaluate() {
		String url = MyUrlClient.getInstance().checkComm(orderInfo.getOrderNum(), CommonUtil.getCurrentVersion(getApplicationContext()));
		CheckComm task = new CheckComm();
		task.execute(url);
	}

	/**
	 * 描述：向后台查询该订单是否已评论过
	 */
	private class CheckComm extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when there is no network, and onPostExecute reports that as a network
			// error.
			String result = "";
			if (NetUtil.checkNet(OrderDetailActivity.this)) {
				result = HttpHelper.getServerGetResult(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				// The reply is read as a count; a non-empty reply that is not a number makes
				// parseInt throw NumberFormatException.
				if (Integer.parseInt(result) > 0) {//数量大于0则已评论过
					showAlreadyCommView(true);
				} else {//数量为0，则未评论过
					showAlreadyCommView(false);
				}
			} else {
				showToast(R.string.error_net);
			}
			super.onPostExecute(result);
		}

		/**
		 * 描述：是否显示已评论界面
		 * @param show
		 */
		private void showAlreadyCommView(boolean show) {
			// true shows the already-rated tip image and hides the rating form; false does the
			// opposite.
			if (show) {
				tipImg.setVisibility(View.VISIBLE);
				commLayout.setVisibility(View.GONE);
			} else {
				tipImg.setVisibility(View.GONE);
				commLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 描述：初始化页面，绑定健并添加监听
	 */
	private void initViews() {
		// Created first, because both AsyncTasks show and dismiss this same dialog.
		dialog = CustomProgressDialog.createDialog(this);
		photoImg = (ImageView) findViewById(R.id.img_photo);
		starImg = (ImageView) findViewById(R.id.img_stars);
		nameTxt = (TextView) findViewById(R.id.txt_name);
		timesTxt = (TextView) findViewById(R.id.txt_times);
		yearsTxt = (TextView) findViewById(R.id.txt_years);
		typeTxt = (TextView) findViewById(R.id.txt_type);
		distanceTxt = (TextView) findViewById(R.id.txt_distance);
		dialBtn = (Button) findViewById(R.id.btn_dial);
		dialBtn.setOnClickListener(this);
		favBtn = (Button) findViewById(R.id.btn_fav);
		favBtn.setOnClickListener(this);
		vipImg = (ImageView) findViewById(R.id.img_vip);
		// These calls only touch views found above, so they can run before the rating views are
		// bound.
		setFavButton();
		showDriverInfo();
		
		container = (RelativeLayout) findViewById(R.id.layout_comm_container);
		commLayout = (RelativeLayout) findViewById(R.id.layout_comm);
		tipImg = (ImageView) findViewById(R.id.img_tip);
		
		tipTxt = (TextView) findViewById(R.id.txt_comm_tip);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {//点击星星评级监听
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is cut to an int, so 3.5 gives 3, and 0 is raised to 1; the empty
				// message then makes the handler refresh the tip text.
				stars = (int) rating;
				if (rating == 0) {
					stars = 1;
				}
				handler.sendEmptyMessage(0);
			}
		});
		
		submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(this);
		
		noTxt = (TextView) findViewById(R.id.txt_no);
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		addTxt = (TextView) findViewById(R.id.txt_time);
		appointTxt = (TextView) findViewById(R.id.txt_appoint);
		startTxt = (TextView) findViewById(R.id.txt_start);
		endTxt = (TextView) findViewById(R.id.txt_end);
		stateTxt = (TextView) findViewById(R.id.txt_state);
		priceTxt = (TextView) findViewById(R.id.txt_cash);
		startLayout = (RelativeLayout) findViewById(R.id.layout_start);
		endLayout = (RelativeLayout) findViewById(R.id.layout_end);
		appointLayout = (RelativeLayout) findViewById(R.id.layout_appoint);
		cashLayout = (RelativeLayout) findViewById(R.id.layout_money);
		cashTag = (TextView) findViewById(R.id.tag_cash);
		// A bidding order (type "2") relabels the price row as a bid amount.
		if(orderType.equals("2")){
			cashTag.setText("竞价金额：");
		}
		
		showOrderInfo();
	}
	
	private void setFavButton(){
		// Once the driver is a favourite the button stops being clickable, so this screen cannot
		// add the same driver twice.
		if(alreadyFav){
			favBtn.setBackgroundResource(R.drawable.xml_btn_fav);
			favBtn.setText(R.string.btn_alreadyFav);
			favBtn.setClickable(false);
		}else{
			favBtn.setBackgroundResource(R.drawable.xml_btn_unfav);
			favBtn.setText(R.string.btn_fav);
			favBtn.setClickable(true);
		}
	}

	/**
	 * 描述：显示司机信息
	 */
	private void showDriverInfo(){
		// The photo URL is the 240 image base from MyUrlClient followed by the driver's picture
		// name.
		ImageLoader.getInstance().displayImage(
				MyUrlClient.getInstance().getImage240()
						+ driverInfo.getPic(), photoImg, options);
		nameTxt.setText(driverInfo.getName());
		starImg.setBackgroundResource(DrawableUtil
				.showStarByGrade(driverInfo.getGrade()));
		timesTxt.setText(
				" "+driverInfo.getNum()+ getString(R.string.txt_times));
		yearsTxt.setText(
				" "+driverInfo.getDriving_experience() + " "+getResources().getString(R.string.txt_year));
		typeTxt.setText(driverInfo.getDocument_No());
		if (!TextUtils.isEmpty(orderInfo.getDistance())) {
			// The distance is parsed as kilometres and kept at 0.1 or more, so "0.04" shows as 0.1
			// and "12.34" formats as 12.3; an empty distance shows 0.0.
			double distance = Double.parseDouble(orderInfo.getDistance());
			if (distance < 0.1) {
				distance = 0.1;
			}
			distanceTxt
					.setText(new DecimalFormat("0.0").format(distance)
							+ getString(R.string.txt_km));
		} else {
			distanceTxt.setText("0.0" + getString(R.string.txt_km));
		}

		// A VIP flag of "1" shows the badge; any other value hides it.
		if (driverInfo.getVIP().equals("1")) {
			vipImg.setVisibility(View.VISIBLE);
		} else {
			vipImg.setVisibility(View.GONE);
		}
	}

	/**
	 * 描述：显示该订单信息
	 */
	private void showOrderInfo(){
		noTxt.setText(orderInfo.getOrderNum());
		addTxt.setText(orderInfo.getAddTime());
		startTxt.setText(orderInfo.getOriginating());
		endTxt.setText(orderInfo.getPurpose());
		
		String state = orderInfo.getState();
		setStateText(state);
		
		// Type "1" hides route, appointment and price. Type "2" shows route and price. Type "3"
		// also shows the appointment time. Any other type leaves the layout defaults.
		if(orderType.equals("1")){//代驾
			startLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.GONE);
			appointLayout.setVisibility(View.GONE);
			cashLayout.setVisibility(View.GONE);
		}else if(orderType.equals("2")){//竞价
			startLayout.setVisibility(View.VISIBLE);
			endLayout.setVisibility(View.VISIBLE);
			appointLayout.setVisibility(View.GONE);
			cashLayout.setVisibility(View.VISIBLE);
			priceTxt.setText("￥"+orderInfo.getPrice());
		}else if(orderType.equals("3")){//预约
			startLayout.setVisibility(View.VISIBLE);
			endLayout.setVisibility(View.VISIBLE);
			appointLayout.setVisibility(View.VISIBLE);
			cashLayout.setVisibility(View.VISIBLE);
			appointTxt.setText(orderInfo.getAppointment());
			priceTxt.setText("￥"+orderInfo.getPrice());
		}
	}
	
	/**
	 * 描述：设置状态文本
	 * @param state
	 */
	private void setStateText(String state){
		// Only state "1" enables the dial button and shows the logo; "2" and "3" disable dialing,
		// while "0" and unknown states leave the button as the layout set it.
		ImageView logoImg = (ImageView) findViewById(R.id.img_logo);
		if(state.equals("0")){
			stateTxt.setTextColor(this.getResources().getColor(R.color.StateInvalid));
			stateTxt.setText(R.string.order_no);
		}else if(state.equals("1")){
			stateTxt.setTextColor(this.getResources().getColor(R.color.StateDoing));
			stateTxt.setText(R.string.order_doing);
			dialBtn.setBackgroundResource(R.drawable.xml_btn_dial);
			dialBtn.setClickable(true);
			logoImg.setVisibility(View.VISIBLE);
		}else if(state.equals("2")){
			stateTxt.setTextColor(this.getResources().getColor(R.color.StateFinished));
			stateTxt.setText(R.string.order_finish);
			dialBtn.setBackgroundResource(R.drawable.btn_tel_no);
			dialBtn.setClickable(false);
		}else if(state.equals("3")){
			stateTxt.setTextColor(this.getResources().getColor(R.color.StateInvalid));
			stateTxt.setText(R.string.order_invalid);
			dialBtn.setBackgroundResource(R.drawable.btn_tel_no);
			dialBtn.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_fav://收藏司机
			// The database is queried again for the current count; at most 2 favourite drivers are
			// allowed, and insert returning false means a database error.
			favDrivers = favDriverDao.queryAll();
			if(favDrivers.size() >= 2){
				showToast(R.string.fav_count);
			}else{
				if(favDriverDao.insert(driverInfo)){
					alreadyFav = true;
					setFavButton();
				}else{
					showToast(R.string.error_db);
				}
			}
			break;
		case R.id.btn_dial:
			// ACTION_CALL starts the call at once rather than opening the dialer, which needs the
			// CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + driverInfo.getTel())));
			break;
		case R.id.btn_submit:
			// The evaluation URL carries the client ID, the trimmed tip text, the driver id, the
			// star count, the order number and the app version.
			String url = MyUrlClient.getInstance().uploadEvaluation(clientID,tipTxt.getText().toString().trim(),driverInfo.getId()+"",stars+"",orderInfo.getOrderNum(),CommonUtil.getCurrentVersion(getApplicationContext()));
			UploadEvaluationTask task = new UploadEvaluationTask();
			task.execute(url);
			break;
		}
	}
	
	/**
	 * 描述：评论星级从1-5星
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Picks the tip text for the current star count; 0 and 1 share the one-star text, and
			// values outside 0 to 5 leave the text unchanged.
			switch (stars) {
			case 0:
				tipTxt.setText(R.string.comm_one);
				break;
			case 1:
				tipTxt.setText(R.string.comm_one);
				break;
			case 2:
				tipTxt.setText(R.string.comm_two);
				break;
			case 3:
				tipTxt.setText(R.string.comm_three);
				break;
			case 4:
				tipTxt.setText(R.string.comm_four);
				break;
			case 5:
				tipTxt.setText(R.string.comm_five);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 描述：向后台上传评论
	 */
	private class UploadEvaluationTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (NetUtil.checkNet(OrderDetailActivity.this)) {
				result = HttpHelper.getServerGetResult(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				// "1" means success: it logs the "comment_driver" event and closes the page. "2"
				// is a failure that keeps the page open. "3" shows the punish message and closes.
				// Any other non-empty reply counts as a server error.
				if ("1".equals(result)) {
					showToast(R.string.comm_succeed);
					MobclickAgent.onEvent(OrderDetailActivity.this,
							"comment_driver");
					finish();
				} else if ("2".equals(result)) {
					showToast(R.string.comm_failed);
				} else if ("3".equals(result)) {
					showToast(R.string.comm_punish);
					finish();
				}else{
					showToast(R.string.error_server);
				}
			}else{
				showToast(R.string.error_net);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shows a short toast with the text of the given string resource.
	 */
	public void showToast(int stringID) {
		Toast.makeText(this,getResources().getString(stringID), Toast.LENGTH_SHORT)
				.show();
	}
}
