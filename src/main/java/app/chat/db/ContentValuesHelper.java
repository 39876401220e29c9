/*
 * Static helpers that add one entry to a ContentValues only when there is a value, so a missing
 * value leaves the key absent rather than storing null. The three typed variants skip only null;
 * putStringIfNotEmpty also skips an empty string.
 */
package app.chat.db;

import android.content.ContentValues;
import android.text.TextUtils;

class ContentValuesHelper {

    static void putStringIfNotNull(ContentValues values, String format, String value) {
        if (value == null) {
            return;
        }
        values.put(format, value);
    }

    static void putLongIfNotNull(ContentValues values, String format, Long value) {
        if (value == null) {
            return;
        }
        values.put(format, value);
    }

    static void putIntegerIfNotNull(ContentValues values, String format, Integer value) {
        if (value == null) {
            return;
        }
        values.put(format, value);
    }

    static void putStringIfNotEmpty(ContentValues values, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        values.put(key, value);
    }

}
