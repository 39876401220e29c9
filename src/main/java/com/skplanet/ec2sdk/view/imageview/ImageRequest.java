/*
 * Pairs a URL with the DownloadTask that fetches it into the loader's cache directory. The task
 * streams the response into a temporary file and keeps it only when ImageUtil.isDownloadComplete
 * accepts it. It then renames the file to the URL's hashed cache path and posts message 1000 with
 * a LoadedImage to the loader's mainHandler. An IOException anywhere ends the task without a
 * message.
 */
package com.skplanet.ec2sdk.view.imageview;

import app.util.ImageUtil;

import android.content.Context;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageRequest {
    private ImageLoader2 loader;
    private Context context;
    String url;
    DownloadTask task;

    ImageRequest(ImageLoader2 loader, String url) {
        this.loader = loader;
        // Taken from the loader; run uses it to locate the cache directory.
        this.context = this.loader.context;
        this.url = url;
        this.task = new DownloadTask(url);
    }

    class LoadedImage {
        String path;

        LoadedImage(String url, String path) {
            this.path = url;
        }
    }

    class DownloadTask implements Runnable {
        String url;

        DownloadTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                String dirPath = ImageLoader2.getCacheDir(context);
                String defPath = dirPath + File.separator + ImageLoader2.hashKey(this.url);
                // download into a temporary file first, then move it into place
                String tempPath = defPath + "_T";

                File dir = new File(dirPath);

                // mkdir creates only the last directory level; if the directory neither exists nor
                // can be made, nothing is downloaded and no message is sent.
                if (dir.exists() || dir.mkdir()) {
                    HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
                    // Streams are closed at the end of the try, before the completeness check and
                    // the rename, so the whole file is on disk first.
                    try (InputStream input = connection.getInputStream();
                         FileOutputStream fos = new FileOutputStream(tempPath);
                         BufferedOutputStream os = new BufferedOutputStream(fos)) {
                        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                        byte buffer[] = new byte[4 * 1024];
                        int readBytes;

                        while ((readBytes = input.read(buffer)) != -1) {
                            os.write(buffer, 0, readBytes);
                        }

                        os.flush();
                    } catch (IOException e) {
                        // Disconnects and rethrows, so the outer catch logs the failure and no
                        // message is sent.
                        connection.disconnect();
                        throw e;
                    }

                    if (ImageUtil.isDownloadComplete(connection, tempPath)) {
                        // Only a successful rename notifies the loader, so targets are never given
                        // the path of an unfinished file.
                        if (ImageUtil.renameFile(tempPath, defPath)) {
                            if (loader != null) {
                                LoadedImage loadedImage = new LoadedImage(url, defPath);
                                // Message.obtain takes a pooled message bound to mainHandler,
                                // whose handleMessage runs on the main thread.
                                Message msg = Message.obtain(loader.mainHandler);
                                msg.what = 1000;
                                msg.obj = loadedImage;
                                loader.mainHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
