package app.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    /**
     * A Throwable is logged with its stack trace; anything else by its string value.
     */
    public static void log(Object message) {
        if (message instanceof Throwable) {
            Log.d(TAG, "", (Throwable) message);
        } else {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
