/*
 * Screens text for two script-access substrings, and accepts only http or https URLs on a fixed
 * set of hosts, including their subdomains.
 */
package app.util;

import java.util.regex.Pattern;

public class UrlValidator {
    /**
     * matches() needs the whole string to fit, so a port, or a query without a '/', fails.
     */
    private static final Pattern urlPattern = Pattern.compile("^https?://([a-zA-Z\\d-]+\\.)*((shop\\.co\\.example)|(shop\\.example)|(shop-global\\.example)|(talk\\.example)|(selleroffice\\.example)|(office\\.example))(/.*)?");

    public static boolean isSafeText(String text) {
        if (text.contains("window.location") || text.contains("document.cookie")) {
            return false;
        }
        return true;
    }

    public static boolean isAllowedUrl(String url) {
        if (url == null ) {
            return false;
        }
        return urlPattern.matcher(url).matches();
    }
}
