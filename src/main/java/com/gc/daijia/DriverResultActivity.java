/*
 * Shows the outcome of a bid. The JSON passed as the "jsonStr" extra is parsed into a
 * BiddingResultBase; its first entry is shown in full and the rest appear in a list of names and
 * prices. onCreate copies the first driver's fields into strings, then queryDB checks the local
 * favourites for that driver ID. Only after that do initViews and showDriversInfo build the
 * screen, so the favourite button's state is known before it is drawn. The buttons go back, call
 * the driver, or add the driver to favourites, which are capped at two.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.dao.FavDriverDao;
import com.gc.daijia.pojo.BiddingResultBase;
import com.gc.daijia.pojo.BiddingResultInfo;
import com.gc.daijia.utils.DrawableUtil;
import com.gc.daijia.utils.ImageLoaderOptions;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 报价成功界面
 */
public class DriverResultActivity extends Activity implements View.OnClickListener {

	/**
	 * dialBtn calls driverTel, backBtn closes the screen, and favBtn stores the first driver as a
	 * favourite; onClick handles all three.
	 */
	private Button dialBtn;
	private Button backBtn;
	private Button favBtn;

	/** 所有报价司机信息 */
	private List<BiddingResultInfo> otherDrivers;
	
	/** 已关注信息 */
	private List<Map<String, String>> favDrivers;
	
	private BiddingResultBase biddingResultBase;

	// 控件
	private TextView nameTxt;
	private TextView distanceTxt;
	private TextView timesTxt;
	private TextView yearsTxt;
	private TextView typeTxt;
	private TextView priceTxt;
	private ImageView photoImg;
	private ImageView starImg;
	private ImageView baoImg;
	private ListView listView;
	private LinearLayout othersLayout;
	private ImageView vipImg;
	
	// 司机数据
	private String jsonStr;
	private String pic;
	private String name;
	private String grade;// 等级
	private String times;// 代驾次数
	private String type;// 司机证件号
	private String distance;// 距离
	/**
	 * Filled from getDriverName() of the first driver and used as the number in the tel: URI.
	 */
	private String driverTel;// 司机电话
	private String bao;// 是否为保驾
	private String price;// 司机出价
	private String id;// 司机id
	private String years;//驾龄
	private String vip;//是否是VIP

	/**
	 * Set by queryDB when the first driver's ID is already stored, or after a successful insert;
	 * setFavButton reads it.
	 */
	private boolean alreadyFav = false;
	
	private FavDriverDao favDriverDao;

