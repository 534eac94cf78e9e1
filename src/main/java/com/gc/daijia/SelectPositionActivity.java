/*
 * Lets the user pick a start or destination point, chosen by the boolean "start" extra, and hands
 * it back to the caller with result code 1 and the extras "addr", "latitude" and "longitude".
 * Typing runs a city-limited POI search whose results replace the history list, while an empty box
 * shows the history rows read from the start or end table. Picking a search result also writes it
 * into that table; picking a history row does not. For a start point the choice is also copied
 * into the StartPosition singleton before the screen finishes, and a saved home can be returned or
 * set up through SelectHomeActivity.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.gc.daijia.pojo.StartPosition;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPositionActivity extends Activity implements
		OnClickListener, OnGetPoiSearchResultListener {

	private TextView homeTxt;
	private TextView addrTxt;
	private TextView tagTxt;
	private ImageButton setBtn;
	private EditText inputEdt;
	private ListView positionList;
	private ListView historyList;
	private Button delBtn;
	private RelativeLayout homeLayout;

	private PoiSearch mPoiSearch;
	/**
	 * City name passed to every search; it is set once in onCreate.
	 */
	private String city;

	/**
	 * Current search results; PositionsAdapter reads this field directly, so replacing or clearing
	 * it changes what the list shows after a notify or a new adapter.
	 */
	private List<PoiInfo> infos = new ArrayList<PoiInfo>();
	/**
	 * History rows from the last showHistoryList call; the history click handler indexes into it
	 * by list position.
	 */
	private List<HistoryPositionInfo> historys;
	private PositionsAdapter adapter;

	private SharedPreferencesUtil preferences;

	private String name;
	private String addr;
	private String latitude;
	private String longitude;
	private String homeName;
	private String homeAddr;

	/**
	 * True when picking a start point; it selects the table, the hint and labels, and whether
	 * StartPosition is updated.
	 */
	private boolean isStartPosition;

	private HistoryPositionDao posDao;
	private HistoryPositionInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_position);

		preferences = new SharedPreferencesUtil(this);
		// Cuts the stored name at the first 市, so a stored "青岛市" becomes "青岛"; when nothing is
		// stored, the fixed fallback keeps its suffix.
		city = preferences.getStringValueByKey("city");
		if (!TextUtils.isEmpty(city)) {
			if (city.indexOf("市") >= 0) {
				city = city.substring(0, city.indexOf("市"));
			}
		} else {
			city = "青岛市";
		}
		homeName = preferences.getStringValueByKey("homeName");
		homeAddr = preferences.getStringValueByKey("homeAddr");

		// The search must exist and have this listener before any text arrives; it is released in
		// onDestroy.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		posDao = new HistoryPositionDao(this);

		initViews();
		inputEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A search goes out on every keystroke, including when the text becomes empty.
				// Results then arrive in onGetPoiResult, which drops them while the text is empty.
				mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
						.keyword(s.toString()).pageCapacity(15));
				// Empty text swaps back to history and hides the clear button; afterTextChanged
				// repeats the same check.
				if (s.toString().length() == 0) {
					showHistoryList(isStartPosition);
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
					showHistoryList(isStartPosition);
					delBtn.setVisibility(View.GONE);
				} else {
					delBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		historyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// History rows already carry stored coordinates, so the row is returned as is with
				// no new history write; only the name, not the address, goes back under "addr".
				name = historys.get(position).getName();
				latitude = historys.get(position).getLatitude();
				longitude = historys.get(position).getLongitude();

				if (isStartPosition) {
					StartPosition.getInstance().setStart(name);
					StartPosition.getInstance().setLatitude(latitude);
					StartPosition.getInstance().setLongitude(longitude);
				}
				Intent data = new Intent();
				data.putExtra("addr", name);
				data.putExtra("latitude", latitude);
				data.putExtra("longitude", longitude);
				setResult(1, data);
				finish();
			}

		});

		positionList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Logs a POI pick as an analytics event before the chosen row is read.
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "POI查询");
				MobclickAgent.onEvent(SelectPositionActivity.this, "way_select",
						map);
				name = infos.get(position).name;
				addr = infos.get(position).address;
				// Coordinates become strings by concatenation, for example 36.06 becomes "36.06",
				// to match the string fields of history rows and StartPosition.
				latitude = infos.get(position).location.latitude + "";
				longitude = infos.get(position).location.longitude + "";
				if (isStartPosition) {
					StartPosition.getInstance().setStart(name);
					StartPosition.getInstance().setLatitude(latitude);
					StartPosition.getInstance().setLongitude(longitude);
				}
				// Saved before finish so the next visit lists this place in history.
				insertHistoryDB(name, addr, latitude, longitude);
				Intent data = new Intent();
				data.putExtra("addr", name);
				data.putExtra("latitude", latitude);
				data.putExtra("longitude", longitude);
				setResult(1, data);
				finish();
			}
		});

		// Read after the listeners are attached but before the first showHistoryList call, which
		// needs it to pick the table.
		isStartPosition = getIntent().getBooleanExtra("start", false);

		if (isStartPosition) {
			inputEdt.setHint("请输入始发地");
			tagTxt.setText(R.string.history_start);
			// The home row applies only to destinations, so it is hidden when picking a start
			// point.
			homeLayout.setVisibility(View.GONE);
		} else {
			inputEdt.setHint("请输入目的地");
			tagTxt.setText(R.string.history_end);
			homeLayout.setVisibility(View.VISIBLE);
		}

		showHistoryList(isStartPosition);
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// 输入框已清空：空关键字或迟到的结果不再提示、不再盖住历史列表
		if (inputEdt.getText().length() == 0) {
			return;
		}
		// Old rows are cleared first on every outcome, so a failed search leaves no stale results
		// behind the toast.
		clearListInfo();
		// A null result, a not-found error or a result without POIs all fall back to the history
		// view; any other error code that still carries a POI list shows that list.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			showHistoryList(isStartPosition);
		} else {
			if (result.getAllPoi() == null) {
				Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				showHistoryList(isStartPosition);
			} else {
				positionList.setVisibility(View.VISIBLE);
				historyList.setVisibility(View.GONE);
				tagTxt.setText(R.string.tag_search);
				// The result's list becomes the backing list, and a fresh adapter is set each time
				// instead of notifying the old one.
				infos = result.getAllPoi();
				adapter = new PositionsAdapter();
				positionList.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data is shown on the home row whatever the request or result code; a return
		// with no data changes nothing.
		if (data != null) {
			String name = data.getStringExtra("name");
			String addr = data.getStringExtra("addr");
			homeTxt.setText(name + "(家)");
			addrTxt.setText(addr);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		homeTxt = (TextView) findViewById(R.id.txt_name);
		// Saved home values are shown only when present; otherwise the layout's own text stays.
		if (!TextUtils.isEmpty(homeName)) {
			homeTxt.setText(homeName + "(家)");
		}
		addrTxt = (TextView) findViewById(R.id.txt_addr);
		if (!TextUtils.isEmpty(homeAddr)) {
			addrTxt.setText(homeAddr);
		}
		tagTxt = (TextView) findViewById(R.id.txt_tag);
		setBtn = (ImageButton) findViewById(R.id.btn_set);
		setBtn.setOnClickListener(this);
		homeLayout = (RelativeLayout) findViewById(R.id.layout_home);
		homeLayout.setOnClickListener(this);
		inputEdt = (EditText) findViewById(R.id.edt_input);
		historyList = (ListView) findViewById(R.id.list_history);
		positionList = (ListView) findViewById(R.id.list_position);
		delBtn = (Button) findViewById(R.id.btn_del);
		delBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_home:
			// With no saved home the row opens home setup; otherwise it returns only the home name
			// under "addr" with code 1, without coordinates.
			if (TextUtils.isEmpty(homeName)) {
				Intent intent = new Intent(this, SelectHomeActivity.class);
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent();
				intent.putExtra("addr", homeName);
				setResult(1, intent);
				finish();
			}
			break;
		case R.id.btn_set:
			Intent intent = new Intent(this, SelectHomeActivity.class);
			startActivityForResult(intent, 0);
			break;
		// Clearing the text fires the watcher, which brings back history; clearListInfo then
		// empties the result list too.
		case R.id.btn_del:
			inputEdt.setText("");
			clearListInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the search results; it reads the outer infos field on each call, so it follows
	 * whatever list that field points to.
	 */
	private class PositionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			// Recycled rows reuse the views found once at inflation and kept in the tag.
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_pois,
						null);
				vh.iconImg = (ImageView) convertView.findViewById(R.id.img_icon);
				vh.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
				vh.addrTxt = (TextView) convertView.findViewById(R.id.txt_addr);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.iconImg.setBackgroundResource(R.drawable.sitedot);
			vh.nameTxt.setText(infos.get(position).name);
			String address = infos.get(position).address;
			vh.addrTxt.setText(address);
			return convertView;
		}

		private class ViewHolder {
			ImageView iconImg;
			TextView nameTxt;
			TextView addrTxt;
		}

	}

	/**
	 * Uses the same row layout as PositionsAdapter but binds the history rows instead.
	 */
	private class HistorysAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_pois,
						null);
				vh.iconImg = (ImageView) convertView.findViewById(R.id.img_icon);
				vh.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
				vh.addrTxt = (TextView) convertView.findViewById(R.id.txt_addr);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.iconImg.setBackgroundResource(R.drawable.sitedot);
			vh.nameTxt.setText(historys.get(position).getName());
			String address = historys.get(position).getAddr();
			vh.addrTxt.setText(address);
			return convertView;
		}

		private class ViewHolder {
			ImageView iconImg;
			TextView nameTxt;
			TextView addrTxt;
		}
	}

	/**
	 * Reloads the whole history from the start or end table on each call, so recent inserts
	 * appear; an empty table hides the list and shows the search tag instead. The search list is
	 * hidden in every case.
	 */
	private void showHistoryList(boolean isStartPosition) {
		if (isStartPosition) {
			historys = posDao.queryAll(MyConstants.startTable);
			if (historys.size() == 0) {
				historyList.setVisibility(View.GONE);
				tagTxt.setText(R.string.tag_search);
			} else {
				historyList.setAdapter(new HistorysAdapter());
				historyList.setVisibility(View.VISIBLE);
				tagTxt.setText(R.string.history_start);
			}
		} else {
			historys = posDao.queryAll(MyConstants.endTable);
			if (historys.size() == 0) {
				historyList.setVisibility(View.GONE);
				tagTxt.setText(R.string.tag_search);
			} else {
				historyList.setAdapter(new HistorysAdapter());
				historyList.setVisibility(View.VISIBLE);
				tagTxt.setText(R.string.history_end);
			}
		}
		positionList.setVisibility(View.GONE);
	}

	/**
	 * When query reports the name already in the chosen table, the new address, coordinates and
	 * time go to update instead of insert, so a repeated pick is not inserted twice.
	 */
	private void insertHistoryDB(String name, String addr, String latitude,
			String longitude) {
		info = new HistoryPositionInfo();
		info.setName(name);
		info.setAddr(addr);
		info.setLatitude(latitude);
		info.setLongitude(longitude);
		// Add time is the current epoch milliseconds as a string.
		info.setAddTime(System.currentTimeMillis() + "");
		if (isStartPosition) {
			if (!posDao.query(MyConstants.startTable, name)) {
				posDao.insert(MyConstants.startTable, info);
			} else {
				posDao.update(MyConstants.startTable, info);
			}
		} else {
			if (!posDao.query(MyConstants.endTable, name)) {
				posDao.insert(MyConstants.endTable, info);
			} else {
				posDao.update(MyConstants.endTable, info);
			}
		}
	}

	/**
	 * Clears in place and notifies the current adapter; before the first search the adapter is
	 * still null, so the notify is skipped.
	 */
	private void clearListInfo() {
		infos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		// Re-reads the home values so that one written to preferences while another screen was in
		// front is used by the next home-row click.
		homeName = preferences.getStringValueByKey("homeName");
		homeAddr = preferences.getStringValueByKey("homeAddr");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		mPoiSearch.destroy();
		super.onDestroy();
	}

}
