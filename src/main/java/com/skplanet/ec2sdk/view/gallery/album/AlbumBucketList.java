/*
 * Holds album buckets and also keeps a set of their names, so containsName avoids a scan. clear
 * empties each bucket before dropping the names and the entries.
 */
package com.skplanet.ec2sdk.view.gallery.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Album List
 */
public class AlbumBucketList extends ArrayList<AlbumBucket> implements
		Serializable {
	Set<String> names = new HashSet<String>();

	@Override
	public boolean add(AlbumBucket object) {
		boolean ret = super.add(object);
		if (true == ret) {
			names.add(object.getName());
		}
		return ret;
	}

	public boolean containsName(String name) {
		return names.contains(name);
	}

	public AlbumBucket findByName(String name) {

		// A linear search that returns the first bucket with that name, or null.
		for (AlbumBucket bucket : this) {
			if (bucket.getName().equals(name)) {
				return bucket;
			}
		}
		return null;
	}

	@Override
	public void clear() {
		for (int i = 0; i < size(); ++i) {
			get(i).clear();
		}
		names.clear();
		super.clear();
	}
}
