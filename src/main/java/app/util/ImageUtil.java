/*
 * Static helpers that decode, shrink, rotate and save images and manage their folders under the
 * app's internal files dir and the external storage root. saveCompressedImage names the output by
 * the MD5 of the source path, then compressAndSave decodes through decodeSampledBitmap and
 * decodeBitmapSafely, with EXIF rotation, and writes a full JPEG to imageCache and a thumbnail of
 * the same name to imageCache/thumb. On OutOfMemoryError, decode steps clear ImageCacheManager,
 * request GC, and then retry smaller or give up. Single-level mkdir calls rely on
 * ensureInternalAppDir or ensureExternalAppDir having created the communicationsdk parent first.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.RequiresApi;

import app.res.ChatConfig;

import com.skplanet.ec2sdk.data.Summary;
import com.skplanet.ec2sdk.view.PhotoViewer.ElapsedClock;
import com.skplanet.ec2sdk.view.gallery.album.BitmapUtils;
import com.skplanet.ec2sdk.view.gallery.cache.ImageCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageUtil {
    /**
     * Builds <filesDir>/imageCache/thumb/<name>, creating the folders with mkdirs on the way; the
     * path is returned whether or not creation succeeded. ChatConfig's context must be set, since
     * getFilesDir is called on it directly.
     */
    public static String getThumbPath(String name) {
        ensureInternalAppDir();
        String imageCachePath = ChatConfig.getContext().getFilesDir() + File.separator + "imageCache" + File.separator + "thumb" + File.separator;
        try {
            File file = new File(imageCachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageCachePath + name;
    }

    /**
     * Returns true only when Content-Length is present, the file exists, and the file size is at
     * least the declared length. A non-numeric header throws NumberFormatException.
     */
    public static boolean isDownloadComplete(HttpURLConnection conn, String path) {
        if (conn == null) return false;
        if (TextUtils.isEmpty(path)) return false;
        String length = conn.getHeaderField("Content-Length");
        File file = new File(path);

        return !(TextUtils.isEmpty(length) || !file.exists()) && file.length() >= Long.parseLong(length);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Checks only the text from the last dot on, ignoring case: "a.GIF" is true, while "a.gif.png"
     * and a name with no dot are false. File contents are never read.
     */
    public static boolean isGifFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex < 0) return false;
        String index = path.substring(dotIndex);
        if (!TextUtils.isEmpty(index) && index.equalsIgnoreCase(".gif")) {
            return true;
        }
        return false;
    }

    /**
     * Decodes path at a reduced sample size. With both request dimensions non-negative, the larger
     * of the width and height ratios picks 8, 6, 4, 2 or 1. With negative requests, the sample
     * size doubles until the sampled pixel count fits within four times the screen's pixel count.
     * Returns null when the file is missing or decoding runs out of memory.
     */
    private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only first pass fills outWidth and outHeight without allocating pixels; the
            // flag is reset before the real decode below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            if (reqWidth > -1 && reqHeight > -1) {
                final int width = options.outWidth;
                final int height = options.outHeight;
                int inSampleSize = 1;
                // The integer division happens before the float conversion, so ratios are
                // truncated: a 4000x3000 image requested at 400x300 gives 10 and 10, which selects
                // 8. A zero request dimension throws ArithmeticException here, which the
                // OutOfMemoryError handler does not catch.
                float ratioWidthToRequestedWidth = width / reqWidth;
                float ratioHeightToRequestedHeight = height / reqHeight;
                float ratio = ratioWidthToRequestedWidth > ratioHeightToRequestedHeight ? ratioWidthToRequestedWidth : ratioHeightToRequestedHeight;

                if (ratio >= 8f) {
                    inSampleSize = 8;
                } else if (ratio >= 6f) {
                    inSampleSize = 6;
                } else if (ratio >= 4f) {
                    inSampleSize = 4;
                } else if (ratio >= 2f) {
                    inSampleSize = 2;
                } else {
                    inSampleSize = 1;
                }
                options.inSampleSize = inSampleSize;
            } else {
                int inSampleSize = 1;
                // Example: on a 1080x1920 screen the limit is 8,294,400. A 4000x3000 image has
                // 12,000,000 pixels, so the loop stops at inSampleSize 2, where 12,000,000 / 4 =
                // 3,000,000 fits.
                int memoryLimit = AppUtil.getScreenHeight() * AppUtil.getScreenWidth() * 4;

                int originalMemorySize = options.outWidth * options.outHeight;

                while (originalMemorySize * (1 / Math.pow(inSampleSize, 2)) > memoryLimit) {
                    inSampleSize *= 2;
                }

                options.inSampleSize = inSampleSize;
            }

            // The full decode uses ARGB_8888 without density scaling. decodeBitmapSafely may
            // double the sample size further, and it applies EXIF rotation because fix is true.
            options.inScaled = false;
            options.inDither = false;
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[16 * 1024];
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = decodeBitmapSafely(file.getAbsolutePath(), options, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ImageCacheManager.clearCache();
            System.gc();
        }

        return bitmap;
    }

    /** 외부 저장소에(SD card) 어플 디렉터리 생성 */
    private static void createExternalDir(String dirPath) {
        // dirPath is appended to the external storage root, so it must start with a slash; mkdirs
        // builds any missing intermediate folders.
        ensureExternalAppDir();
        dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + dirPath;
        try {
            File file = new File(dirPath);
            file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 본 어플이 사용하는 cropTemp 저장용 폴더 생성 */
    private static void createCropTempDir() {
        ensureInternalAppDir();
        if (ChatConfig.getContext() == null) return;

        // mkdir creates only the last level, so this relies on ensureInternalAppDir having created
        // the communicationsdk folder just before.
        String dirPath = ChatConfig.getContext().getFilesDir() + "/communicationsdk/.cropTemp/";
        try {
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createOriginalCropDir() {
        ensureExternalAppDir();
        // mkdir creates only this last folder and its result is ignored; getCopyPathEnsured's call
        // order is what makes the parent exist.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/communicationsdk/.cropTemp/original/";

        try {
            File file = new File(dirPath);
            file.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same id always yields the same name, so a source path maps to a stable cache file name.
     */
    public static String getHashedName(String id) {
        return ImageUtil.md5(id);
    }

    /**
     * Android10 이상에서 파일 추가. Scoped Storage 관련
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri insertImageToMediaStore(ContentResolver cr, String relativePath, String imageFileName, String mimeType) {
        ContentValues values = new ContentValues();
        // An empty relativePath leaves RELATIVE_PATH out of the values; any other value, null
        // included, is put as given.
        if (!"".equals(relativePath)) {
            values.put(MediaColumns.RELATIVE_PATH, relativePath);
        }
        values.put(MediaColumns.DISPLAY_NAME, imageFileName);
        values.put(MediaColumns.MIME_TYPE, mimeType);
        return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns true only when this call created the folder. An existing folder and a failed mkdir
     * both give false, so false does not mean the folder is missing.
     */
    public static boolean ensureExternalAppDir() {
        String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/communicationsdk" + File.separator;
        File file = new File(appDir);
        if (!file.exists()) {
            return file.mkdir();
        }
        return false;
    }

    /**
     * Does nothing before ChatConfig has a context; otherwise creates <filesDir>/communicationsdk
     * if absent.
     */
    private static void ensureInternalAppDir() {
        if (ChatConfig.getContext() == null) {
            return;
        }

        String imageCachePath = ChatConfig.getContext().getFilesDir() + File.separator + "/communicationsdk";
        try {
            File file = new File(imageCachePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the platform-default-charset bytes of input and appends each digest byte, masked to
     * 0-255 so it reads unsigned, as hex. Returns an empty string if MD5 is unavailable.
     */
    private static String md5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] hash = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns false when the source is missing; otherwise returns the result of File.renameTo.
     */
    public static boolean renameFile(String from, String to) {
        File file = new File(from);
        if (file.exists()) {
            return file.renameTo(new File(to));
        }
        return false;
    }

    /**
     * Returns bm unchanged when the EXIF orientation maps to 0 degrees. Otherwise it rotates about
     * the centre, and after each OutOfMemoryError clears the cache and retries at scale divided by
     * 1.2. The 13th failure drops scale to about 0.093, below 0.1, and null is returned. Null also
     * comes back when the EXIF data cannot be read. The input is recycled only when a different
     * bitmap was created, so callers must use the returned one.
     */
    public static Bitmap rotateBitmapByExif(Bitmap bm, String path) {
        float scale = 1.0f;
        Matrix mtx = new Matrix();
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotateAngle = BitmapUtils.exifToDegrees(orientation);
            while (!(scale < 0.1f || rotateAngle == 0)) {
                try {
                    mtx.setRotate(rotateAngle, ((float) bm.getWidth()) / 2, ((float) bm.getHeight()) / 2);
                    mtx.postScale(scale, scale);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mtx, true);
                    // The comparison keeps bm from being recycled if createBitmap returned it as
                    // the result.
                    if (bm != rotatedBitmap) {
                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }
                        bm = rotatedBitmap;
                    }
                    break;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ImageCacheManager.clearCache();
                    System.gc();
                }
                scale = (float) (scale / 1.2);
                if (scale < 0.1f) {
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bm;
    }

    /**
     * Copies the whole source with one FileChannel.transferTo call and overwrites any existing
     * destination. The nested try blocks close the output before the input, and still close the
     * input if opening the output fails.
     */
    public static void copyFile(String srcFileName, String destFileName) throws IOException {
        FileInputStream fs = new FileInputStream(srcFileName);
        try {
            FileOutputStream fos = new FileOutputStream(destFileName);
            try {
                FileChannel src = fs.getChannel();
                FileChannel dest = fos.getChannel();

                src.transferTo(0, src.size(), dest);
            } finally {
                fos.close();
            }
        } finally {
            fs.close();
        }
    }

    /**
     * Decodes path with no requested size, then writes two JPEGs named filename. The main image
     * goes to imageCache, scaled so its longer side is at most imageSize, at quality 70. The
     * thumbnail goes to imageCache/thumb at quality 100. Returns false if decoding yields null or
     * any write step throws; all bitmaps are recycled in finally either way.
     */
    private static boolean compressAndSave(String path, Integer srcWidth, Integer srcHeight, String filename, int imageSize, boolean orientaionCheck, Summary summary) {

        Bitmap sourceImage = decodeSampledBitmap(path, -1, -1);
        if (sourceImage == null) {
            return false;
        }
        final int sourceWidth = sourceImage.getWidth();
        final int sourceHeight = sourceImage.getHeight();
        // 썸네일 기준 크기: 가로 이미지는 너비, 세로 이미지는 높이
        final int THUMB_IMAGE_LANDSCAPE_SIZE = 480;
        final int THUMB_IMAGE_PORTRAIT_SIZE = 720;

        int saveWidth, saveHeight, thumbWidth, thumbHeight;

        // A square image takes the portrait branch. With imageSize 1280, 4000x3000 saves at
        // 1280x960 with a 480x360 thumbnail, and 3000x4000 saves at 960x1280 with a 540x720
        // thumbnail. Smaller images keep their size, but the thumbnail is always scaled to 480
        // wide or 720 tall, even upward.
        if (sourceWidth > sourceHeight) {
            if (sourceWidth > imageSize || sourceHeight > imageSize) {
                saveWidth = imageSize;
                saveHeight = (sourceHeight * imageSize) / sourceWidth;
            } else {
                saveWidth = sourceWidth;
                saveHeight = sourceHeight;
            }

            thumbWidth = THUMB_IMAGE_LANDSCAPE_SIZE;
            thumbHeight = (sourceHeight * THUMB_IMAGE_LANDSCAPE_SIZE) / sourceWidth;

        } else {
            if (sourceWidth > imageSize || sourceHeight > imageSize) {
                saveHeight = imageSize;
                saveWidth = (sourceWidth * imageSize) / sourceHeight;
            } else {
                saveWidth = sourceWidth;
                saveHeight = sourceHeight;
            }

            thumbHeight = THUMB_IMAGE_PORTRAIT_SIZE;
            thumbWidth = (sourceWidth * THUMB_IMAGE_PORTRAIT_SIZE) / sourceHeight;
        }

        Bitmap saveImage = null;
        Bitmap thumbImage = null;
        // If scaling runs out of memory, the unscaled source is written instead, so the saved size
        // can then exceed imageSize.
        try {
            saveImage = Bitmap.createScaledBitmap(sourceImage, saveWidth, saveHeight, true);
        } catch (OutOfMemoryError e) {
            ImageCacheManager.clearCache();
            System.gc();
            e.printStackTrace();
            saveImage = sourceImage;
        }

        // Same fallback for the thumbnail, which then is the full decoded image.
        try {
            thumbImage = Bitmap.createScaledBitmap(sourceImage, thumbWidth, thumbHeight, true);
        } catch (OutOfMemoryError e) {
            ImageCacheManager.clearCache();
            System.gc();
            e.printStackTrace();
            thumbImage = sourceImage;
        }

        String thumbPath;
        String savePath;
        File saveFile = null;
        File thumbFile = null;

        FileOutputStream saveStream = null;
        FileOutputStream thumbStream = null;

        try {
            savePath = getImageCachePath(filename);
            thumbPath = getThumbPath(filename);
            saveFile = new File(savePath);
            thumbFile = new File(thumbPath);
            if (!saveFile.isDirectory()) {
                saveFile.mkdir();
            }

            if (!saveFile.exists()) {
                saveFile.createNewFile();
            } else {
                saveFile.delete();
                saveFile.createNewFile();
            }

            saveStream = new FileOutputStream(saveFile);
            saveImage.compress(Bitmap.CompressFormat.JPEG, 70, saveStream);

            if (!thumbFile.isDirectory()) {
                thumbFile.mkdir();
            }

            if (!thumbFile.exists()) {
                thumbFile.createNewFile();
            } else {
                thumbFile.delete();
                thumbFile.createNewFile();
            }

            thumbStream = new FileOutputStream(thumbFile);
            thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);

            // The summary receives the width and height of the bitmap actually written, in its
            // count and rank fields.
            if (summary != null) {
                summary.setCount(saveImage.getWidth());
                summary.setRank(saveImage.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Streams are flushed and closed before the bitmaps are recycled; a close failure is
            // only logged and does not change the result.
            try {
                if (saveStream != null) {
                    saveStream.flush();
                    saveStream.close();
                }
                if (thumbStream != null) {
                    thumbStream.flush();
                    thumbStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sourceImage.recycle();
            if (saveImage != null) saveImage.recycle();
            if (thumbImage != null) thumbImage.recycle();
        }

        return true;
    }

    /**
     * Names the output <md5 of path>.<extension MimeTypeMap takes from path>, so the same source
     * path always overwrites the same cache files. The longer side is capped at 1280. On success
     * the file name is stored as the summary title.
     */
    public static boolean saveCompressedImage(String path, int srcWidth, int srcHeight, Summary summary) {
        String hashed = md5(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        final String filename = hashed + "." + extension;
        if (compressAndSave(path, srcWidth, srcHeight, filename, 1280, false, summary)) {
            summary.setTitle(filename);
            return true;
        }
        return false;
    }

    /**
     * Decodes with options, raising inSampleSize to at least 1. Below 8, it retries after each
     * OutOfMemoryError with the sample size doubled: starting at 1 it tries 1, 2, 4 and 8, then
     * stops at 16. With fix, each decode goes through rotateBitmapByExif, whose null result is
     * returned as is. A start of 8 or more gets one attempt with no rotation. Only the first error
     * clears the cache, and it is rethrown if no bitmap resulted. The caller's options object is
     * modified.
     */
    public static Bitmap decodeBitmapSafely(String path, BitmapFactory.Options options, boolean fix) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }

        Bitmap bitmap = null;
        OutOfMemoryError outOfMemoryError = null;
        if (options.inSampleSize < 8) {
            while (options.inSampleSize <= 8) {
                try {
                    bitmap = BitmapFactory.decodeFile(path, options);

                    if (fix) {
                        bitmap = rotateBitmapByExif(bitmap, path);
                    }
                    break;
                } catch (OutOfMemoryError e) {
                    options.inSampleSize *= 2;
                    if (outOfMemoryError == null) {
                        outOfMemoryError = e;
                        ImageCacheManager.clearCache();
                        System.gc();
                    }
                }
            }
        } else {
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                outOfMemoryError = e;
                ImageCacheManager.clearCache();
                System.gc();
            }
        }

        if (bitmap == null && outOfMemoryError != null) {
            throw outOfMemoryError;
        }
        return bitmap;
    }

    public static boolean deleteFileByUri(String filePathUri) {
        try {
            Uri uri = Uri.parse(filePathUri);
            if (uri != null && uri.getPath() != null) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    return file.delete();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 파일 이름이 포함되어 있으면 모두 삭제
     */
    public static void deleteMediaByName(ContentResolver cr, String path) {
        // Passes no wildcard, so the query is a LIKE match against the whole display name.
        deleteMediaMatching(cr, path, false);
    }

    /**
     * 파일 이름이 포함되어 있으면 모두 삭제
     */
    public static void deleteMediaMatching(ContentResolver cr, String path, boolean pathStartWiths) {
        // Queries external images whose DISPLAY_NAME is LIKE path, with % appended when
        // pathStartWiths is set, so "photo1" then matches "photo1.jpg" and "photo12.jpg". LIKE
        // treats % and _ inside path as wildcards, so each row is re-checked with a literal
        // contains before its _ID URI is deleted. Errors are logged, not thrown.
        try {
            String[] projections = {MediaColumns._ID, MediaColumns.DISPLAY_NAME};

            // LIKE의 %는 임의의 문자열을 의미
            final String search = pathStartWiths ? path + "%" : path;
            String sortOrder = null;
            Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projections, Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{search},
                    sortOrder);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        int idColumnIndex = cursor.getColumnIndex(MediaColumns._ID);
                        int pathColumnIndex = cursor.getColumnIndex(MediaColumns.DISPLAY_NAME);
                        long id = cursor.getLong(idColumnIndex);
                        String curPath = cursor.getString(pathColumnIndex);
                        if (curPath != null && curPath.contains(path)) {
                            Uri uri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            cr.delete(uri, null, null);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * _data 가 일치하는 항목 전체 삭제
     */
    @Deprecated
    public static int deleteMediaByPath(Context context, String... path) {
        // Deletes rows whose DATA column equals the argument bound to the single placeholder, and
        // returns the count the resolver reports.
        return context.getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI, Images.Media.DATA + " =?", path);
    }

    /**
     * Expects outWidth and outHeight from an earlier bounds-only decode. The sample size is the
     * truncated square root of image pixels over 64% of screen pixels: 4000x3000 on a 1080x1920
     * screen gives 12,000,000 / 1,327,104 ≈ 9.04, root ≈ 3.01, so 3. Images under that area give
     * 0. The passed options are modified and returned, ready for a full decode.
     */
    public static BitmapFactory.Options calculateSampleOptions(BitmapFactory.Options options) {
        options.inSampleSize = (int) Math.sqrt((options.outHeight * options.outWidth) / (AppUtil.getScreenWidth() * AppUtil.getScreenHeight() * 0.64d));
        options.inJustDecodeBounds = false;
        options.inTempStorage = new byte[16 * 1024];
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    public static String getCopy2Path() {
        return getCopy2PathEnsured(true);
    }

    /**
     * With ensured, creates the folder under external storage first. The returned path has no
     * trailing separator, unlike the copy and copy3 paths.
     */
    public static String getCopy2PathEnsured(boolean ensured) {
        if (ensured) {
            createExternalDir("/communicationsdk/.cropTemp/copy2");
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/communicationsdk/.cropTemp/copy2";
    }

    public static String getCopy3Path() {
        return getCopy3PathEnsured(true);
    }

    public static String getCopy3PathEnsured(boolean ensured) {
        if (ensured) {
            createExternalDir("/communicationsdk/.cropTemp/copy3/");
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/communicationsdk/.cropTemp/copy3/";
    }

    public static String getCropTempPath() {
        return getCropTempPathEnsured(true);
    }

    /**
     * Unlike the copy folders, this one is in internal storage. ChatConfig's context must be set,
     * because getFilesDir is called on it directly even when creation is skipped.
     */
    public static String getCropTempPathEnsured(boolean ensured) {
        if (ensured) {
            createCropTempDir();
        }
        return ChatConfig.getContext().getFilesDir() + "/communicationsdk/.cropTemp/";
    }

    public static String getCopyPath() {
        return getCopyPathEnsured(true);
    }

    /**
     * The original folder is created after the copy folder, because createExternalDir's mkdirs has
     * by then made the .cropTemp parent that createOriginalCropDir's single-level mkdir needs.
     */
    public static String getCopyPathEnsured(Boolean ensured) {
        if (ensured) {
            createExternalDir("/communicationsdk/.cropTemp/copy/");
            createOriginalCropDir();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/communicationsdk/.cropTemp/copy/";
    }

    /**
     * Returns ElapsedClock.getCurrentTime() unchanged. getPhotoTempPath passes it through toPath,
     * which returns its argument as is, so both give the same string.
     */
    public static String getPhotoViewerPath() {
        return ElapsedClock.getCurrentTime();
    }

    /**
     * Returns <filesDir>/imageCache/<fileName>, creating the folder if needed; compressAndSave
     * writes the full-size JPEG here.
     */
    public static String getImageCachePath(String fileName) {
        ensureInternalAppDir();
        String imageCachePath = ChatConfig.getContext().getFilesDir() + File.separator + "imageCache" + File.separator;
        try {
            File file = new File(imageCachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageCachePath + fileName;
    }

    /**
     * Same folder as getImageCachePath, but returns a File, and returns null for a null or empty
     * name instead of the folder itself.
     */
    public static File getImageCacheFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;
        ensureInternalAppDir();
        String imageCachePath = ChatConfig.getContext().getFilesDir() + File.separator + "imageCache" + File.separator;
        try {
            File file = new File(imageCachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(imageCachePath + fileName);
    }

    /**
     * The single-level mkdir works because ensureExternalAppDir creates the communicationsdk
     * parent just before; the returned path ends with a separator.
     */
    public static String getTmpDirPath() {
        ensureExternalAppDir();

        String tmpDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/communicationsdk/.tmp" + File.separator;

        File file = new File(tmpDir);
        if (!file.exists()) {
            file.mkdir();
        }

        return tmpDir;
    }

    public static String getPhotoTempPath() {
        String path = getPhotoViewerPath();
        return toPath(path);
    }

    /**
     * Looks up the image row whose DATA equals path and returns its content URI. When none
     * matches, it inserts a row holding only DATA and returns the resolver's URI for it. The
     * cursor is closed on every path.
     */
    @Deprecated
    public static Uri getOrInsertMediaUri(Context context, String path) {
        ContentResolver cr = context.getContentResolver();
        long id = 0;
        Cursor c = cr.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.Media._ID}, Images.Media.DATA + "=? ",
                new String[]{path}, null);
        try {
            if (c != null && c.moveToFirst()) {
                id = c.getInt(c.getColumnIndex(Images.Media._ID));
                Uri uri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                return uri;
            } else { // 미디어 테이블에 내용이 없는 경우
                ContentValues values = new ContentValues();
                values.put(Images.Media.DATA, path);
                return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static String toPath(String fileName) {
        return fileName;
    }

    /**
     * Returns the external communicationsdk root with a trailing slash, without creating it.
     */
    public static String getAppDirRoot(String fileName) {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/communicationsdk/";
        return dirPath;
    }

    /**
     * Same folder as ensureExternalAppDir, but returns its path instead of whether it was created.
     */
    public static String getExternalAppDirPath() {
        String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/communicationsdk" + File.separator;
        File file = new File(appDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return appDir;

    }

}
