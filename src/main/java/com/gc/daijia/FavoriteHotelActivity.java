/*
 * Fetches partner hotels from the server and shows them in a pull-to-refresh list, opening
 * WebDetailActivity for a tapped hotel. Every request goes through GetPartnerHotelsTask:
 * MyUrlClient builds the URL, the body is fetched off the UI thread when the network is up, and on
 * the UI thread Gson parses it into hotelBase, which HotelsAdapter reads on every call. The
 * XListView callbacks set isLoadMore and pageIndex before starting a task, and these decide
 * whether the adapter is rebuilt or only notified. An empty result gives a network error toast and
 * a JSON parse failure gives a server error toast.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.view.XListView;
import com.gc.daijia.pojo.HotelBase;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.ImageLoaderOptions;
import com.gc.daijia.utils.NetUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 类说明：收藏夹中酒店列表
 */
public class FavoriteHotelActivity extends Activity {

	
	// 控件变量	
	private XListView listView;
	private Button backBtn ;	
	private CustomProgressDialog dialog;	
	private HotelsAdapter adapter;
	
	// 变量
	private boolean isLoadMore = false;
	/**
	 * Reset to 1 on refresh and pre-incremented on load-more, so the request's third argument is
	 * 10 times this: 20 on the first load-more, 30 on the next.
	 */
	private int pageIndex = 1;// 得到XListView的第一个界面号
	
	// 从服务器得到的数据
	private HotelBase hotelBase;
	
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_favorite_hotel);
						
		// 初始化View
		initViews();			
		
		// 获取酒店列表
		new GetPartnerHotelsTask().execute(MyUrlClient.getInstance()
				.getPartnerHotels(1, 0, 10, 0, CommonUtil.getCurrentVersion(getApplicationContext())));
		
	};		
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		dialog = CustomProgressDialog.createDialog(this);
		backBtn = (Button) findViewById(R.id.btn_back);	
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				finish();				
			}
		});
		listView = (XListView) findViewById(R.id.list_hotel);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh cancels a running load-more footer and resets paging, then sends the
				// same request as onCreate.
				listView.stopLoadMore();
				isLoadMore = false;
				pageIndex = 1;
				new GetPartnerHotelsTask().execute(MyUrlClient.getInstance()
					.getPartnerHotels(1, 0, 10, 0, CommonUtil.getCurrentVersion(getApplicationContext())));
			}

			@Override
			public void onLoadMore() {
				// Load-more cancels the refresh header and marks the result to be merged into the
				// existing adapter.
				listView.stopRefresh();
				isLoadMore = true;
				new GetPartnerHotelsTask().execute(MyUrlClient.getInstance()
					.getPartnerHotels(1, 0, 10 * (++pageIndex), 0, CommonUtil.getCurrentVersion(getApplicationContext())));
				
			}						
		});		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(FavoriteHotelActivity.this, WebDetailActivity.class);
				// The tapped position is shifted by one, so list position 1 maps to hotel index 0.
				intent.putExtra("hotelID", hotelBase.getList().get(arg2-1).getIid());
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 获取特约酒店的网络请求
	 */
	private class GetPartnerHotelsTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, so the progress dialog is shown before the background request
			// starts.
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Without a network connection the empty string is returned, and onPostExecute treats
			// that as a network error.
			String jsonStr = "";
			if (NetUtil.checkNet(FavoriteHotelActivity.this)) {
				// 网络连接正常
				jsonStr = HttpHelper.getServerGetResult(params[0]);
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// 进度条消失
			dialog.dismiss();
			// 刷新消失
			listView.stopLoadMore();
			listView.stopRefresh();
			
			try {
				if (!TextUtils.isEmpty(result)) {
					// Each response replaces hotelBase as a whole; the adapter reads it on every
					// call, so notifying is enough when load-more keeps the adapter. A body that
					// is not JSON throws before hotelBase is replaced, so the hotels shown stay.
					hotelBase = new Gson().fromJson(result, HotelBase.class);
					
					// The adapter is rebuilt and the refresh time stamped for the first load, for
					// a refresh, and when no adapter exists yet.
					if (isLoadMore && adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new HotelsAdapter();
						listView.setRefreshTime(MyApplication.getTime("yyyy-MM-dd HH:mm"));
						listView.setAdapter(adapter);
					}
					// Load-more is enabled first, then turned off once the list holds the whole
					// server total, for example 30 of 30.
					listView.setPullLoadEnable(true);
					if (hotelBase.getList().size() == hotelBase.getPagerInfo().getTotalCount()) {
						listView.setPullLoadEnable(false);						
					}					
				}else {
					showToast(R.string.error_net);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				showToast(R.string.error_server);
			}
			super.onPostExecute(result);
		}		
	}
	
	private class HotelsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the current hotelBase on each call, so a replaced response is counted without
			// creating a new adapter.
			return hotelBase.getList().size();
		}
		@Override
		public Object getItem(int position) {
			return hotelBase.getList().get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams") 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Views are looked up only for a newly inflated row; recycled rows take them from the
			// tag.
			if(convertView==null){
				vh = new ViewHolder();	
				convertView = getLayoutInflater().inflate(R.layout.item_fav_hotel, null);
				vh.picImg = (ImageView) convertView.findViewById(R.id.img_hotel);
				vh.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
				vh.telTxt = (TextView) convertView.findViewById(R.id.txt_tel);
				vh.addrTxt = (TextView) convertView.findViewById(R.id.txt_addr);
				vh.telTxt = (TextView) convertView.findViewById(R.id.txt_tel);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}

			// The picture URL is the image prefix from MyUrlClient followed by the hotel's pic
			// value.
			loadingImage(MyUrlClient.getInstance().getImage240()+hotelBase.getList().get(position).getPic(),vh.picImg);		
			vh.nameTxt.setText(hotelBase.getList().get(position).getTitle());
			vh.telTxt.setText(hotelBase.getList().get(position).getTel());
			vh.addrTxt.setText(hotelBase.getList().get(position).getAddress());			
			return convertView;
		}

		private void loadingImage(String url, ImageView imgView) {
			// A fresh options object is built on each call, with noimg_bg passed for all three
			// drawable arguments.
			ImageLoader.getInstance().displayImage(url, imgView,
					ImageLoaderOptions.setOptions(
							R.drawable.noimg_bg, R.drawable.noimg_bg, R.drawable.noimg_bg,
							true, true, true));		
		}

		private class ViewHolder{
			ImageView picImg;
			TextView nameTxt;
			TextView telTxt;
			TextView addrTxt;
		}

		
	}	

	

	
	/**
	 * 显示Toast
	 */
	public void showToast(int stringID) {
		Toast.makeText(FavoriteHotelActivity.this, getResources().getString(stringID), Toast.LENGTH_SHORT).show();
	}
	
}
