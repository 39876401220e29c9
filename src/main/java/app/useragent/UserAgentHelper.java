/*
 * Builds a WebView user-agent string with the app's tag appended, and keeps it in a lazily created
 * singleton for reuse. initUserAgent reads the platform default string and passes it to
 * buildUserAgent. On API 17+ it reads it directly; on older releases it reads it on the UI thread
 * through a WebSettings instance. applyUserAgent writes the cached value into a WebView, and
 * builds it from that view's own settings if no value exists yet. getUserAgent returns null until
 * one of these paths has run.
 */
package app.useragent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvadex.seller.support.AppLogger;

import java.lang.reflect.Constructor;

/**
 * 웹뷰에서 사용하기 위한 기기별 user-agent 제공
 */
public class UserAgentHelper
{
    private static UserAgentHelper instance = null;
    public static final String TAG = "b";
	private String webViewUserAgent = null;
    /**
     * Once this is non-null, buildUserAgent returns it unchanged, so later calls never rebuild the
     * tag.
     */
    private String userAgent = null;

	private UserAgentHelper()
	{
	}

	@TargetApi(17)
	private String getDefaultWebViewUserAgent(Context context)
	{
		return WebSettings.getDefaultUserAgent(context);
	}

	public static UserAgentHelper getInstance()
	{
		if (instance == null)
            instance = new UserAgentHelper();

		return instance;
	}

    /**
     * Appends " appName (appId; version; store; dpi)" to the base string. For example, a base of
     * "Mozilla/5.0 (Linux)" with version 2.1.0 at 320 dpi gives "Mozilla/5.0 (Linux) CP_OFFICE
     * (04; 2.1.0; playstore; 320)". That result contains the app name and ends with ")", so
     * passing it back in returns it as is instead of tagging it twice. With a null context and an
     * untagged base, the result is null.
     */
    private String buildUserAgent(
        final Context context,
        final String webViewUserAgent,
        final String appName,
        final String appId,
        final String store)
    {
        // The cached result takes priority over every argument, including a different base string.
        if (userAgent != null)
            return userAgent;

        // 이미 앱 정보가 붙어 있는 user-agent는 그대로 사용한다
        String myUserAgent = null;

        if (webViewUserAgent.contains(appName) && webViewUserAgent.endsWith(")"))
            myUserAgent = webViewUserAgent;
        else if (context != null)
        {
            String appVersion;

            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.logError(TAG, "getUserAgentForApp, NameNotFoundException", e);
                // This fallback version is used when the package lookup fails, so the tag still
                // has all four fields.
                appVersion = "1.0.0";
            }

            int dpi = context.getResources().getDisplayMetrics().densityDpi;

            myUserAgent = String.format(
                    "%s %s (%s; %s; %s; %s)",
                    webViewUserAgent, appName, appId, appVersion, store, String.valueOf(dpi));
        }

        return myUserAgent;
    }

    public void initUserAgent(Activity activity)
    {
        final Context ctx = activity;

        if (Build.VERSION.SDK_INT >= 17)
        {
            // API 17+ : getDefaultUserAgent
            AppLogger.logInfo(TAG, "Generate User-Agent with new API above Android version 17.");
            webViewUserAgent = getDefaultWebViewUserAgent(activity);
            userAgent = buildUserAgent(activity, webViewUserAgent, "CP_OFFICE", "04", "playstore");
        }
        else
        {
            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise. In the posted case, userAgent can still be null when initUserAgent
            // returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    try {
                        // The hidden two-argument constructor is made accessible to obtain a
                        // settings object without creating a WebView.
                        Constructor<WebSettings> constructor =
                            WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);

                        constructor.setAccessible(true);

                        try {
                            final WebSettings settings = constructor.newInstance(ctx, null);
                            webViewUserAgent = settings.getUserAgentString();
                            AppLogger.logInfo(TAG, "Generate User-Agent using reflection.");
                        } finally {
                            constructor.setAccessible(false);
                        }
                    } catch (RuntimeException e) {
                        AppLogger.logError(TAG, "Generate User-Agent with WebView. RuntimeException occured.", e);
                        // The fallback creates a real WebView, which must happen on the UI thread
                        // this Runnable runs on.
                        webViewUserAgent = new WebView(ctx).getSettings().getUserAgentString();
                    } catch (Exception e) {
                        AppLogger.logError(TAG, "Generate User-Agent with WebView. Exception occured.", e);
                        webViewUserAgent = new WebView(ctx).getSettings().getUserAgentString();
                    } finally {
                        // This sits in finally, so the tagged string is built whichever way the
                        // base string was obtained.
                        userAgent = buildUserAgent(ctx, webViewUserAgent, "CP_OFFICE", "04", "playstore");
                    }
                }
            });
        }
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    /**
     * 웹뷰의 user-agent를 수정할 필요가 있는 경우 아래와 같이 사용한다.
     * <pre>
     *     ...
     *     UserAgentHelper.getInstance().applyUserAgent(mainWebView);
     * </pre>
     *
     * @param   webView WebView Object
     */
    public void applyUserAgent(WebView webView)
    {
        WebSettings webSettings = webView.getSettings();

        // 어떤 이유든 userAgent가 없는 경우는 Settings 것을 계속 사용하고 우리꺼만 붙인다
        if (userAgent == null)
        {
            webViewUserAgent = webSettings.getUserAgentString();
            userAgent = buildUserAgent(webView.getContext(), webViewUserAgent, "CP_OFFICE", "04", "playstore");
        }

        // Runs on every call, so each WebView passed in gets the same cached string.
        webSettings.setUserAgentString(userAgent);
    }
}
