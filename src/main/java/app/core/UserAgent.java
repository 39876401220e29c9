/*
 * Builds the user-agent text sent with network requests from the device type, OS release, current
 * locale and app name, then caches it in a static field. getUserAgent builds a UserAgent whose
 * toString reads the telephony service and the resource configuration. After the first non-empty
 * result, both overloads return the cached text, so later locale or device changes are not
 * reflected.
 */
package app.core;

import app.res.ChatConfig;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class UserAgent {
    /**
     * Shared by both getUserAgent overloads, so the first call decides which context the text was
     * built from.
     */
    private static String cachedUserAgent;
    private static final String platformTag;
    private String deviceType = "androidphone";
    private Context context;

    static {
        // Computed once when the class loads, so the app name must already be available from
        // ChatConfig.
        platformTag = "android_" + ChatConfig.getAppName();
    }

    UserAgent(Context context) {
        // Keeps the application context rather than the one passed in, so a cached object never
        // holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    // Devices without a phone radio are reported as tablets.
    private String getDeviceType() {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = manager.getPhoneType();
        if (type == TelephonyManager.PHONE_TYPE_NONE) {
            deviceType = "androidpad";
        }
        return deviceType;
    }

    @Override
    public String toString( ) {
        // Example: a phone on release 13 with locale en-US gives "TalkPlus/1.0
        // (androidphone,android/13,en-US)", followed by the platform tag and the fixed build
        // token.
        return String.format("%1$s (%2$s,android/%3$s,%4$s-%5$s) %6$s/%7$s",
                "TalkPlus/1.0", getDeviceType(), Build.VERSION.RELEASE,
                getLocale().getLanguage(), getLocale().getCountry(),
                platformTag, "2.00.00.39");
    }

    private Locale getLocale() {
        Locale locale;
        int apiLevel = Build.VERSION.SDK_INT;
        // LocaleList only exists from API level 24 on; its first entry is the user's top-preferred
        // locale.
        if (apiLevel >= 24) {
            LocaleList list = context.getResources().getConfiguration().getLocales();
            locale = list.get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public static String getUserAgent() {
        // The empty check means the text is built on the first call and rebuilt only if a previous
        // build produced nothing.
        if (TextUtils.isEmpty(cachedUserAgent)) {
            UserAgent userAgent = new UserAgent(ChatConfig.getContext());
            cachedUserAgent = userAgent.toString();
        }
        return cachedUserAgent;
    }

    /**
     * Same as the overload above, but uses the caller's context instead of the one stored in
     * ChatConfig.
     */
    public static String getUserAgent(Context context) {
        if (TextUtils.isEmpty(cachedUserAgent)) {
            UserAgent userAgent = new UserAgent(context);
            cachedUserAgent = userAgent.toString();
        }
        return cachedUserAgent;
    }

}
