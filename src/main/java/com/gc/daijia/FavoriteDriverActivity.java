/*
 * Shows the favourite drivers kept in a local store through FavDriverDao and lets the user call or
 * unfavourite each one. onCreate binds the views, then queryDB loads every stored row into
 * favDrivers as a map of string fields, and FavDriversAdapter reads that list directly on every
 * call. showListView switches between the list and the empty-state layout. Unfavouriting asks for
 * confirmation, deletes the row through the DAO and, only when that succeeds, removes it from
 * favDrivers and refreshes the list, switching to the empty layout when the last row goes.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.MyCustomDialog;
import com.gc.daijia.dao.FavDriverDao;
import com.gc.daijia.utils.DrawableUtil;
import com.gc.daijia.utils.ImageLoaderOptions;
import com.gc.gclibrary.MyUrlClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类说明：收藏夹中司机列表
 */
@SuppressLint("HandlerLeak")
public class FavoriteDriverActivity extends Activity implements View.OnClickListener{

	
	// 控件变量
	private Button backBtn ;
	private ListView favList;
	private RelativeLayout nullLayout;
	/**
	 * One holder shared across getView calls; it is reassigned on each bind, and the button
	 * listeners capture position rather than this field.
	 */
	private ViewHolder vh;
	/**
	 * Assigned in onCreate after the adapter is set; rows are built during layout, which comes
	 * after onCreate returns, so getView already sees these options.
	 */
	private DisplayImageOptions options;	
	private FavDriversAdapter adapter;
	private FavDriverDao favDriverDao;
	
	/**
	 * Each map carries the keys read here: driverID, pic, state, name, times, grade, years, type,
	 * tel and vip.
	 */
	private List<Map<String, String>> favDrivers;
	
