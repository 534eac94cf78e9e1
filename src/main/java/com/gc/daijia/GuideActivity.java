package com.gc.daijia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gc.daijia.utils.CommonUtil;
import com.gc.daijia.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动或升级后的引导页, 看完后记下当前版本并进入客户端
 */
public class GuideActivity extends BaseActivity {

	/**
	 * One page per layout. The last layout must contain btn_start, because the button is looked up
	 * in the inflated last page.
	 */
	private static final int[] PAGES = { R.layout.layout_guide1, R.layout.layout_guide2, R.layout.layout_guide3 };
	private List<View> views = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.layout_select);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PAGES.length; i++) {
			// Each page is inflated once and kept, so the adapter adds and removes these same
			// views and never creates new ones.
			views.add(inflater.inflate(PAGES[i], null));
			ImageView dot = new ImageView(this);
			// The padding is in raw pixels, 8 on each side.
			dot.setPadding(8, 0, 8, 0);
			dotLayout.addView(dot);
			dots.add(dot);
		}
		// onPageSelected does not fire for the page shown first, so the first dot is lit here.
		selectDot(0);
		// 最后一页的按钮: 进入客户端
		views.get(PAGES.length - 1).findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SharedPreferencesUtil(GuideActivity.this).saveValueByKey("lastVersion",
						CommonUtil.getCurrentVersion(GuideActivity.this));
				startActivity(new Intent(GuideActivity.this, ClientMainActivity.class));
				// finish() takes the guide off the back stack, so Back from the client screen does
				// not return here.
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so an identity check is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only the view is detached here. It stays in views and is added again when the
				// page comes back.
				container.removeView(views.get(position));
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * 当前页的圆点为白色, 其余为暗色
	 */
	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.dot_white : R.drawable.dot_dark);
		}
	}
}
