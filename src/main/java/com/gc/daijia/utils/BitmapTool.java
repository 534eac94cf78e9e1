/*
 * Produces Drawables that carry text in two ways. One paints text onto a copy of a bitmap resource
 * with a Canvas; the other inflates a layout, fills its views and snapshots it with
 * getBitmapFromView. The layout-based methods cast the stored context to Activity to get an
 * inflater, so the constructor must receive an Activity for them. Each of those calls inflates a
 * fresh view and overwrites the matching field, so the fields hold only the most recent view.
 */
package com.gc.daijia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.daijia.R;

/**
 * 绘制Bitmap
 * 
 */
public class BitmapTool {

	/**
	 * Only the inflating methods need an Activity here; the resource-based drawBitmap overloads
	 * only call getResources.
	 */
	private Context context;
	private View overlay;
	private View view2;
	private TextView nameTxt;
	private TextView yearTxt;
	private TextView timesTxt;
	private ImageView starImg;

	public BitmapTool(Context context) {
		this.context = context;
	}

	/**
	 * getDrawableTwo relies on this running first, since the text and star fields stay null until
	 * then.
	 */
	public void initTwo() {
		view2 = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_pop_driver, null);
		nameTxt = (TextView) view2.findViewById(R.id.txt_name);
		yearTxt = (TextView) view2.findViewById(R.id.txt_year);
		timesTxt = (TextView) view2.findViewById(R.id.txt_times);
		starImg = (ImageView) view2.findViewById(R.id.img_stars);
	}

	/**
	 * The output takes the decoded resource's size, so text running past the right or bottom edge
	 * is cut off instead of enlarging the image.
	 */
	public Drawable drawBitmap(String title, int bgId) {
		Bitmap bmp;
		// 下面的代码实现在一张与原有的图片一样大小的图片上写字
		bmp = BitmapFactory.decodeResource(context.getResources(), bgId);// 通过id找到图片资源，并且读取图片
		// 创建一个宽度高度与原有的图片一致的新图片（ARGB_8888，可编辑）
		Bitmap newb = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		// 定义显示画布
		Canvas canvasTemp = new Canvas(newb);
		// 背景颜色透明
		canvasTemp.drawColor(Color.TRANSPARENT);
		// 画笔初始化
		Paint p = new Paint();
		// 设置字体
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		p.setTypeface(font);
		// Size 12 is in pixels, and drawText takes y as the baseline, so the title's letters sit
		// above row 30, not below it.
		p.setTextSize(12);
		// 画背景图
		canvasTemp.drawBitmap(bmp, 0, 0, null);
		// 在画布本身上写字
		// 第一个坐标位置
		canvasTemp.drawText(title, 10, 30, p);
		Drawable drawable = new BitmapDrawable(newb);
		return drawable;
	}

	/**
	 * 通过View获取Drawable
	 * 
	 * @param msg
	 * @return
	 */
	public Drawable drawOverlayBitmap(CharSequence msg) {
		overlay = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_pop, null);
		TextView tt = (TextView) overlay.findViewById(R.id.txt_location);
		tt.setText(msg);
		Bitmap bitmap = getBitmapFromView(overlay);
		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

	/**
	 * The title is drawn at (10,30) and the distance on the line below it, at (10,45).
	 */
	public Drawable drawBitmap(String title, String distance) {
		Bitmap bmp;
		// 下面的代码实现在一张与原有的图片一样大小的图片上写字
		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);// 通过id找到图片资源，并且读取图片
		// 创建一个宽度高度与原有的图片一致的新图片（ARGB_8888，可编辑）
		Bitmap newb = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		// 定义显示画布
		Canvas canvasTemp = new Canvas(newb);
		// 背景颜色透明
		canvasTemp.drawColor(Color.TRANSPARENT);
		// 画笔初始化
		Paint p = new Paint();
		// 设置字体
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		p.setTypeface(font);
		p.setTextSize(12);
		// 画背景图
		canvasTemp.drawBitmap(bmp, 0, 0, p);
		// 在画布本身上写字
		// 第一个坐标位置
		canvasTemp.drawText(title, 10, 30, p);
		// 第二个坐标位置
		canvasTemp.drawText(distance, 10, 45, p);
		Drawable drawable = new BitmapDrawable(newb);
		return drawable;
	}

	/**
	 * 获取View的Bitmap
	 * 
	 * @param view
	 * @return
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap bitmap = null;
		try {
			// Dropping any old cache first keeps a reused view from returning a stale image.
			view.destroyDrawingCache();
			// UNSPECIFIED in both directions lets the view take its natural content size, which
			// layout then applies at the origin before the cache is captured.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.setDrawingCacheEnabled(true);
			bitmap = view.getDrawingCache(true);
		} catch (NullPointerException e) {
			// Reached only for a NullPointerException; bitmap then stays null and null is
			// returned.
			e.printStackTrace();
		}
		return bitmap;
	}

	public Drawable getDrawableTwo(String title, String year, String times, String rating) {
		initTwo();
		nameTxt.setText(title);
		yearTxt.setText(year);
		timesTxt.setText(times);
		starImg.setBackgroundResource(DrawableUtil.showStarByGrade(rating));
		Bitmap bitmap = getBitmapFromView(view2);
		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}
}
