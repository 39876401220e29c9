package com.skplanet.ec2sdk.view.gallery.album;

import com.skplanet.ec2sdk.view.gallery.cache.ImageInfo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the gallery: reads the photos of the media store into albums, decodes images
 * turned upright by their EXIF orientation, and saves bitmaps to files.
 * 
 * @see AlbumManager
 */
public class BitmapUtils {

	/**
	 * Converts an EXIF orientation value to the clockwise rotation that turns the image upright.
	 * 
	 * @param orientation
	 *            ExifInterface.ORIENTATION_* value
	 * @return 90, 180 or 270, or 0 for any other value
	 */
	public static int exifToDegrees(int orientation) {
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * Reads every image of the external media store, newest first, into buckets: one album per
	 * media store bucket, named by its bucket id. Items go into an album already in the list when
	 * its name matches. Each item's path is its folder with a trailing separator, and its file name
	 * is kept apart.
	 * 
	 * @param cr
	 *            content resolver
	 * @param buckets
	 *            album list to fill
	 */
	public static void scanGalleryImages(ContentResolver cr, AlbumBucketList buckets) {
		String[] projection = { Images.Media._ID, Images.Media.DATA, Images.Media.TITLE, Images.Media.MIME_TYPE,
				Images.Media.DATE_TAKEN, Images.Media.ORIENTATION, Images.Media.SIZE, Images.Media.WIDTH,
				Images.Media.HEIGHT, Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				Images.Media.DATE_TAKEN + " DESC");
		if (cursor == null)
			return;

		try {
			while (cursor.moveToNext()) {
				String data = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
				if (data == null)
					continue;
				File file = new File(data);

				String bucketId = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_ID));
				String bucketName = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME));
				AlbumBucket bucket = buckets.findByName(bucketId);
				if (bucket == null) {
					MediaItemList items = new MediaItemList();
					items.setFolder(bucketName);
					bucket = new AlbumBucket(items, bucketId, bucketName);
					buckets.add(bucket);
				}

				bucket.getItems().add(new MediaItem(
						cursor.getLong(cursor.getColumnIndex(Images.Media._ID)),
						file.getParent() + File.separator,
						file.getName(),
						cursor.getString(cursor.getColumnIndex(Images.Media.TITLE)),
						cursor.getString(cursor.getColumnIndex(Images.Media.MIME_TYPE)),
						cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_TAKEN)),
						cursor.getInt(cursor.getColumnIndex(Images.Media.ORIENTATION)),
						cursor.getLong(cursor.getColumnIndex(Images.Media.SIZE)),
						cursor.getInt(cursor.getColumnIndex(Images.Media.WIDTH)),
						cursor.getInt(cursor.getColumnIndex(Images.Media.HEIGHT))));
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Decodes the image file at path, turned upright by its EXIF orientation.
	 * 
	 * @see #decodeOriented(Uri, Context)
	 */
	public static Bitmap decodeOriented(String path, Context context) throws IOException {
		return decodeOriented(Uri.fromFile(new File(path)), context);
	}

	/**
	 * Decodes the image at uri, turned upright by its EXIF orientation. The sample size doubles
	 * until pixels divided by sampleSize² fit within screen width × height × 4. When the image is
	 * rotated, the unrotated bitmap is recycled. OutOfMemoryError is left to the caller.
	 * 
	 * @param uri
	 *            file: or content: uri of the image
	 * @param context
	 *            context for the content resolver and the screen size
	 * @return the upright bitmap, or null when the data cannot be decoded
	 */
	public static Bitmap decodeOriented(Uri uri, Context context) throws IOException {
		ContentResolver cr = context.getContentResolver();

		// The first pass only fills outWidth and outHeight; no pixels are allocated.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = cr.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		long memoryLimit = (long) metrics.widthPixels * metrics.heightPixels * 4;
		long originalMemorySize = (long) options.outWidth * options.outHeight;
		int inSampleSize = 1;
		while (originalMemorySize / ((long) inSampleSize * inSampleSize) > memoryLimit) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		Bitmap bitmap;
		in = cr.openInputStream(uri);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null)
			return null;

		int degrees;
		in = cr.openInputStream(uri);
		try {
			ExifInterface exif = new ExifInterface(in);
			degrees = exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL));
		} finally {
			in.close();
		}
		if (degrees == 0)
			return bitmap;

		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap)
			bitmap.recycle();
		return rotated;
	}

	/**
	 * Decodes the image file at path as stored, with no EXIF rotation. Each OutOfMemoryError
	 * doubles the sample size, trying 1, 2, 4 and 8.
	 * 
	 * @return the bitmap, or null when the file cannot be decoded at any of those sizes
	 */
	public static Bitmap decodeFileSafe(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		for (options.inSampleSize = 1; options.inSampleSize <= 8; options.inSampleSize *= 2) {
			try {
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		return null;
	}

	/**
	 * Writes bitmap as a JPEG at quality 100 to path, replacing any file there and creating
	 * missing folders. A null bitmap writes nothing; a write failure is only logged.
	 * 
	 * @param bitmap
	 *            image to save
	 * @param path
	 *            file path to write
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null)
			return;

		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills info from the image file at uri: uri, path, title (the file name), bucketName (the
	 * folder name), dateAdded (last modified time in seconds, as the media store keeps it) and
	 * orientation (degrees from EXIF). An EXIF read failure is logged and leaves orientation as
	 * it was.
	 * 
	 * @param context
	 *            context for the content resolver
	 * @param uri
	 *            file: uri of the image
	 * @param info
	 *            image information to fill
	 */
	public static void readFileInfo(Context context, Uri uri, ImageInfo info) {
		File file = new File(uri.getPath());
		info.uri = uri;
		info.path = file.getAbsolutePath();
		info.title = file.getName();
		info.bucketName = file.getParentFile() != null ? file.getParentFile().getName() : null;
		info.dateAdded = file.lastModified() / 1000;

		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			ExifInterface exif = new ExifInterface(in);
			info.orientation = exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
