/*
 * Holds one shared ImageCache, which initialize must create before getCache or clearCache can be
 * used. The cache budget is a fraction of the maximum heap, counted in bytes, and sizeOf reports
 * each bitmap's pixel bytes so the LRU limit means memory.
 */
package com.skplanet.ec2sdk.view.gallery.cache;

import app.res.ChatConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

public class ImageCacheManager
{
	private static ImageCache 					cache;
	private static float 						cacheRatio						= 0.06f;
	
	static Context 								appContext;

	public static void clearCache()
	{
		try
		{
			// Before initialize runs, cache is null and the exception is printed.
			cache.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static ImageCache getCache()
	{
		return cache;
	}

	@SuppressLint("NewApi")
	public static void initialize()
	{ 
		appContext = ChatConfig.getContext(); 
		cache = new ImageCache(appContext, computeCacheSize(cacheRatio)) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value){
				int nBytesPerPixel = 4;
				if( value != null && value.getConfig() != null && value.getConfig().name() != null 
						&& value.getConfig().name().equals(Bitmap.Config.RGB_565.name())){
					nBytesPerPixel = 2;
				}  
				// For example, a 1000x1000 bitmap counts as 4,000,000 bytes, or 2,000,000 when it
				// is RGB_565.
				return value.getWidth()*value.getHeight() * nBytesPerPixel; 
			} 
		}; 	
	}
	
	private static int computeCacheSize(float cacheRatio)
	{
		// With a 256 MB maximum heap, 0.06 gives 16,106,127 bytes.
		return Math.round(cacheRatio * Runtime.getRuntime().maxMemory());
	}
}
