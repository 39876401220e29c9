/*
 * A size-bounded LRU cache of bitmaps keyed by string. clear evicts every entry and, on Honeycomb
 * or later, also empties the soft-reference store. isCached treats a recycled bitmap as missing.
 */
package com.skplanet.ec2sdk.view.gallery.cache;

import app.res.ChatConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.LruCache;

public class ImageCache extends LruCache<String, Bitmap>
{
	private SoftBitmapStore store;

	public ImageCache(Context context, int maxSize)
	{
		super(maxSize);

		this.store = new SoftBitmapStore(30);
	}

	public void clear()
	{
		evictAll();
		if (ChatConfig.honeycombOrLater){
			try{
				store.clear();
			}
			catch(Exception e){
				
			}
		}
	}

	public boolean isCached(String key)
	{
		if (TextUtils.isEmpty(key)) {
			return false;
		}

		Bitmap bitmap = get(key);
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				return true;
			} else {
				// A recycled bitmap is removed, so the next lookup misses at once.
				remove(key);
			}
		}
		return false;
	}
}
