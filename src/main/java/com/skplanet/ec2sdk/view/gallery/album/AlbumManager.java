package com.skplanet.ec2sdk.view.gallery.album;

import app.res.ChatConfig;

import android.content.ContentResolver;
import android.content.Context;

import java.util.Collections;

/**
 * This class manage all photos and albums of phone internal memory or SDcard of
 * phone, photos, albums data recover only this class
 * 
 * @see BitmapUtils
 * 
 */
public class AlbumManager {

	public enum MediaFilter {
		Photo, All
	}

	private static boolean loading = false;
	private static AlbumBucketList buckets = new AlbumBucketList();
	static MediaItemList allItems = new MediaItemList();
	/**
	 * Null until a load finishes, then the same list object as allItems, not a copy.
	 */
	static MediaItemList visibleItems = null;

	public static void clearAll() {
		loading = false;
		if (buckets != null) {
			buckets.clear();
		}

		if (allItems != null) {
			allItems.clear();
		}
		// Set under the class lock that getItemCount also holds.
		synchronized (AlbumManager.class) {
			visibleItems = null;
		}
	}

	/**
	 * Get media item at index in itemlist
	 * 
	 * @param index
	 *            index
	 * @return media item
	 * @see MediaItem
	 * @see MediaItemList
	 */
	public static MediaItem getMediaItem(int index) {
		// Gives null before a load or for an index out of range, so callers must check.
		synchronized (AlbumManager.class) {
			if (visibleItems == null)
				return null;

			if (index < 0 || index >= visibleItems.size())
				return null;
			return visibleItems.get(index);
		}
	}

	/**
	 * Get item of total count
	 * 
	 * @return total item count
	 */
	public static int getItemCount() {
		synchronized (AlbumManager.class) {
			return visibleItems != null ? visibleItems.size() : 0;
		}
	}

	/**
	 * Get count of selected item
	 * 
	 * @return selected item count
	 */
	public static int getCheckedCount() {

		if (visibleItems == null)
			return 0;

		// Counts by scanning the whole list each call, skipping null entries.
		int checked = 0;
		int size = visibleItems.size();

		for (int i = 0; i < size; i++) {
			MediaItem item = visibleItems.get(i);
			if (item == null)
				continue;
			if (item.isChecked()) {
				checked++;
			}
		}

		return checked;
	}

	/**
	 * Get selected item list
	 * 
	 * @return media item list of selected item
	 * @see MediaItemList
	 */
	public static MediaItemList getCheckedItems() {
		MediaItemList checkedItems = new MediaItemList();
		if (visibleItems == null)
			return checkedItems;

		try {
			for (int i = 0; i < visibleItems.size(); i++) {
				MediaItem item = visibleItems.get(i);
				if (item.isChecked()) {
					checkedItems.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkedItems;
	}

	/**
	 * Reset data
	 */
	public static void reset() {
		// Fresh lists replace the old ones first, so clearAll below empties only the new, empty
		// lists. A list handed out earlier keeps its items.
		loading = false;
		if (buckets != null) {
			buckets = new AlbumBucketList();
		}
		if (allItems != null) {
			allItems = new MediaItemList();
		}

		clearAll();
	}

	/**
	 * Recover the data of the entire contents of internal and external memory.
	 * albums, photos recover only
	 * 
	 * @param filter
	 *            Specifies that the recovery files that conform to the filter
	 */
	public static void load(MediaFilter filter) {
		// clearAll or reset may set this to false meanwhile, and the checks below then stop
		// without changing visibleItems.
		loading = true;
		if (filter == MediaFilter.Photo || filter == MediaFilter.All) {
			try {
				Context c = ChatConfig.getContext();
				ContentResolver cr = c.getContentResolver();
				BitmapUtils.scanGalleryImages(cr, buckets);
				if (loading == false)
					return;
			} catch (Exception e) {
				// A scan failure returns with the lists as they were and loading left true.
				return;
			}
		}

		allItems.clear();
		for (AlbumBucket bucket : buckets) {
			if (loading == false)
				return;
			// Each bucket's items are appended to allItems, and the sort below sets the final
			// order.
			Collections.sort(allItems);
			allItems.addAll(bucket.getItems());
		}
		allItems.setSelectedOnly(true);
		Collections.sort(allItems);
		visibleItems = allItems;

		loading = false;
	}

}
