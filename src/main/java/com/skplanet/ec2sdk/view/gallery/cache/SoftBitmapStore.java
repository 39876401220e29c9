/*
 * Maps string keys to soft references to bitmaps, which the garbage collector may clear when
 * memory runs low. The map is synchronized, so clear can be called from any thread.
 */
package com.skplanet.ec2sdk.view.gallery.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SoftBitmapStore 
{
	private Map<String, SoftReference<Bitmap>> bitmaps;

	@SuppressWarnings("unused")
	public SoftBitmapStore(int capacity)
	{
		bitmaps = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	@SuppressLint("NewApi")
	public void clear()
	{
		 
			bitmaps.clear();
		 
	}

}