	/** ImageLoad 图片加载参数 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_driver_result);

		// 接收数据
		jsonStr = getIntent().getStringExtra("jsonStr");
		// 解析数据
		biddingResultBase = new BiddingResultBase();
		try {
			// Only JsonSyntaxException is handled: the activity shows a toast and closes before
			// any view is set up.
			biddingResultBase = new Gson().fromJson(jsonStr,BiddingResultBase.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			showToast(R.string.error_server);
			finish();
			// Returning stops the field extraction below from running after a failed parse.
			return;
		}
		
		otherDrivers = new ArrayList<BiddingResultInfo>();
		// Holds the whole parsed list with the featured driver at index 0. It needs at least one
		// entry, since get(0) is read below, and OtherDriversAdapter skips index 0.
		otherDrivers = biddingResultBase.getList();

		// 解析数据
		id = biddingResultBase.getList().get(0).getDriverID();
		pic = MyUrlClient.getInstance().getImage240()
				+ otherDrivers.get(0).getDriverInfo().getPic();
		name = otherDrivers.get(0).getDriverInfo().getName();
		grade = otherDrivers.get(0).getDriverInfo().getGrade();
		times = otherDrivers.get(0).getDriverInfo().getNum()
				+ getResources().getString(R.string.txt_times);
		years = otherDrivers.get(0).getDriverInfo().getDriving_experience()
				+ getResources().getString(R.string.txt_year);
		type = otherDrivers.get(0).getDriverInfo().getDocument_No();
		vip = otherDrivers.get(0).getDriverInfo().getVIP();
		try {
			DecimalFormat decimalFormat = new DecimalFormat("0.0");// 构造方法的字符格式这里如果小数不足1位,会以0补足
			// Distance is shown with one decimal, so "2.36" becomes "2.4" plus the km text. A
			// non-numeric value falls back to a fixed 1.0 km string.
			distance = decimalFormat.format(Double.parseDouble(otherDrivers.get(0).getDriverInfo().getDistance()))
					+ getResources().getString(R.string.txt_km);
		} catch (NumberFormatException e) {
			distance = "1.0公里";
		}
		driverTel = otherDrivers.get(0).getDriverInfo().getDriverName();
		bao = otherDrivers.get(0).getDriverInfo().getBao();
		price = biddingResultBase.getList().get(0).getPrice()
				+ getResources().getString(R.string.txt_yuan);
		
		// Must run before initViews, because initViews calls setFavButton, which reads alreadyFav.
		queryDB();

		// 设置ImageLoad图片加载参数
		options = ImageLoaderOptions.setOptions(R.drawable.noimg_bg,
				R.drawable.noimg_bg, R.drawable.noimg_bg, true, true, true);

		// 初始化控件
		initViews();

		// 显示司机信息
		showDriversInfo();

		// 友盟统计--报价成功
		MobclickAgent.onEvent(this, "bid_succeed");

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_dial:
			// ACTION_CALL places the call directly instead of opening the dialer, which requires
			// the CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + driverTel)));
			MobclickAgent.onEvent(this, "bid_call");
			break;
		case R.id.btn_fav:
			// Allows at most two favourites: with two or more stored, a toast is shown instead.
			// favDrivers is the snapshot taken in queryDB and is not reloaded after an insert.
			if (favDrivers.size() >= 2) {
				showToast(R.string.fav_count);
			} else {
				// insert reports success as a boolean. On success the button switches to the
				// followed look; on failure a database error toast is shown.
				if (favDriverDao.insert(otherDrivers.get(0).getDriverInfo())) {
					alreadyFav = true;
					setFavButton();
				} else {
					showToast(R.string.error_db);
				}
			}
			break;
		}
	}

	// 设置关注按钮（关注/已关注）
	private void setFavButton() {
		if (alreadyFav) {
			favBtn.setBackgroundResource(R.drawable.xml_btn_fav);
			favBtn.setText(R.string.btn_alreadyFav);

			// Once followed, the button stops taking clicks, so this screen cannot insert the same
			// driver twice.
			favBtn.setClickable(false);
		} else {
			favBtn.setBackgroundResource(R.drawable.xml_btn_unfav);
			favBtn.setText(R.string.btn_fav);

			favBtn.setClickable(true);
		}
	}

	/**
	 * @description 操作数据库
	 */
	private void queryDB() {
		// 查询数据库（是否已经关注）
		favDriverDao = new FavDriverDao(this);
		favDrivers = new ArrayList<Map<String, String>>();
		favDrivers = favDriverDao.queryAll();

		for (int i = 0; i < favDrivers.size(); i++) {
			// Compares each stored row's "driverID" value as a string with the first driver's ID;
			// any match marks the driver as already followed.
			if (favDrivers.get(i).get("driverID").equals(id + "")) {
				alreadyFav = true;
			}
		}
	}

	// 加载网络图片
	private void loadingImage(String imgUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
	}

