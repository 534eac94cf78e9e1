// 替身：SlidingMenu 侧滑菜单库（Maven Central 上没有）的一个小的可用替代。
// attachToActivity 把活动的内容区移进自己，setMenu 把菜单布局放在内容旁边（隐藏），
// toggle() 显示/隐藏菜单：显示时内容右移菜单的宽度。菜单在活动的内容层次里，活动的 findViewById 能找到其中的 View
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout menuFrame;	// 菜单（在下层、靠左）
	private FrameLayout contentFrame;	// 活动原来的内容
	private int menuWidth;
	private boolean menuShowing;

	// 只保存的样式设置
	private int mode = LEFT;
	private int shadowWidth;
	private int shadowDrawableRes;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		menuWidth = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.GONE);
		addView(menuFrame, new FrameLayout.LayoutParams(menuWidth,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		contentFrame = new FrameLayout(context);
		addView(contentFrame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The mode is only stored and the menu always sits on the left; the library also places it for
	 * RIGHT and LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawableRes = resId;
	}

	/** 菜单打开时内容露出的宽度：菜单宽度 = 屏幕宽度 - 这个宽度 */
	public void setBehindOffsetRes(int resId) {
		setMenuWidth(getResources().getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidth(int width) {
		setMenuWidth(width);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	private void setMenuWidth(int width) {
		menuWidth = width;
		menuFrame.getLayoutParams().width = width;
		menuFrame.requestLayout();
		if (menuShowing) {
			contentFrame.setTranslationX(width);
		}
	}

	/** 把活动内容区（android.R.id.content）里的 View 移到自己里面，再把自己放进内容区 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			contentFrame.addView(child);
		}
		content.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
	}

	/**
	 * This switches at once, whereas the library's toggle() slides the content with an animation.
	 */
	public void toggle() {
		menuShowing = !menuShowing;
		menuFrame.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		contentFrame.setTranslationX(menuShowing ? menuWidth : 0);
	}
}
