/*
 * Renders an inflated layout, one of two chosen by type, into a Bitmap-backed drawable. It fills
 * the layout's TextViews, then measures and lays out the detached view and reads its drawing
 * cache. It also maps grade strings to star or diamond drawable resource ids. createDrawable hands
 * its filled view to getBitmapFromView; the two grade methods are standalone lookups.
 */
package com.gc.daijia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gc.daijia.R;

/**
 * 
 * @Description:将layout布局的View加载到BitmapDrawable<br>
 */
@SuppressLint("InflateParams")
public class DrawableUtil 
{
	/**
	 * Must be an Activity, since createDrawable casts it to reach the layout inflater; any other
	 * Context fails there with ClassCastException.
	 */
	private Context mContext;
	private View layoutView;

	public DrawableUtil(Context context)
	{
		this.mContext = context;
	}

	/**
	 * @Description:绘制Drawable
	 */
	public Drawable createDrawable(String cellName, String startName, String enddName, int type)
	{
		Drawable drawable = null;
		// Only types 0 and 1 build a drawable; any other type returns null.
		if (type == 0)
		{
			// 附近列表layout
			layoutView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_surround_list, null);
			TextView nameTxt = (TextView) layoutView.findViewById(R.id.txt_name);
			nameTxt.setText(cellName);
			TextView startTxt = (TextView) layoutView.findViewById(R.id.txt_start);
			startTxt.setText(startName);
			TextView endTxt = (TextView) layoutView.findViewById(R.id.txt_end);
			endTxt.setText(enddName);
			// 创建图片并设置TextView字体以及内容
			Bitmap bitmap = getBitmapFromView(layoutView);
			drawable = new BitmapDrawable(bitmap);
		}
		else if (type == 1)
		{
			//上车点layout
			layoutView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_pickup, null);
			TextView addrTxt = (TextView) layoutView.findViewById(R.id.txt_addr);
			addrTxt.setText(cellName);
			// 创建图片并设置TextView字体以及内容
			Bitmap bitmap = getBitmapFromView(layoutView);
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	/**
	 * @Description:将View加载到Bitmap
	 */
	public static Bitmap getBitmapFromView(View view)
	{
		// Drops a cache left from an earlier render so the bitmap reflects the texts set just
		// before this call.
		view.destroyDrawingCache();
		// The view has no parent, so UNSPECIFIED with size 0 lets it take its own wanted width and
		// height; layout then places it at the origin with that size, and without both steps it
		// would have zero size.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}

	/**
	 * 
	 * @Description:显示相应等级的星星
	 */
	public static int showStarByGrade(String gtade)
	{
		int resid;
		// Null or empty counts as 0; any other non-integer text throws NumberFormatException.
		// Example: "120" falls in 101–500 and gives star5, and anything above 8000, including
		// above 16000, gives diamond5.
		int grade = TextUtils.isEmpty(gtade) ? 0 : Integer.parseInt(gtade);
		if (grade <= 0)
		{
			resid = R.drawable.star0;
		}
		else if(grade >= 1 && grade <= 5)
		{
			resid = R.drawable.star1;
		}
		else if(grade >= 6 && grade <= 20)
		{
			resid = R.drawable.star2;
		}
		else if(grade >= 21 && grade <= 50)
		{
			resid = R.drawable.star3;
		}
		else if(grade >= 51 && grade <= 100)
		{
			resid = R.drawable.star4;
		}
		else if(grade >= 101 && grade <= 500)
		{
			resid = R.drawable.star5;
		}
		else if(grade >= 501 && grade <= 1000)
		{
			resid = R.drawable.diamond1;
		}
		else if(grade >= 1001 && grade <= 2000)
		{
			resid = R.drawable.diamond2;
		}
		else if(grade >= 2001 && grade <= 4000)
		{
			resid = R.drawable.diamond3;
		}
		else if(grade >= 4001 && grade <= 8000)
		{
			resid = R.drawable.diamond4;
		}
		else if(grade >= 8001 && grade <= 16000)
		{
			resid = R.drawable.diamond5;
		}
		else
		{
			resid = R.drawable.diamond5;
		}
		return resid;
	}
	/**
	 * 
	 * @Description:显示公用星级
	 */
	public static int showCommStar(String gtade)
	{
		int resid = 0;
		// Unlike showStarByGrade, null or empty text throws NumberFormatException here, and grades
		// outside 0–5 match no case and return 0.
		int grade = Integer.parseInt(gtade);
		switch(grade)
		{
		case 0:
			resid = R.drawable.star0;
			break;
		case 1:
			resid = R.drawable.star1;
			break;
		case 2:
			resid = R.drawable.star2;
			break;
		case 3:
			resid = R.drawable.star3;
			break;
		case 4:
			resid = R.drawable.star4;
			break;
		case 5:
			resid = R.drawable.star5;
			break;
		}
		return resid;
	}
}
