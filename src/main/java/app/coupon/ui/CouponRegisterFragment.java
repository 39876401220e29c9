/*
 * Shows a fixed HTTPS page inside a WebView and sends links that use the mselleroffice scheme to
 * other apps instead of loading them. onCreateView inflates the layout, configures the WebView,
 * and loads the page. Before that call, the webView field is null, so loadCouponPage does nothing
 * until the view exists. Both shouldOverrideUrlLoading overloads pass each navigation to
 * handleCustomScheme, which decides whether the WebView should keep it.
 */
package app.coupon.ui;

import app.res.LayoutRes2;
import app.res.ViewIds;
import app.util.DebugLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

public class CouponRegisterFragment extends Fragment {
    /**
     * Assigned only in onCreateView and stays null until then, which is why loadCouponPage checks
     * it before use.
     */
    WebView webView;

    /**
     * Returns true only for the mselleroffice scheme, which tells the WebViewClient to cancel the
     * load. A null URI or any other scheme returns false, and the WebView navigates normally.
     */
    private boolean handleCustomScheme(Uri anUri) {
        if(anUri == null) return false;

        boolean isOverride = false;
        if("mselleroffice".equals(anUri.getScheme())) {
            isOverride = true;
            String url = anUri.toString();
            if (url.contains("pcViewer") && url.contains("open")) {
                url = url.replace("mselleroffice://pcViewer/open/", "");
            }
            DebugLog.log(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Marking the intent browsable and clearing the component and selector lets the system
            // resolve it only by the URI, not by an explicit target.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DebugLog.log(url);
            }
        }
        return isOverride;
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView target) {
        target.getSettings().setJavaScriptEnabled(true);
        target.getSettings().setDefaultTextEncodingName("EUC-KR");
        target.getSettings().setAllowFileAccess(false);
        target.getSettings().setAllowFileAccessFromFileURLs(false);
        target.getSettings().setAllowUniversalAccessFromFileURLs(false);
        target.getSettings().setGeolocationEnabled(true);
        target.getSettings().setLoadsImagesAutomatically(true);
        target.getSettings().setDatabaseEnabled(true);
        target.getSettings().setDomStorageEnabled(true);
        // Mixed content mode only exists from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            target.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Each tag is appended only when it is absent, so configuring the same WebView twice does
        // not duplicate it. For example, an agent that already contains cp_office gains only
        // ;talk+.
        String agent = target.getSettings().getUserAgentString();
        if (!agent.contains("cp_office")) {
            agent += ";cp_office";
        }
        if (!agent.contains("talk+")) {
            agent += ";talk+";
        }
        target.getSettings().setUserAgentString(agent);

        target.getSettings().setSupportMultipleWindows(false);
        target.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        target.getSettings().setLoadWithOverviewMode(true);
        target.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The String overload is the one called before API 21 and the WebResourceRequest overload
        // from API 21 onward. Both send the URL to handleCustomScheme first and fall back to the
        // default behaviour.
        target.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (handleCustomScheme(Uri.parse(url))) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (handleCustomScheme(request.getUrl())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        target.requestFocus();
    }

    public void loadCouponPage() {
        if (webView != null) {
            // Skips the load when the WebView already reports this exact URL, so calling it
            // repeatedly keeps the current page state.
            if (!"https://seller.example/#/coupon/coupon_reg".equals(webView.getUrl())) {
                webView.loadUrl("https://seller.example/#/coupon/coupon_reg");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes2.fragment_create_coupon, container, false);

        webView = rootView.findViewById(ViewIds.webview_coupon);

        // Configuration comes before the first load, so the client and user agent already apply to
        // the initial request.
        configureWebView(webView);

        webView.loadUrl("https://seller.example/#/coupon/coupon_reg");

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
