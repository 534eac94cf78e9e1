/*
 * Builds Universal Image Loader display options from the loading, empty-URI and failure
 * placeholder resource ids and the cache and EXIF flags, always decoding as RGB_565.
 */
package com.gc.daijia.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderOptions
{
	/**
	 * Overwritten on every setOptions call, so it holds only the most recently built options.
	 */
	private static DisplayImageOptions options;
	
	/**
	 * 
	 * @param res:加载中的时候的图片
	 * @param uri:内容为空的时候的图片
	 * @param fail:加载失败的时候的图片
	 * @param cacheInMemory:是否在内存中缓存图片
	 * @param cacheOnDisc:是否在磁盘中缓存图片
	 * @param considerExif:是否考虑图片的EXIF参数
	 * */
	public static DisplayImageOptions setOptions(int res,int uri,int fail,boolean cacheInMemory,boolean cacheOnDisc,boolean considerExif)
	{
		//图片加载缓存设置
		options = new DisplayImageOptions.Builder().showImageOnLoading(res).showImageForEmptyUri(uri).showImageOnFail(fail)
				.cacheInMemory(cacheInMemory).cacheOnDisc(cacheOnDisc).considerExifParams(considerExif).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}
}
