/*
 * Turns a URI string, typically an intent: URI, into an Intent and launches it from the held
 * Context, with a boolean result telling the caller whether the URL was handled here.
 * openIntentUrl parses and resolves the intent and uses isOwnPackage to refuse launching back into
 * this app. When no activity matches, it may show a not-installed toast for two specific packages.
 * When the launch throws ActivityNotFoundException, it opens a store listing for the package named
 * in the URI.
 */
package app.intent;

import app.res.ResourceIds;
import app.util.TextHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.List;

public class IntentLauncher {
    private Context context;

    public IntentLauncher(Context context) {
        this.context = context;
    }

    /**
     * Compares the resolved activity's process name, not its package name, with this app's package
     * name; the result is false if any of the pieces is null.
     */
    boolean isOwnPackage(ResolveInfo ri) {
        boolean result = false;
        if (ri != null && context != null && ri.activityInfo != null && context.getPackageName().equals(ri.activityInfo.processName)) {
            result = true;
        }
        return result;
    }

    public boolean openIntentUrl(String redirectURL) {
        Intent innerIntent = null;

        try {

            // Flags 0 parse the full intent: syntax; a malformed string throws URISyntaxException,
            // and the method then falls through to return false.
            innerIntent = Intent.parseUri(redirectURL, 0);
            // Adding BROWSABLE and clearing component and selector means only activities that
            // accept browsable links can resolve, not an explicit class named inside the URL.
            innerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            innerIntent.setComponent(null);
            innerIntent.setSelector(null);

            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(innerIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // A null or empty result list both give hasMatch false.
            boolean hasMatch = 0 < (list != null ? list.size() : 0);
            if (hasMatch) {
                // Only the first match is checked against this app's package.
                if (isOwnPackage(list.get(0))) {
                    return false; // own app can't open itself.
                }
                // NEW_TASK is needed because the held Context may not be an Activity.
                innerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(innerIntent);
                return true;
            } else {
                // With no match the method still returns true, so the URL counts as handled; an
                // intent: URL naming one of two packages first gets a not-installed toast.
                if (innerIntent != null) {
                    if (redirectURL.startsWith("intent:")) {
                        String packageName = innerIntent.getPackage();
                        if ("com.kakao.talk".equalsIgnoreCase(packageName)) {
                            Toast.makeText(context, TextHelper.getAppString(ResourceIds.tp_not_install_kakaotalk), Toast.LENGTH_LONG).show();
                            return true;
                        } else if ("jp.naver.line.android".equalsIgnoreCase(packageName)) {
                            Toast.makeText(context, TextHelper.getAppString(ResourceIds.tp_not_install_line), Toast.LENGTH_LONG).show();
                            return true;
                        }

                    }

                }

                return true;
            }
        } catch (URISyntaxException e) {
        } catch (ActivityNotFoundException e) {
            if (innerIntent != null) {
                if (redirectURL.startsWith("intent://")) {
                    String packageName = innerIntent.getPackage();

                    try {
                        // Tries the market: scheme first, then the store web page; if neither
                        // opens, only the toast below is shown.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException ane) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }

                    if ("com.kakao.talk".equalsIgnoreCase(packageName)) {
                        Toast.makeText(context, TextHelper.getAppString(ResourceIds.tp_not_install_kakaotalk), Toast.LENGTH_LONG).show();
                    } else if ("jp.naver.line.android".equalsIgnoreCase(packageName)) {
                        Toast.makeText(context, TextHelper.getAppString(ResourceIds.tp_not_install_line), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // Reached on a parse failure, a launch failure or a match in this app; false tells the
        // caller the URL was not opened here.
        return false;
    }
}
