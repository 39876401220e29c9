/*
 * Loads a drawable resource as a Bitmap once and keeps it in the ImageCacheManager cache under a
 * string key, so instances with equal keys get the cached bitmap. Equality and hashing use only
 * the key.
 */
package com.skplanet.ec2sdk.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.skplanet.ec2sdk.view.gallery.cache.ImageCacheManager;

public class CachedImage {
    private int resourceId = -1;
    private String key = "";

    private Bitmap loadBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    public Bitmap getBitmap(Context context) {
        // Creates the cache lazily on first use.
        if (ImageCacheManager.getCache() == null)
            ImageCacheManager.initialize();

        if (ImageCacheManager.getCache().isCached(key) == false) {
            Bitmap bitmap = loadBitmap(context);
            // A failed decode returns null and is not cached, so the next call tries decoding
            // again.
            if (bitmap != null)
                ImageCacheManager.getCache().put(key, bitmap);
            return bitmap;
        }

        return ImageCacheManager.getCache().get(key);
    }

    public String getKey() {
        return key;
    }

    public Drawable getDrawable(Context context) {
        return new BitmapDrawable(getBitmap(context));
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CachedImage)) return false;
        CachedImage other = (CachedImage) o;
        // A null key makes the object unequal to everything, itself included, and hashCode maps it
        // to 0.
        if (key == null) return false;
        return key.equals(other.getKey());
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
