// 替身：百度地图SDK的 MapView。不是渲染器：一个普通的 FrameLayout，带一个缩放控件子 View，
// 持有 BaiduMap 的状态；显示中的信息窗的 View 放在它里面（锚在位置点的下边中点）
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

	private BaiduMap map;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		map = new BaiduMap(this);
		// 缩放控件，放在右下角
		addView(new ZoomControls(context), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.BOTTOM));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These three lifecycle methods do nothing here; in the Baidu SDK they pause, resume and
	 * release the map's rendering, so the activity must forward its own callbacks to them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** 把信息窗的 View 放到屏幕点 p 处 */
	void showWindowView(View view, Point p) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);
		params.leftMargin = p.x - view.getMeasuredWidth() / 2;
		params.topMargin = p.y - view.getMeasuredHeight();
		addView(view, params);
	}

	void removeWindowView(View view) {
		removeView(view);
	}
}
