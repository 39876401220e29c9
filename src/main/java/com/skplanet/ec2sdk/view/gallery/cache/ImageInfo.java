/*
 * A record with public fields for one image's title, path, album name, date added, orientation and
 * URI.
 */
package com.skplanet.ec2sdk.view.gallery.cache;

import android.net.Uri;

public class ImageInfo implements Cloneable {
	public String title;
	public String path; 
	public String bucketName;
	public long dateAdded; 
	public int orientation;

	public Uri uri; 
}
