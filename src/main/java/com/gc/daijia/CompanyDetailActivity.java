/*
 * Shows one company's details: header fields and an introduction web page come from the
 * CompanyInfo passed in the launching Intent, and a second pager page lists the company's comments
 * fetched from the server. Every network call goes through MyAsyncTask, which carries a flag
 * string alongside the URL so onPostExecute can route the reply to checkAndShow, checkAndDial or
 * checkAndSubmit. Comments are held in commBase and read live by CoCommAdapter, so replacing
 * commBase and notifying the adapter refreshes the list. Commenting and dialing need a stored
 * clientID, which onResume re-reads; without one the user is sent to BindingPhoneActivity.
 */
package com.gc.daijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.daijia.components.CommentDialog;
import com.gc.daijia.components.CustomProgressDialog;
import com.gc.daijia.components.view.XListView;
import com.gc.daijia.pojo.CommAndCheck;
import com.gc.daijia.pojo.CompanyInfo;
import com.gc.daijia.pojo.PublishResult;
import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.DrawableUtil;
import com.gc.daijia.utils.HttpHelper;
import com.gc.daijia.utils.ImageLoaderOptions;
import com.gc.daijia.utils.NetUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;
import com.gc.gclibrary.MyUrlClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 公司详情界面
 */
@SuppressLint("InflateParams")
public class CompanyDetailActivity extends Activity implements View.OnClickListener {
	// 判断哪个异步任务的标记
	private static final int FLAG_GET = 100;
	/**
	 * Flags travel as strings in the task's second parameter and are parsed back with
	 * Integer.parseInt before the switch in onPostExecute.
	 */
	private static final int FLAG_DIAL = 101;
	private static final int FLAG_SUBMIT = 102;

	/**
	 * Page order of the ViewPager: index 0 is the introduction with the WebView, index 1 the
	 * comment list; initViews and onPageSelected rely on these indexes.
	 */
	private static final int LAYOUT[] = { R.layout.pager_introduction, R.layout.pager_comment };
	private ArrayList<View> views = new ArrayList<View>(); // 数据源
	private ViewPager mViewPager;
	/**
	 * True only during a pull-up load, so checkAndShow keeps the existing adapter and just
	 * notifies it instead of creating a new one.
	 */
	private boolean isLoadMore = false; // 是否加载更多
	/**
	 * Counter used to size load-more requests; reset to 1 on pull-down refresh.
	 */
	private int page = 1; // 页面值

	/**
	 * Replaced wholesale by each successful comment fetch; CoCommAdapter reads from it on every
	 * call rather than keeping its own copy.
	 */
	private CommAndCheck commBase; // 公司评论及检查信息列表
	private CoCommAdapter listAdapter;

	private DisplayImageOptions options;
	private MyPagerAdapter pagerAdapter;

	// 控件定义
	private CustomProgressDialog dialog;
	private Button backBtn, commBtn, dialBtn;
	private TextView nameTxt, introTxt, commTxt, telTxt, addrTxt;
	private ImageView photoImg, starImg, indicatorImg, noCommView, noNetImg;
	private XListView listView;
	private WebView webView;
	private CommentDialog commentDialog;

