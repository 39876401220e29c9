/*
 * Downloads the image at url into a cache or temporary file in the background and hands the file
 * to a listener for decoding. The caller sets url, noCache and listener before execute, and the
 * single execute parameter is the local cache path. The download is skipped when the shared static
 * bitmap cache already holds a live bitmap for the url. The result of the listener's decodeFile
 * becomes the task result that is passed to onFinish.
 */
package app.chat.room2;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.util.ImageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

public class ImageLoadTask extends AsyncTask<String, Void, Object> {

	interface BitmapCache {
		Bitmap get(String key);
		void clear();
	}

	/**
	 * Shared by all tasks; isCached reads it whenever noCache is false, so it must be set before
	 * such a task runs.
	 */
	protected static BitmapCache bitmapCache;
	protected static Map<Object, ImageLoadTask> runningTasks;

	protected ImageLoader2.LoadListener listener;
	protected String url;
	protected Boolean noCache;

	public ImageLoadTask() {
	}

	public static void clearCache() {
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
		System.gc();
	}

	static void cancelAll() {
		if (runningTasks != null) {
			for (ImageLoadTask task: runningTasks.values()) {
				task.cancel(true);
			}
			runningTasks.clear();
		}
	}

	private File deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
		return file;
	}

	private Object notifyDecoded(File tmpFile, String localPath) {
		if (listener != null) {
			return listener.decodeFile(tmpFile, localPath);
		}
		return tmpFile;
	}

	@Override
	protected Object doInBackground(String... params) {
		String localPath = "";
		if (params.length >= 1) {
			localPath = params[0];
		}

		File tmpFile = null;
		// On a cache hit tmpFile stays null, and the decoder receives null together with the local
		// path.
		if (!isCached(url)) {
			try {
				tmpFile = ImageUtil.getImageCacheFile(localPath);
				if (tmpFile == null) {
					tmpFile = File.createTempFile("talkplus", ".tmp");
				}
				if (tmpFile.exists()) {
					// A leftover file that cannot be deleted ends the task with a null result,
					// without calling decodeFile.
					if (!tmpFile.delete()) {
						return null;
					}
				}

				InputStream is = new BufferedInputStream(new URL(url).openStream());
				try {
					OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile));
					try {
						// Copies in 100 KB chunks until read returns -1.
						byte[] b = new byte[102400];
						int n;
						while ( (n = is.read(b, 0, 102400)) >= 0) {
							os.write(b, 0, n);
						}
						os.flush();
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}

			} catch (IOException e) {
				// The partial file is deleted, but the reference is still passed to decodeFile,
				// which therefore has to check that the file exists.
				tmpFile = deleteFile(tmpFile);
			} catch (OutOfMemoryError err) {
				tmpFile = deleteFile(tmpFile);
				// Running out of memory also empties the shared bitmap cache and requests garbage
				// collection.
				ImageLoadTask.clearCache();
			}
		}
		return notifyDecoded(tmpFile, localPath);
	}

	/**
	 * A recycled bitmap counts as a miss, so its image is downloaded again.
	 */
	Boolean isCached(String url) {
		if (noCache) {
			return false;
		}

		return ((bitmapCache.get(url) != null
				&& bitmapCache.get(url).isRecycled() == false)) ? true : false;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			listener.onFinish(result, this);
		}
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onStart();
		}
	}
}
