/*
 * Keeps image rows in an in-memory SQLite table; every URI reads and writes that one table, and a
 * URI with more than three path segments narrows the call to the row whose id is its last segment.
 */
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the device's media store ("media" authority), a host part, for the tests: a table of image
 * rows as the OS keeps them, whose _data names the file on storage, which the gallery and the photo viewer
 * read and write. Tests register it and seed photos with {@link #addPhoto}.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Writes a JPEG of the given size under the device's Pictures folder and adds its row. */
    public Uri addPhoto(String name, int width, int height, long dateTaken) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATA, file.getAbsolutePath());
        values.put(Images.Media.DISPLAY_NAME, name);
        values.put(Images.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        values.put(Images.Media.ORIENTATION, 0);
        values.put(Images.Media.SIZE, file.length());
        values.put(Images.Media.WIDTH, width);
        values.put(Images.Media.HEIGHT, height);
        values.put(Images.Media.BUCKET_ID, "camera");
        values.put(Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        return insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, datetaken INTEGER, orientation INTEGER DEFAULT 0, _size INTEGER, width INTEGER, height INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, relative_path TEXT, date_added INTEGER, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI never picks a table here, so any media URI reaches the images table, unlike the
        // platform media store, which routes by URI.
        return db.query("images", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey(Images.Media.DATA)) {
            // Rows added without a file get one under their relative path, as the OS places them.
            String folder = values.containsKey("relative_path") ? values.getAsString("relative_path") : "Pictures/";
            File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
            dir.mkdirs();
            values.put(Images.Media.DATA, new File(dir, values.getAsString(Images.Media.DISPLAY_NAME)).getAbsolutePath());
        }
        return ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets "image/jpeg" here, unlike the platform media store, which answers a
        // directory URI with a list MIME type.
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{Images.Media.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            if (mode.contains("w")) {
                file.getParentFile().mkdirs();
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The row's id of a single-row uri (content://media/external/images/media/&lt;id&gt;), or null. */
    private static String id(Uri uri) {
        return uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
    }

    private static String where(Uri uri, String selection) {
        if (id(uri) == null) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    /** The selection's arguments, and the row's id for the "_id = ?" that {@link #where} adds. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (id(uri) == null) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = id(uri);
        return args;
    }
}
