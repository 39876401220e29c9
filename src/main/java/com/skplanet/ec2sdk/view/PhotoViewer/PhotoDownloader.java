/*
 * Downloads a photo into the image cache, records the cached file name against the chat uuid in
 * the database, and reports the outcome to the current listener through a Handler. Relative urls
 * are expanded with buildTransUrl before the request, but the cache file name is hashed from the
 * url as passed in. Results travel as messages: what 0 with the file name on success, what 1 with
 * no object on failure.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import app.res.ChatConfig;
import app.chat.db.ChatDatabase;
import app.util.CookieUtils;
import app.util.ImageUtil;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * Process-wide singleton with one listener, uuid and url. A new download overwrites them, and
 * every result goes to the current listener.
 */
public class PhotoDownloader {
    private static PhotoDownloader instance = null;
    private DownloadListener listener;
    private String uuid;
    private String url;

    /**
     * Built with the no-argument Handler constructor, so results are delivered on the looper of
     * the thread that first creates the instance; a listener must be set before any result
     * arrives.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String filePath = (String) msg.obj;
            listener.onResult(msg.what == 0, filePath);
        }
    };

    private PhotoDownloader() {
    }

    public static synchronized PhotoDownloader getInstance() {
        if (instance == null) {
            instance = new PhotoDownloader();
        }
        return instance;
    }

    public void download(String uuid, String url, String photoUrl) {
        this.url = url;
        this.uuid = uuid;

        String downPath = url;

        if(CookieUtils.isAbsoluteUrl(url) == false) {
            downPath = ChatConfig.buildTransUrl(url);
        }

        final String path = this.url;
        final String downUuid = uuid;

        final String newFileName = ImageUtil.getHashedName(path);
        final String filePath = ImageUtil.getImageCachePath(newFileName);
        final File photoFile = new File(filePath);
        // The arguments leave the library's NoHttpResponseException workaround off and use ports
        // 80 and 443 for http and https.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        client.get(downPath, new FileAsyncHttpResponseHandler(photoFile) {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File errorResponse) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  File response) {
                ChatDatabase chatDatabase = ChatDatabase.getInstance(ChatConfig.getContext());

                // Stores only the hashed file name, not the full cache path, before the listener
                // is told.
                chatDatabase.updateChatFilePath(downUuid, newFileName);

                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = newFileName;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public void cancel() {
    }

    public void setListener(DownloadListener l) {
        listener = l;
    }

    public static interface DownloadListener {
        void onResult(boolean success, String filePath);
    }
}
