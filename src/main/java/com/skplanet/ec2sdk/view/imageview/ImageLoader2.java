/*
 * Coordinates animated-image downloads through one shared instance. ImageRequestBuilder calls
 * submit with a target and an ImageRequest, and submit queues the request's download only when no
 * pending request has the same URL, then records the target in pendingViews. When a DownloadTask
 * finishes it posts message 1000 to mainHandler. On the main thread that message gives every
 * target waiting for the URL the cached file path and removes the target from the map.
 */
package com.skplanet.ec2sdk.view.imageview;

import app.util.TextHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.skplanet.ec2sdk.cux.component.basic.ImageTarget;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide loader that downloads animated images into files/cache, keyed by the MD5 of the
 * URL, and plays them in waiting TalkPlusImageViews and ImageTargets.
 */
public class ImageLoader2 {
    final Context context;

    /**
     * Maps each target to the request it waits for; a target submitted again is re-keyed to its
     * newest request, so only its last URL is applied.
     */
    final Map<Object, ImageRequest> pendingViews;

    private static volatile ImageLoader2 instance;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

    ThreadPoolExecutor executor;

    final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // download of an animated file finished
                case 1000:
                    ImageRequest.LoadedImage loadedImage = (ImageRequest.LoadedImage) msg.obj;
                    onImageLoaded(loadedImage.path);
            }
        }
    };

    public ImageLoader2(Context context) {
        this.context = context;
        this.pendingViews = new HashMap<Object, ImageRequest>();
        // No core threads, at most one thread and an unbounded queue: downloads run one at a time
        // in submit order, and the idle thread ends after 60 seconds.
        this.executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, taskQueue);
    }

    public static String getCacheDir(Context context) {
        return context.getFilesDir() + File.separator + "cache";
    }

    public static String hashKey(String url) {
        return TextHelper.md5(url);
    }

    public static String getCachePath(String url) {
        // Uses the shared instance's context, so getInstance must first have been called with a
        // real Context; a first call from here would create the instance with null.
        return getCacheDir(getInstance(null).context) + File.separator + hashKey(url);
    }

    private boolean isPending(String url) {
        // A linear scan over all waiting targets, so several targets with the same URL share one
        // download.
        for (Map.Entry<Object, ImageRequest> entry : this.pendingViews.entrySet()) {
            ImageRequest request = entry.getValue();

            if (url.equals(request.url)) {
                return true;
            }
        }

        return false;
    }

    private void onImageLoaded(String url) {
        // Entries are removed through the iterator, because removing from the map inside the loop
        // would otherwise throw ConcurrentModificationException.
        for (Iterator<Map.Entry<Object, ImageRequest>> it = this.pendingViews.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Object, ImageRequest> entry = it.next();
            ImageRequest row = entry.getValue();

            if (row.url.equals(url)) {
                this.applyAnimation(entry.getKey(), getCachePath(row.url));
                it.remove();
            }
        }
    }

    public static ImageLoader2 getInstance(Context context) {
        // Double-checked locking on a volatile field creates one instance; the context passed to
        // later calls is ignored.
        if (instance == null) synchronized (ImageLoader2.class) {
            if (instance == null) {
                instance = new ImageLoader2(context);
            }
        }

        return instance;
    }

    public void submit(Object view, ImageRequest request) {
        if (!isPending(request.url)) {
            this.executor.execute(request.task);
        }
        // Recorded even when no new download starts, so the target is served by the download
        // already queued for that URL.
        this.pendingViews.put(view, request);
    }

    public ImageRequestBuilder load(String url) {
        return new ImageRequestBuilder(this, url);
    }

    /**
     * view must be a TalkPlusImageView, an ImageTarget or null; null is ignored.
     */
    void applyAnimation(Object view, String cachePath) {
        if (view instanceof ImageTarget) {
            ((ImageTarget) view).setAnimatedDrawable(cachePath);
        } else if (view != null) {
            TalkPlusImageView imageView = (TalkPlusImageView)view;
            imageView.setAnimatedDrawable(cachePath);
        }
    }
}