	// 初始化
	private void initViews() {
		dialBtn = (Button) findViewById(R.id.btn_dial);
		dialBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		favBtn = (Button) findViewById(R.id.btn_fav);
		favBtn.setOnClickListener(this);
		// Both branches call setFavButton, which itself picks the followed or unfollowed look from
		// alreadyFav.
		if (alreadyFav) {
			setFavButton();
		} else {
			setFavButton();
		}

		nameTxt = (TextView) findViewById(R.id.txt_name);
		timesTxt = (TextView) findViewById(R.id.txt_times);
		distanceTxt = (TextView) findViewById(R.id.txt_distance);
		yearsTxt = (TextView) findViewById(R.id.txt_years);
		typeTxt = (TextView) findViewById(R.id.txt_type);
		photoImg = (ImageView) findViewById(R.id.img_photo);
		baoImg = (ImageView) findViewById(R.id.img_bao);
		starImg = (ImageView) findViewById(R.id.img_stars);
		priceTxt = (TextView) findViewById(R.id.txt_price);
		listView = (ListView) findViewById(R.id.list_others);
		othersLayout = (LinearLayout) findViewById(R.id.layout_other);
		// With only the featured driver there are no other bids, so the others section is hidden.
		if (otherDrivers.size() == 1) {
			othersLayout.setVisibility(View.GONE);
		} else {
			othersLayout.setVisibility(View.VISIBLE);
		}
		vipImg = (ImageView) findViewById(R.id.img_vip);
	}

	// 显示司机信息
	private void showDriversInfo() {
		// 获取司机信息，并显示在屏幕上
		// 加载网络图片
		loadingImage(pic, photoImg);
		nameTxt.setText(name);
		// 等级
		starImg.setBackgroundResource(DrawableUtil.showStarByGrade(grade));
		// 代驾次数
		timesTxt.setText(" " + times + " ");
		// 驾龄
		yearsTxt.setText(" " + years + " ");
		// 司机证件号
		typeTxt.setText(type);
		// 距离
		distanceTxt.setText(distance);
		// 报价
		priceTxt.setText(price);

		// 是否为保驾
		if ("0".equals(bao)) {
			// "0" hides the badge and "1" shows it; any other value leaves the layout's default
			// visibility.
			baoImg.setVisibility(View.GONE);
		} else if ("1".equals(bao)) {
			baoImg.setVisibility(View.VISIBLE);
		}

		// 其他报价司机信息
		listView.setAdapter(new OtherDriversAdapter());
		
		// The VIP badge shows only for the exact string "1".
		if(vip.equals("1")){
			vipImg.setVisibility(View.VISIBLE);
		} else {
			vipImg.setVisibility(View.GONE);
		}

	}

	/**
	 * @description 提示错误信息
	 * @param stringID 字符串id
	 */
	public void showToast(int stringID) {
		Toast.makeText(this, getResources().getString(stringID),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 
	 * @description ListView adapter 其它报价司机
	 *
	 */
	private class OtherDriversAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row fewer than the parsed list because the first driver is shown separately, so
			// 4 bids give 3 rows.
			return otherDrivers.size() - 1;
		}

		@Override
		public Object getItem(int position) {
			return otherDrivers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View covertView, ViewGroup parent) {
			ViewHolder holder;
			if (covertView == null) {
				holder = new ViewHolder();
				covertView = getLayoutInflater().inflate(
						R.layout.item_bidding_driver, null);
				holder.nameTxt = (TextView) covertView
						.findViewById(R.id.txt_name);
				holder.priceTxt = (TextView) covertView
						.findViewById(R.id.txt_price);
				covertView.setTag(holder);
			} else {
				holder = (ViewHolder) covertView.getTag();
			}
			// 第一位司机单独显示，列表从第二位开始
			// 姓名
			String name = otherDrivers.get(position + 1).getDriverInfo()
					.getName();
			// 出价
			String price = otherDrivers.get(position + 1).getPrice();
			holder.nameTxt.setText(name);
			// Shows the bid label, then the price, then the yuan text, separated by spaces.
			holder.priceTxt.setText(getString(R.string.txt_bid) + " " + price
					+ " " + getString(R.string.txt_yuan));
			return covertView;
		}

		/**
		 * @description ListView缓存优化
		 */
		private class ViewHolder {
			TextView nameTxt;
			TextView priceTxt;
		}

	}

}
