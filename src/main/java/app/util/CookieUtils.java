package app.util;

import android.net.Uri;
import android.text.TextUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CookieUtils {
    /**
     * An http or https URL, up to the first character that cannot be part of one.
     */
    public static final Pattern linkPattern = Pattern.compile(
            "(?i)\\bhttps?://[-a-z0-9+&@#/%?=~_|!:,.;]*[-a-z0-9+&@#/%=~_|]");

    /**
     * A map page for the WebView: two %s take the longitude and the latitude, both plain numbers.
     * It is a plain stand-in for a map renderer: a pin and the position, with nothing fetched.
     */
    public static final String MAP_HTML_FORMAT = "<!DOCTYPE html>"
            + "<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
            + "<style>html,body{width:100%%;height:100%%;margin:0;background:#e8eef3;}"
            + "#pin{position:absolute;left:50%%;top:50%%;width:16px;height:16px;margin:-8px;border-radius:8px;background:#f43142;}"
            + "#pos{position:absolute;left:0;right:0;bottom:4px;text-align:center;font:12px sans-serif;color:#333;}</style>"
            + "</head><body><div id=\"pin\"></div><div id=\"pos\">%s, %s</div></body></html>";

    /**
     * Turns a Cookie header value such as "a=b; c=d" into a cookie store for the host (a port, if
     * any, is left out of the cookie domain).
     */
    public static CookieStore createCookieStore(String cookies, String host) {
        BasicCookieStore store = new BasicCookieStore();
        if (TextUtils.isEmpty(cookies)) {
            return store;
        }
        String domain = host;
        if (domain != null && domain.indexOf(':') >= 0) {
            domain = domain.substring(0, domain.indexOf(':'));
        }
        for (String pair : cookies.split(";")) {
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, index).trim(),
                    pair.substring(index + 1).trim());
            cookie.setDomain(domain);
            cookie.setPath("/");
            store.addCookie(cookie);
        }
        return store;
    }

    /**
     * URL-encodes as UTF-8; null gives "".
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Every http or https URL in the text, in order.
     */
    public static ArrayList<String> extractUrls(String text) {
        ArrayList<String> urls = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return urls;
        }
        Matcher matcher = linkPattern.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    /**
     * True when the whole text is an http or https URL.
     */
    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && linkPattern.matcher(text.trim()).matches();
    }

    /**
     * True when the URL names its scheme, as in "https://host/path".
     */
    public static boolean isAbsoluteUrl(String url) {
        return !TextUtils.isEmpty(url) && Uri.parse(url).isAbsolute();
    }

    /**
     * The host part of the URL, or "" when it has none.
     */
    public static String extractDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
