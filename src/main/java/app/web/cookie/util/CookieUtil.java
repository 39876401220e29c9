package app.web.cookie.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * Reads the WebView's cookies, which CookieManager gives as one "a=b; c=d" string per domain.
 */
public class CookieUtil {
    /**
     * Name of the cookie that holds the login token.
     */
    private static final String AUTH_COOKIE = "TMALL_AUTH";

    public static class CookieInfo {
        public String value;

        CookieInfo(String value) {
            this.value = value;
        }
    }

    /**
     * The login cookie of the domain, or null when it is not set.
     */
    public static CookieInfo getCookieInfo(String domain) {
        return findCookie(domain, AUTH_COOKIE);
    }

    /**
     * The named cookie of the domain, or null when it is not set.
     */
    public static CookieInfo findCookie(String domain, String name) {
        String cookies = CookieManager.getInstance().getCookie(domain);
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        for (String pair : cookies.split(";")) {
            int index = pair.indexOf('=');
            if (index > 0 && pair.substring(0, index).trim().equals(name)) {
                return new CookieInfo(pair.substring(index + 1).trim());
            }
        }
        return null;
    }
}
