/*
 * Caches bitmaps on disk keyed by their URL. The URL is URL-encoded into a filename inside an
 * image folder; loadBitmapFromFile decodes that file if it exists, and saveBitmapToFile writes PNG
 * or JPEG depending on whether alpha is needed. A single instance, created by init or by
 * getInstance when given a context, fixes the folder paths once at construction under the app's
 * external files directory, or the internal one when that is unavailable. When a subfolder cannot
 * be created its path falls back to the root folder, so loading and saving keep working against
 * that folder.
 */
package com.renvadex.seller.permission;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.renvadex.seller.support.AppLogger;

public class FileCacheUtilSingleton {

    private Context context = null;
    private String mainCacheFolder = null;
    private String imageDirectoryPath = null;
    private String webViewCacheDirectoryPath = null;
    /**
     * Assigned only inside synchronized init; getInstance reads it without taking the lock.
     */
    private static FileCacheUtilSingleton instance = null;

    private FileCacheUtilSingleton(Context context){

        this.context = context;

        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        File externalFilesDir = context.getExternalFilesDir(null);
        if(externalFilesDir == null){
            externalFilesDir = context.getFilesDir();
        }

        if (externalFilesDir != null) {
            mainCacheFolder = externalFilesDir.getAbsolutePath();
        } else {
            mainCacheFolder = this.context.getFilesDir().getAbsolutePath();
        }

        // With a root of /x the image folder is /x/Pictures, and the web view folder below is
        // /x/WebViewCache.
        imageDirectoryPath = mainCacheFolder + "/" + Environment.DIRECTORY_PICTURES;
        webViewCacheDirectoryPath = mainCacheFolder + "/" + "WebViewCache";

        AppLogger.logInfo("FileCacheUtilSingleton", "FileCacheUtilSingleton(Context), sMainCacheFolder: " + mainCacheFolder
                + ", sImageDirectoryPath: " + imageDirectoryPath
                + ", sWebViewCacheDirectoryPath: " + webViewCacheDirectoryPath);

        // createFolder also returns true for a folder that already exists, so a later run reuses
        // the same folder.
        boolean isCreatedImageDirectoryPath = FileUtil.createFolder(imageDirectoryPath);

        if(isCreatedImageDirectoryPath == false){
            imageDirectoryPath = mainCacheFolder; // fall back to the main cache folder

        } else {
            // The .nomedia entry is made through createFolder, so it is a directory, and a failure
            // to create it is ignored.
            String imageDirectoryPathMediaPath = imageDirectoryPath + "/" + ".nomedia";
            FileUtil.createFolder(imageDirectoryPathMediaPath);
        }

        boolean isCreateWebViewCacheDirectoryPath = FileUtil.createFolder(webViewCacheDirectoryPath);

        if(isCreateWebViewCacheDirectoryPath == false){
            webViewCacheDirectoryPath = mainCacheFolder; // fall back to the main cache folder

        } else {
            String webViewCacheDirectoryPathMediaPath = webViewCacheDirectoryPath + "/" + ".nomedia";
            FileUtil.createFolder(webViewCacheDirectoryPathMediaPath);
        }
    }

