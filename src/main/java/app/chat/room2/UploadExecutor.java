/*
 * Runs file uploads off the calling thread through one shared pool. enqueueUpload wraps the ids,
 * path and listener in a task, and the task's run calls the upload API and translates its
 * callbacks. Progress passes straight through, success yields the url and message, and any error
 * code becomes onCancel.
 */
package app.chat.room2;

import app.core.ModuleProvider;
import app.net.api.shop.FileUploadApi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadExecutor {

	private static volatile UploadExecutor instance = null;

	private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
	private ThreadPoolExecutor executor;

	private UploadExecutor() {
		// With no core threads and an unbounded queue, the pool starts a worker only when none is
		// running, so uploads normally run one at a time; an idle worker exits after 30 seconds.
		executor = new ThreadPoolExecutor(0, 10, 30, TimeUnit.SECONDS, taskQueue);
	}

	public static UploadExecutor getInstance() {
		if (instance == null) {
			synchronized (UploadExecutor.class) {
				if (instance == null) {
					instance = new UploadExecutor();
				}
			}
		}
		return instance;
	}

	public void enqueueUpload(String houseId, String userId, String mimeType, String inputPath, UploadListener listener) {
		UploadTask task = new UploadTask(houseId, userId, mimeType, inputPath, listener);
		executor.execute(task);
	}

	private class UploadTask implements Runnable {
		UploadListener listener;
		String houseId;
		String userId;
		String token;

		UploadTask(String houseId, String userId, String mimeType, String inputPath, UploadListener listener) {
			this.houseId = houseId;
			this.userId = userId;
			// The input path is what the upload API receives as its first argument.
			this.token = inputPath;
			this.listener = listener;
		}

		@Override
		public void run() {
			ModuleProvider moduleProvider = new ModuleProvider();
			moduleProvider.getFileUploadApi().uploadFile(token, houseId, userId, new FileUploadApi.UploadListener() {
				@Override
				public void onProgress(int percent) {
					listener.onProgress(percent);
				}

				@Override
				public void onSuccess(int code, String url, String msg) {
					listener.onComplete(url, msg);
				}

				@Override
				public void onError(int code) {
					listener.onCancel();
				}
			});
		}
	}

	public interface UploadListener {
		public void onProgress(int percent);
		public void onComplete(String url, String msg);
		public void onCancel();
	}
}
