/*
 * Adds a static helper that cancels every tracked task and empties the shared cache, and declares
 * the listener that task callbacks use.
 */
package app.chat.room2;

import java.io.File;

public class ImageLoader2 extends ImageLoadTask {

	public static void cancelAndClear() {
		ImageLoadTask.cancelAll();
		ImageLoadTask.clearCache();
	}

	public interface LoadListener {
		public void onFinish(Object result, ImageLoadTask task);
		public void onStart();
		public Object decodeFile(File tmpFile, String key);
	}

}