	// 信息定义
	private CompanyInfo companyInfo;
	private SharedPreferencesUtil preferences;
	private String clientID, companyID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);

		preferences = new SharedPreferencesUtil(this);
		clientID = preferences.getStringValueByKey("clientID");

		// The pages are inflated before initViews because initViews looks up the WebView and
		// comment list inside these views, not in the activity layout.
		for (int i = 0; i < LAYOUT.length; i++) {
			View view = LayoutInflater.from(this).inflate(LAYOUT[i], null);
			views.add(view);
		}

		options = ImageLoaderOptions.setOptions(R.drawable.noimg_bg, R.drawable.noimg_bg,
				R.drawable.noimg_bg, true, true, true);
		initViews();

		// setContent must run before the first request because it sets companyID, which the
		// comment URL uses.
		setContent();
		new MyAsyncTask().execute(MyUrlClient.getInstance().getCompanyComments(clientID, companyID,
				"10", "0", CommonUtil.getCurrentVersion(getApplicationContext())), Integer
				.toString(FLAG_GET));

		// The adapter is assigned after the task starts, but onPostExecute runs on the main thread
		// after onCreate returns, so checkAndShow finds pagerAdapter set.
		pagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(pagerAdapter);

		// 设置切换监听
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps tab text colours and the indicator in step when the user swipes; the tab
			// clicks in onClick do the same work when switching by tap.
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					setLeftChecked(true);
					indicatorImg.setBackgroundResource(R.drawable.tab_left);
					break;
				case 1:
					setLeftChecked(false);
					indicatorImg.setBackgroundResource(R.drawable.tab_right);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Re-reading clientID here means that after returning from BindingPhoneActivity the comment
	 * and dial buttons see the newly stored id without restarting the activity.
	 */
	protected void onResume() {
		// 刷新登录状态
		clientID = preferences.getStringValueByKey("clientID");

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
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		dialog = CustomProgressDialog.createDialog(this);

		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		commBtn = (Button) findViewById(R.id.btn_comm);
		commBtn.setOnClickListener(this);
		dialBtn = (Button) findViewById(R.id.btn_dial);
		dialBtn.setOnClickListener(this);

		nameTxt = (TextView) findViewById(R.id.txt_name);
		telTxt = (TextView) findViewById(R.id.txt_tel);
		addrTxt = (TextView) findViewById(R.id.txt_addr);
		introTxt = (TextView) findViewById(R.id.txt_intr);
		introTxt.setOnClickListener(this);
		commTxt = (TextView) findViewById(R.id.txt_comm);
		commTxt.setOnClickListener(this);

		photoImg = (ImageView) findViewById(R.id.img_photo);
		starImg = (ImageView) findViewById(R.id.img_stars);
		indicatorImg = (ImageView) findViewById(R.id.img_indicator);

		mViewPager = (ViewPager) findViewById(R.id.vp);

		// These lookups search the inflated pager pages, not the activity's content view.
		webView = (WebView) views.get(0).findViewById(R.id.webView);
		noNetImg = (ImageView) views.get(0).findViewById(R.id.img_null);

		// 设置支持javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);

		listView = (XListView) views.get(1).findViewById(R.id.listView);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Stops any running load-more so the two gestures don't overlap; resetting
				// isLoadMore and page makes checkAndShow build a fresh adapter with count "10"
				// again.
				listView.stopLoadMore();
				isLoadMore = false;
				page = 1;
				new MyAsyncTask().execute(MyUrlClient.getInstance().getCompanyComments(clientID,
						companyID, "10", "0", CommonUtil.getCurrentVersion(getApplicationContext())),
						Integer.toString(FLAG_GET));
			}

			@Override
			public void onLoadMore() {
				listView.stopRefresh();
				isLoadMore = true;
				// Load-more re-requests the whole list with a larger count rather than the next
				// slice: page 1 becomes 2 and the count sent is "20", then "30", and so on, always
				// from offset "0".
				new MyAsyncTask().execute(MyUrlClient.getInstance().getCompanyComments(clientID,
						companyID, String.valueOf((++page) * 10), "0", CommonUtil
								.getCurrentVersion(getApplicationContext())), Integer
						.toString(FLAG_GET));
			}
		});

		noCommView = (ImageView) views.get(1).findViewById(R.id.img_no_comm);
	}

	private void setContent() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		companyInfo = new CompanyInfo();
		// The new CompanyInfo is overwritten at once by the serialized one from the extras; the
		// extras must contain "companyInfo" or the lines below throw.
		companyInfo = (CompanyInfo) bundle.getSerializable("companyInfo");
		companyID = companyInfo.getIid() + "";

		// 图像设置
		String url = MyUrlClient.getInstance().getImage240() + companyInfo.getPic();
		ImageLoader.getInstance().displayImage(url, photoImg, options);
		nameTxt.setText(companyInfo.getTitle());
		starImg.setBackgroundResource(DrawableUtil.showStarByGrade(companyInfo.getGrade()));
		telTxt.setText(companyInfo.getTel());
		addrTxt.setText(companyInfo.getAddress());

		// 网络连接判断，无网络则显示相关提示信息，有则访问
		if (NetUtil.checkNet(this)) {
			showWebView(true);

			webView.loadUrl(MyUrlClient.getInstance().hotelDetail(companyInfo.getIid() + "",
					CommonUtil.getCurrentVersion(getApplicationContext())));
		} else {
			showWebView(false);
		}
	}

	/**
	 * 判断网络，若有网则显示WebView，否则显示无网络标记，传入true，则显示正常页面内容，传入false，则显示无网络时的画面
	 */
	private void showWebView(boolean flag) {
		if (flag) {
			webView.setVisibility(View.VISIBLE);
			noNetImg.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			noNetImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_comm:
			// A null or empty clientID counts as not logged in, here and for the dial button.
			if (TextUtils.isEmpty(clientID)) {
				startActivity(new Intent(this, BindingPhoneActivity.class));
			} else {
				showCommDialog();
			}
			break;

		case R.id.btn_dial:
			if (TextUtils.isEmpty(clientID)) {
				startActivity(new Intent(this, BindingPhoneActivity.class));
			} else {
				// The call is not placed directly: the server is contacted first, and checkAndDial
				// dials only if that reply succeeds.
				new MyAsyncTask().execute(
						MyUrlClient.getInstance().contactCompany(clientID, companyID),
						Integer.toString(FLAG_DIAL));
			}
			break;

		case R.id.txt_intr:
			mViewPager.setCurrentItem(0);
			setLeftChecked(true);
			indicatorImg.setBackgroundResource(R.drawable.tab_left);
			break;

		case R.id.txt_comm:
			mViewPager.setCurrentItem(1);
			setLeftChecked(false);
			indicatorImg.setBackgroundResource(R.drawable.tab_right);
			break;

		default:
			break;
		}
	}

	/**
	 * 被选中时显示的颜色
	 * 
	 * @param flag
	 *            是否选中
	 */
	private void setLeftChecked(boolean flag) {
		// true highlights the introduction tab, false the comment tab; exactly one of the two gets
		// the StateDoing colour.
		if (flag) {
			introTxt.setTextColor(getResources().getColor(R.color.StateDoing));
			commTxt.setTextColor(getResources().getColor(R.color.Black));
		} else {
			introTxt.setTextColor(getResources().getColor(R.color.Black));
			commTxt.setTextColor(getResources().getColor(R.color.StateDoing));
		}
	}

	/**
	 * 显示发表评论对话框
	 */
	private void showCommDialog() {
		commentDialog = new CommentDialog(this, R.style.WaitingDialog);
		commentDialog.setOkBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is built at tap time, so the tip and rating current in the dialog are
				// sent, the rating as its string form.
				new MyAsyncTask().execute(MyUrlClient.getInstance().commentOnCompany(clientID,
								commentDialog.getTip(),companyID,
								commentDialog.getRating() + "", 
								CommonUtil.getCurrentVersion(getApplicationContext())),
						Integer.toString(FLAG_SUBMIT));
			}
		});

		commentDialog.show();
	}

	/**
	 * Toast通知类
	 * 
	 * @param stringID
	 *            字符串资源ID
	 */
	public void showToast(int stringID) {
		Toast.makeText(this, getResources().getString(stringID), Toast.LENGTH_SHORT).show();
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 检查并显示信息
	 */
	private void checkAndShow(String result) {
		// A body that is not JSON throws before commBase is replaced, so the comments shown stay.
		// A reply without check or list data makes the calls below throw.
		commBase = new Gson().fromJson(result, CommAndCheck.class);

		// The comment button shows only when check is exactly "1"; any other value hides it.
		if (commBase.getCheck().equals("1")) {
			commBtn.setVisibility(View.VISIBLE);
		} else {
			commBtn.setVisibility(View.GONE);
		}

		if (commBase.getList().getList().size() > 0) {
			showListView(true);
			// Pull-up is enabled first, then turned off when totalCount equals the list length,
			// e.g. 20 comments of a total of 20 means nothing more to load.
			listView.setPullLoadEnable(true);

			if (commBase.getList().getPagerInfo().getTotalCount() == commBase.getList().getList()
					.size()) {
				listView.setPullLoadEnable(false);
			}

			// After a load-more commBase already holds the longer list, so notifying is enough;
			// otherwise a new adapter is attached and the refresh time stamped.
			if (isLoadMore && listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			} else {
				listAdapter = new CoCommAdapter();
				listView.setAdapter(listAdapter);
				listView.setRefreshTime(getTime("yyyy-MM-dd HH:mm"));
			}
		} else {
			showListView(false);
		}

		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 验证拨号请求结果，拨打电话并进行友盟计数
	 */
	private void checkAndDial(String result) {

		PublishResult publishResult = new Gson().fromJson(result, PublishResult.class);
		String resultCode = publishResult.getResult();
		// Only result code "001" places the call, using the phone number from the passed
		// CompanyInfo; two analytics events are logged and the activity closes.
		if ("001".equals(resultCode)) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + companyInfo.getTel())));

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "公司");
			MobclickAgent.onEvent(this, "way_daijia", map);
			MobclickAgent.onEvent(this, "call_company");
			finish();
		} else {
			showToast("请重新尝试");
		}
	}

	/**
	 * 检查评论提交结果并提示
	 */
	private void checkAndSubmit(String result) {
		// The submit reply is compared as raw text, not parsed as JSON: "1" succeeds and hides the
		// comment button, "2" closes the dialog with a failure toast, anything else keeps the
		// dialog open for another try.
		if ("1".equals(result)) {
			showToast(R.string.comm_succeed);
			commentDialog.dismiss();
			commBtn.setVisibility(View.INVISIBLE);

			// 友盟计数
			MobclickAgent.onEvent(this, "comment_company");
		} else if ("2".equals(result)) {
			commentDialog.dismiss();
			showToast(R.string.comm_failed);
		} else {
			showToast(R.string.error_server);
		}
	}

	/**
	 * 显示ListView
	 */
	private void showListView(boolean flag) {
		// Shows either the list or the no-comment image, never both at once.
		if (flag) {
			listView.setVisibility(View.VISIBLE);
			noCommView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			noCommView.setVisibility(View.VISIBLE);
		}
	}

	private class CoCommAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and items come straight from commBase, which checkAndShow sets before
			// attaching this adapter.
			return commBase.getList().getList().size();
		}

		@Override
		public Object getItem(int position) {
			return commBase.getList().getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated and its views cached in a ViewHolder tag only when no recycled
			// view is offered; recycled rows reuse the cached lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_comment, null);
				holder.starImg = (ImageView) convertView.findViewById(R.id.img_stars);
				holder.timeTxt = (TextView) convertView.findViewById(R.id.txt_time);
				holder.infoTxt = (TextView) convertView.findViewById(R.id.txt_info);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String grade = commBase.getList().getList().get(position).getGrade();
			holder.starImg.setBackgroundResource(DrawableUtil.showCommStar(grade));
			holder.timeTxt.setText(commBase.getList().getList().get(position).getAddTime());
			holder.infoTxt.setText(commBase.getList().getList().get(position).getInfo());

			return convertView;
		}

		private class ViewHolder {
			private ImageView starImg;
			private TextView timeTxt, infoTxt;
		}
	}

	/**
	 * 取值处理
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Without a network the body stays empty, which onPostExecute reports as a network
			// error.
			String result = "";
			if (NetUtil.checkNet(CompanyDetailActivity.this)) {
				result = HttpHelper.getServerGetResult(params[0]);
			}

			// Index 0 holds the response body, index 1 echoes the flag so onPostExecute knows
			// which handler to call.
			String[] s = new String[2];
			s[0] = result;
			s[1] = params[1]; // 异步任务标记

			return s;
		}

		protected void onPostExecute(String[] result) {
			// Refresh and load-more indicators are stopped after every task whatever its flag, so
			// a dial or submit reply also clears them.
			dialog.dismiss();
			listView.stopRefresh();
			listView.stopLoadMore();
			if (TextUtils.isEmpty(result[0])) {
				showToast(R.string.error_net);
			} else if ("error".equals(result[0])) {
				showToast(R.string.error_server);
			} else {
				int flag = Integer.parseInt(result[1]);
				// A reply that is not JSON (an error page) is a server error.
				try {
					switch (flag) {
					case FLAG_GET:
						checkAndShow(result[0]);
						break;

					case FLAG_DIAL:
						checkAndDial(result[0]);
						break;

					case FLAG_SUBMIT:
						checkAndSubmit(result[0]);
						break;
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
					showToast(R.string.error_server);
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 按格式获取当前时间
	 */
	private String getTime(String format) {
		// Formats the current time with the given pattern under the Chinese locale; checkAndShow
		// uses it for the list's last-refresh label.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());

		return dateFormat.format(curDate);
	}

	/**
	 * 自定义适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity comparison is enough to
			// match a page to its key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are only detached from the container; views keeps them so the same instances
			// are re-added later.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
}