    private String encodeUrlToUniqueSafeFilename(String url) {

        String resultFilename = null;

        try {
            resultFilename = URLEncoder.encode(url, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            AppLogger.logError("FileCacheUtilSingleton", "encodeUrlToUniqueSafeFilename(" + url + "), UnsupportedEncodingException", e);
            resultFilename = null;
        }

        return resultFilename;
    }

    /**
     * Builds the instance on first use when a context is given. With a null context it returns
     * null until init has run.
     */
    public static FileCacheUtilSingleton getInstance(Context context) {

        if (instance == null) {
            if (context != null) {
                AppLogger.logInfo("FileCacheUtilSingleton", "getInstance(Context), HFileCacheUtilSingleton is null but successfully re-created");
                // Creation goes through synchronized init, so two racing first calls still end
                // with one instance.
                return init(context);

            } else {
                AppLogger.logWarning("FileCacheUtilSingleton", "getInstance(Context), HFileCacheUtilSingleton is null but UNABLE to create it because mContext is also null");
            }
        }

        return instance;
    }

    /**
     * synchronized so that concurrent first calls build only one instance. A later call keeps the
     * existing instance and its folder paths and ignores the new context.
     */
    public static synchronized FileCacheUtilSingleton init(Context context) {
        if (instance == null) {
            AppLogger.logInfo("FileCacheUtilSingleton", "init(Context), mHFileCacheUtilSingleton: null");
            instance = new FileCacheUtilSingleton(context);
        } else {
            AppLogger.logWarning("FileCacheUtilSingleton", "init(Context), mHFileCacheUtilSingleton: NOT null, already init()'ed");
        }

        return instance;
    }

    /**
     * Returns null for a null or empty url, a missing file, a failed decode or an
     * OutOfMemoryError. bAlphaSupported picks ARGB_4444 or RGB_565 as the preferred config,
     * matching the PNG or JPEG choice made in saveBitmapToFile.
     */
    public Bitmap loadBitmapFromFile(String url, boolean bAlphaSupported) {

        if (url == null || url.length() < 1) {
            AppLogger.logWarning("FileCacheUtilSingleton", "loadBitmapFromFile(String url, transparent: " + bAlphaSupported + "), invalid parameter value, url can NOT be null or empty");
            return null;
        }

        String filename = encodeUrlToUniqueSafeFilename(url);

        Bitmap bmpResult = null;

        String filePathAbsolute = null;
        filePathAbsolute = imageDirectoryPath + "/" + filename;

        File resultfileAbs = new File(filePathAbsolute);

        if (resultfileAbs.exists() && resultfileAbs.isFile() == true) {

            try {

                // inPreferredConfig is set directly on the options object returned by
                // VolleySingleton.getDecodeOptions.
                BitmapFactory.Options options = VolleySingleton.getDecodeOptions();

                if(bAlphaSupported == true){
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                } else {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                }

                bmpResult = BitmapFactory.decodeFile(filePathAbsolute, options);

            } catch (OutOfMemoryError e) {
                AppLogger.logError("FileCacheUtilSingleton", "loadBitmapFromFile(" + url + "), OutOfMemoryError for filename: " + filename, e);
                bmpResult = null;
            }
        }

        return bmpResult;
    }

    /**
     * Returns the size in bytes of the cached file, or 0 when nothing was saved: a bad url or
     * filename, an empty bitmap, a failed compress or a write error. An existing non-empty file is
     * never overwritten, so a changed image for the same URL keeps its old bytes on disk.
     */
    public int saveBitmapToFile(String url, Bitmap bmp, boolean bAlphaSupported) {

        if (url == null || url.length() < 1) {
            AppLogger.logWarning("FileCacheUtilSingleton", "saveBitmapToFile(String url, Bitmap, transparent: " + bAlphaSupported
                    + "), invalid parameter value, url can NOT be null or empty");
            return 0;
        }

        String fileName = encodeUrlToUniqueSafeFilename(url);
        if (fileName == null || fileName.length() < 1) {
            AppLogger.logWarning("FileCacheUtilSingleton", "saveBitmapToFile(String url, Bitmap, transparent: " + bAlphaSupported + "), invalid filename, because it is null or empty");
            return 0;
        }

        if (bmp == null || bmp.getWidth() < 1 || bmp.getHeight() < 1) {
            AppLogger.logWarning("FileCacheUtilSingleton", "saveBitmapToFile(String url, Bitmap, transparent: " + bAlphaSupported + "), Bitmap is null or empty, so nothing to save");
            return 0;
        }

        String path = imageDirectoryPath + "/" + fileName;

        File resultfileAbs = new File(path);

        if (resultfileAbs.exists() && resultfileAbs.isFile() == true) {

            int iFileExistSize = -1;
            iFileExistSize = (int) resultfileAbs.length();

            // A zero-length file left from an earlier failed write is treated as absent and
            // written again.
            if(iFileExistSize > 0){
                AppLogger.logInfo("FileCacheUtilSingleton", "saveBitmapToFile(String url, Bitmap, transparent: " + bAlphaSupported + "), path: " + path + ", file exist size: " + iFileExistSize + ", so do NOT need to save it again");
                return iFileExistSize;
            }
        }

        int iReturnSavedFileSize = 0;

        try (FileOutputStream out = new FileOutputStream(path)) {

            boolean bResult = false;

            // PNG keeps transparency and ignores the quality value. JPEG at quality 60 drops alpha
            // to make smaller files.
            if(bAlphaSupported == true){
                bResult = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bResult = bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
            }

            // The stream is flushed and closed here so that length() below sees the complete file;
            // try-with-resources closes it again on exit, which has no effect.
            out.flush();
            out.close();

            // When compress reports failure, any partly written file stays on disk but 0 is
            // returned.
            if (bResult == true) {

                resultfileAbs = new File(path);
                iReturnSavedFileSize = (int) resultfileAbs.length();
            }

        } catch (FileNotFoundException e) {
            AppLogger.logError("FileCacheUtilSingleton", "saveBitmapToFile(String url, Bitmap, transparent: " + bAlphaSupported + "), Bitmap res: " + bmp.getWidth() + "*" + bmp.getHeight() + ", FileNotFoundException", e);

        } catch (UnsupportedEncodingException e) {
            AppLogger.logError("FileCacheUtilSingleton", "saveBitmapToFile(String url, Bitmap, transparent: " + bAlphaSupported + "), Bitmap res: " + bmp.getWidth() + "*" + bmp.getHeight() + ", UnsupportedEncodingException", e);

        } catch (IOException e) {
            AppLogger.logError("FileCacheUtilSingleton", "saveBitmapToFile(String url, Bitmap, transparent: " + bAlphaSupported + "), Bitmap res: " + bmp.getWidth() + "*" + bmp.getHeight() + ", IOException", e);
            iReturnSavedFileSize = 0;

        }

        return iReturnSavedFileSize;
    }
}
