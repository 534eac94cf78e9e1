/*
 * Lets the user choose a home address, either from a keyword search within the saved city or from
 * previously picked places. Typing sends each change to the map SDK's city POI search, and
 * onGetPoiResult swaps the history list for the result list. Clearing the field brings the history
 * list back. Choosing a row saves homeName and homeAddr to preferences, returns them through
 * setResult with code 0x001, and finishes. A search pick also carries its coordinates and is
 * recorded in the history table.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.gc.daijia.constants.MyConstants;
import com.gc.daijia.dao.HistoryPositionDao;
import com.gc.daijia.pojo.HistoryPositionInfo;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 设定家的地址 */
public class SelectHomeActivity extends Activity implements OnClickListener,
		OnGetPoiSearchResultListener {

	private EditText inputEdt;
	private Button delBtn;
	private TextView tagTxt;
	private ListView historyList;
	private ListView positionList;
	/**
	 * Hold the last picked place, which is put into the result intent; latitude and longitude are
	 * set only by a search pick.
	 */
	private String name, addr;
	private String latitude, longitude;
	private String city;
	private PoiSearch mPoiSearch;
	/**
	 * Starts empty so that clearListInfo and PositionsAdapter work before any search has returned;
	 * each successful search replaces it with the result list.
	 */
	private List<PoiInfo> infos = new ArrayList<PoiInfo>();
	/**
	 * Stays null until the first search result arrives, which is why clearListInfo checks it.
	 */
	private PositionsAdapter adapter;
	private HistoryPositionInfo info;
	private SharedPreferencesUtil preferences;
	private HistoryPositionDao posDao;
	/**
	 * Reloaded from the database by showHistoryList; HistorysAdapter and the history click handler
	 * index into it.
	 */
	private List<HistoryPositionInfo> historys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_home);

		preferences = new SharedPreferencesUtil(this);
		city = preferences.getStringValueByKey("city");
		// 去掉城市名末尾的“市”
		int cityEnd = city.indexOf("市");
		if (cityEnd >= 0) {
			city = city.substring(0, cityEnd);
		}
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		posDao = new HistoryPositionDao(this);

		initViews();

		inputEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke, including clearing the field, starts a city search. The result
				// arrives later in onGetPoiResult, which drops it if the field is empty by then.
				mPoiSearch.searchInCity((new PoiCitySearchOption())
						.city(city).keyword(s.toString()).pageNum(0));
				// onTextChanged and afterTextChanged apply the same toggle: an empty field shows
				// the history list and hides the delete button.
				if (s.toString().length() == 0) {
					showHistoryList();
					delBtn.setVisibility(View.GONE);
				} else {
					delBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					showHistoryList();
					delBtn.setVisibility(View.GONE);
				} else {
					delBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		historyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A history pick saves and returns only the name and address. It sends no
				// coordinates and does not touch the database.
				name = historys.get(arg2).getName();
				addr = historys.get(arg2).getAddr();

				preferences.saveValueByKey("homeName", name);
				preferences.saveValueByKey("homeAddr", addr);

				Intent intent = new Intent();
				intent.putExtra("name", name);
				intent.putExtra("addr", addr);
				// Both pick paths return result code 0x001 with the place in the extras.
				setResult(0x001, intent);

				finish();
			}
		});

		positionList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				name = infos.get(arg2).name;
				addr = infos.get(arg2).address;
				// The coordinates are turned into strings by appending "", which matches how the
				// history table stores them.
				latitude = infos.get(arg2).location.latitude + "";
				longitude = infos.get(arg2).location.longitude + "";

				preferences.saveValueByKey("homeName", name);
				preferences.saveValueByKey("homeAddr", addr);

				// The picked place is recorded in history before finishing, so it appears the next
				// time the list is shown.
				insertHistoryDB(name, addr, latitude, longitude);

				Intent intent = new Intent();
				intent.putExtra("name", name);
				intent.putExtra("addr", addr);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				setResult(0x001, intent);

				finish();
			}
		});

		showHistoryList();

	}

	@Override
	public void onGetPoiResult(PoiResult arg0) {

		// 输入框已清空：迟到的结果不再盖住历史列表
		if (inputEdt.getText().length() == 0) {
			return;
		}
		// The old rows are cleared first, so a failed search does not leave stale results behind.
		clearListInfo();

		// A null result, a not-found error, or a missing POI list gives a toast and returns to
		// history. Any other outcome that has a POI list is shown.
		if (arg0 == null || arg0.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			showHistoryList();
			return;
		}
		if (arg0.getAllPoi() == null) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			showHistoryList();
			return;
		}
		positionList.setVisibility(View.VISIBLE);
		historyList.setVisibility(View.GONE);
		tagTxt.setText(R.string.tag_search);

		infos = arg0.getAllPoi();
		adapter = new PositionsAdapter();
		positionList.setAdapter(adapter);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initViews() {
		tagTxt = (TextView) findViewById(R.id.txt_tag);
		inputEdt = (EditText) findViewById(R.id.edt_input);
		historyList = (ListView) findViewById(R.id.list_history);
		positionList = (ListView) findViewById(R.id.list_position);
		delBtn = (Button) findViewById(R.id.btn_del);
		delBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del: // 删除输入搜索
			// Setting empty text fires the TextWatcher, which shows the history and hides this
			// button; clearListInfo then empties the search rows.
			inputEdt.setText("");
			clearListInfo();
			break;

		default:
			break;
		}
	}

	private void showHistoryList() {
		// The history is re-queried on every call, so picks recorded since the last call appear.
		historys = posDao.queryAll(MyConstants.endTable);
		// With no history, the list is hidden and the tag shows the search label instead of the
		// history label.
		if (historys.size() == 0) {
			historyList.setVisibility(View.GONE);
			tagTxt.setText(R.string.tag_search);
		} else {
			historyList.setAdapter(new HistorysAdapter());
			historyList.setVisibility(View.VISIBLE);
			tagTxt.setText(R.string.history_end);
		}
		// Each call hides the search results, whichever branch ran above.
		positionList.setVisibility(View.GONE);
	}

	private void insertHistoryDB(String name, String addr, String latitude,
			String longitude) {
		info = new HistoryPositionInfo();
		info.setName(name);
		info.setAddr(addr);
		info.setLatitude(latitude);
		info.setLongitude(longitude);
		// The time of the pick is stored as a millisecond string.
		info.setAddTime(System.currentTimeMillis() + "");

		// The place is looked up by name: an existing name takes the update path, otherwise a new
		// row is inserted. Picking the same place twice therefore does not insert it again.
		if (!posDao.query(MyConstants.endTable, name)) {
			posDao.insert(MyConstants.endTable, info);
		} else {
			posDao.update(MyConstants.endTable, info);
		}

	}

	private void clearListInfo() {
		infos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The search object is released before the activity is torn down.
		mPoiSearch.destroy();
		super.onDestroy();
	}

	private class PositionsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads infos at call time, so clearing it and notifying empties the list.
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_pois,
						null);
				vHolder.iconImg = (ImageView) convertView
						.findViewById(R.id.img_icon);
				vHolder.nameTxt = (TextView) convertView
						.findViewById(R.id.txt_name);
				vHolder.addrTxt = (TextView) convertView
						.findViewById(R.id.txt_addr);

				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// Both adapters use the same row layout and dot icon and differ only in their data
			// source.
			vHolder.iconImg.setBackgroundResource(R.drawable.sitedot);

			String name = infos.get(position).name;
			vHolder.nameTxt.setText(name);

			String address = infos.get(position).address;
			vHolder.addrTxt.setText(address);

			return convertView;
		}

		private class ViewHolder {
			ImageView iconImg;
			TextView nameTxt;
			TextView addrTxt;
		}
	}

	private class HistorysAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the historys list assigned just before this adapter was created in
			// showHistoryList.
			return historys.size();
		}

		@Override
		public Object getItem(int position) {
			return historys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_pois,
						null);
				vHolder.iconImg = (ImageView) convertView
						.findViewById(R.id.img_icon);
				vHolder.nameTxt = (TextView) convertView
						.findViewById(R.id.txt_name);
				vHolder.addrTxt = (TextView) convertView
						.findViewById(R.id.txt_addr);

				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			vHolder.iconImg.setBackgroundResource(R.drawable.sitedot);

			String name = historys.get(position).getName();
			vHolder.nameTxt.setText(name);

			String address = historys.get(position).getAddr();
			vHolder.addrTxt.setText(address);

			return convertView;
		}

		private class ViewHolder {
			ImageView iconImg;
			TextView nameTxt;
			TextView addrTxt;
		}
	}

}
