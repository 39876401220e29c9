/*
 * Static helpers for main-thread work, screen size, opening links and a foreground check. All
 * main-thread work shares one Handler bound to the main Looper. The immediate variant runs inline
 * when already on that thread, while both delayed variants always post. Screen size comes from the
 * system display metrics rather than from a Context.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AppUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread; otherwise the runnable is posted to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Always posts, even when called on the main thread, so the runnable never runs before this
     * method returns.
     */
    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        runOnMainThreadDelayed(runnable, delayMillis);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens the URL with ACTION_VIEW. When no app handles its scheme, nothing opens.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as a Service or the
            // application, needs FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when this app's process is the foreground process.
     */
    public static boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name counts. A separate process of this
            // app, named with a ':' suffix, does not match even when it is in the foreground.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