	// 收藏的司机ID
	private String [] ids = new String[]{"",""};
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_favorite_driver);
		
		// Views are bound first because queryDB uses favList and nullLayout.
		initViews();
		
		queryDB();			
		
		// Holds one entry per stored favourite in list order, e.g. three rows give an array of
		// length 3 with each row's "driverID".
		ids = new String[favDrivers.size()];
		for (int i = 0; i < favDrivers.size(); i++) {
			ids[i] = favDrivers.get(i).get("driverID");
		}
		
		
		// 初始化图片加载器配置
		options =  ImageLoaderOptions.setOptions(
				R.drawable.noimg_bg, R.drawable.noimg_bg, R.drawable.noimg_bg,
				true, true, true);
				
		
	};		
	
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics session matches the time the screen
		// is visible.
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 查询数据库
	 */
	private void queryDB() {
		favDriverDao = new FavDriverDao(this);
		favDrivers = new ArrayList<Map<String,String>>();
		
		favDrivers = favDriverDao.queryAll();
		// With no rows the empty layout is shown and no adapter is created, so the list stays
		// without an adapter.
		if (favDrivers.size() > 0) {
			showListView(true);
			adapter = new FavDriversAdapter();
			favList.setAdapter(adapter);
		}else {
			showListView(false);
		}		
	}
	/**
	 * 控制列表和空提示信息界面
	 */
	private void showListView(boolean b) {		
		// GONE rather than INVISIBLE, so the hidden view takes no space and exactly one of the two
		// is visible.
		if (b) {
			favList.setVisibility(View.VISIBLE);
			nullLayout.setVisibility(View.GONE);
		}else {
			favList.setVisibility(View.GONE);
			nullLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		nullLayout = (RelativeLayout) findViewById(R.id.layout_null);
		backBtn = (Button) findViewById(R.id.btn_back);	
		backBtn.setOnClickListener(this);
		favList = (ListView) findViewById(R.id.list_fav);
		favList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			//返回
			finish();
			break;

		default:
			break;
		}
	}
	
	private class FavDriversAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return favDrivers.size();
		}

		@Override
		public Object getItem(int position) {
			return favDrivers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The views are looked up once per inflated row and cached in its tag; recycled rows
			// reuse them through getTag.
			if(convertView==null){
			vh = new ViewHolder();	
			convertView = getLayoutInflater().inflate(R.layout.item_fav_driver, null);
			vh.photoImg = (ImageView) convertView.findViewById(R.id.img_photo);
			vh.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
			vh.timesTxt = (TextView) convertView.findViewById(R.id.txt_times);
			vh.typeTxt = (TextView) convertView.findViewById(R.id.txt_type);
			vh.stateImg = (ImageView) convertView.findViewById(R.id.img_state);
			vh.stateTxt = (TextView) convertView.findViewById(R.id.txt_state);
			vh.starImg = (ImageView) convertView.findViewById(R.id.img_stars);
			vh.yearsTxt = (TextView) convertView.findViewById(R.id.txt_years);
			vh.dialBtn = (Button) convertView.findViewById(R.id.btn_dial);
			vh.unfavBtn = (Button) convertView.findViewById(R.id.btn_unfav);
			vh.vipImg = (ImageView) convertView.findViewById(R.id.img_vip); 
			convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}

			// The photo URL is the image prefix from MyUrlClient followed by the row's pic value.
			loadingImage(MyUrlClient.getInstance().getImage240()+favDrivers.get(position).get("pic"),vh.photoImg);
			// State "0" shows the idle icon and text; state "1" shows the busy ones.
			if ("0".equals(favDrivers.get(position).get("state"))) {
				vh.stateImg.setVisibility(View.VISIBLE);
				vh.stateImg.setImageResource(R.drawable.icon_kongxian);
				vh.stateTxt.setText("空闲中");
			} else if ("1".equals(favDrivers.get(position).get("state"))) {
				vh.stateImg.setVisibility(View.VISIBLE);
				vh.stateImg.setImageResource(R.drawable.icon_manglu);
				vh.stateTxt.setText("忙碌中");
			}				
			vh.nameTxt.setText(favDrivers.get(position).get("name"));
			vh.timesTxt.setText(" "+favDrivers.get(position).get("times")+" "+getResources().getString(R.string.txt_times));
			// DrawableUtil turns the grade string into a star drawable resource.
			vh.starImg.setBackgroundResource(DrawableUtil.showStarByGrade(favDrivers.get(position).get("grade")));
			vh.yearsTxt.setText(" "+favDrivers.get(position).get("years")+" "+getString(R.string.txt_year));
			vh.typeTxt.setText(favDrivers.get(position).get("type"));
			
			// The listeners are set again on every bind so a recycled row acts on the driver now
			// at this position.
			vh.dialBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly, which Android allows only with the
					// CALL_PHONE permission.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + favDrivers.get(position).get("tel"))));					
					
				}
			});	
			vh.unfavBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelCollection(position);					
				}
			});	
			// Setting GONE explicitly clears the badge a recycled row may still show from a VIP
			// driver.
			if (favDrivers.get(position).get("vip").equals("1")) {
				vh.vipImg.setVisibility(View.VISIBLE);
			} else {
				vh.vipImg.setVisibility(View.GONE);
			}
			return convertView;
		}

	}	
	private class ViewHolder{
		ImageView photoImg;// 司机照片
		TextView nameTxt;// 司机姓名
		TextView timesTxt;// 被呼次数
		TextView yearsTxt;// 年份
		ImageView stateImg;// 司机状态
		TextView stateTxt;// 司机状态
		ImageView starImg;// 星级
		ImageView vipImg;// 金牌
		TextView typeTxt;// 司机擅长的座驾
		Button dialBtn; // 拨号
		Button unfavBtn;// 取消收藏
	}

	/**
	 * 取消收藏
	 * @param position 当前位置
	 */
	private void cancelCollection(final int position) {
		// Nothing is deleted until the user confirms in this dialog.
		final MyCustomDialog dialog = new MyCustomDialog(FavoriteDriverActivity.this, R.style.WaitingDialog);
		dialog.setContent(R.string.dialog_content_unfav);
		dialog.getOkBtn().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The in-memory list changes only when the stored delete reports success, which
				// keeps favDrivers matched to the store.
				if (favDriverDao.delete(favDrivers.get(position).get("driverID"))) {
					// 删除成功
					favDrivers.remove(position);
					adapter.notifyDataSetChanged();
					if (favDrivers.size() == 0) {
						// 切换空提示
						showListView(false);
					}
				} else {
					//删除失败
					showToast(R.string.error_db);
				}				
				// Dismissed on both outcomes, so a failed delete still closes the dialog after its
				// toast.
				dialog.dismiss();
			}
		});
		dialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		dialog.show();
		
	}
	
	/**
	 * 根据所给的数据载入圖片
	 * @param url
	 * @param imgView
	 */
	private void loadingImage(String url, ImageView imgView) {
		// Universal Image Loader fetches the image in the background and uses the shared options
		// for the placeholder images.
		ImageLoader.getInstance().displayImage(url, imgView, options);		
	}
	
	/**
	 * 显示Toast
	 */
	public void showToast(int stringID) {
		Toast.makeText(FavoriteDriverActivity.this, getResources().getString(stringID), Toast.LENGTH_SHORT).show();
	}
	
}
