package com.skplanet.ec2sdk.activity;

import app.res.ChatConfig;
import app.res.ColorResources;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.util.AppUtil;
import app.util.DimenUtils;
import app.util.TextHelper;
import app.util.UrlValidator;
import app.util.ViewUtils;
import app.ui.dialog.MessageDialog2;
import app.chat.room2.EventBus;
import app.chat.room2.RoomManager;
import app.intent.IntentLauncher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.view.SwipeBackLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkPlusWebViewActivity extends Activity implements View.OnClickListener {
    /**
     * Default string values
     */
    private static final String STR_ZERO_PERCENT = "0%";
    /**
     * Appended to the user agent only in seller rooms; configureWebView checks contains first, so
     * the token is never added twice.
     */
    private static final String STR_INDEX_CP_OFFICE = "cp_office";
    private static final String STR_PERCENT = "%";
    /**
     * Fallback for the margin extra, four percentages separated by semicolons; all zero makes the
     * window fill the screen in both directions.
     */
    private static final String DEFAULT_MARGIN = "0%;0%;0%;0%";

    /**
     * App specific values
     */
    private static final String APP_TALKPLUS_URL_MAIN = "api.shop.example";
    /**
     * When ChatConfig.enabled is set, parseIntent replaces every occurrence of the main host in
     * the start URL with this host.
     */
    private static final String APP_TALKPLUS_URL_MAIN_STG = "stg-api.chat.example";
    private static final String STR_TALKPLUS_UA = "talk+";
    private static final String APP_EXPECTED_SCHEME = "app";
    private static final String APP_EXPECTED_HOST = "popupBrowser";
    private static final String APP_EXPECTED_CLOSE_PATH_PREFIX = "/close/";
    private static final String APP_EXPECTED_OPEN_PATH_PREFIX = "/open/";

    /**
     * Popup URLs
     */
    private static final String POPUP_URL_1 = "http://m.shop.example/MW/Product/productBnfInfoPop";
    /**
     * isPopupUrl matches these as prefixes, so query strings after the path still count; the http
     * and https forms of each of the three paths are listed separately.
     */
    private static final String POPUP_URL_2 = "https://m.shop.example/MW/Product/productBnfInfoPop";
    private static final String POPUP_URL_3 = "http://m.shop.example/MW/Product/productVisitAddrPopup";
    private static final String POPUP_URL_4 = "https://m.shop.example/MW/Product/productVisitAddrPopup";
    private static final String POPUP_URL_5 = "http://m.shop.example/MW/Product/Detail/productQaViewV2";
    private static final String POPUP_URL_6 = "https://m.shop.example/MW/Product/Detail/productQaViewV2";

    /**
     * Other views etc
     */
    protected WebView mainWebView;
    /**
     * Overlay shown above mainWebView for popup URLs; it starts GONE and onBackPressed walks its
     * history first while it is visible.
     */
    protected WebView popupWebView;
    /**
     * Frame animation centred over both views; PageClient shows it when any page starts and the
     * chrome client hides it once progress passes 90.
     */
    private ImageView loadingImage;
    private RelativeLayout headerLayout;
    private TextView titleView;
    /**
     * Empty when the extra is absent; a non-empty title is what makes initLayout build the header
     * and the swipe-back layout.
     */
    private String title = "";
    /**
     * True only when the title extra is exactly one space: the header is still built, but
     * onReceivedTitle replaces its text with each page's own title.
     */
    private boolean blankTitle;
    private String url;
    private String margin;
    private String transparent;
    private String roomId;
    private PageClient pageClient;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Parsed from the callback extra; stays null when the extra is empty or not a JSON array, and
     * sendCloseResult then sets no result.
     */
    private JSONArray callbackArray;
    private LinearLayout rootLayout;
    /**
     * Order JSON written by JsBridge.Result under the CMD string and read back by handlePurchase
     * using the tag that handleAction passes as that same CMD; a later order message overwrites
     * the earlier one.
     */
    Map<String, String> orderMap = new LinkedHashMap<>();

    /**
     * Only called together with addHeader, so swipeBackLayout is non-null exactly when a header
     * exists; the swipe gesture stays disabled and the layout is used only for smoothSlideOut when
     * closing.
     */
    private void setupSwipeBack() {
        swipeBackLayout = (SwipeBackLayout) View.inflate(getApplicationContext(), LayoutRes2.partial_swipeback_layout, null);
        swipeBackLayout.setEdgeTrackingEnabled(1);

        swipeBackLayout.setEnableGesture(false);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Portrait is requested only below Android O, and any exception from the call is
            // printed and ignored so creation continues.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before setContentView, which initLayout calls later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        pageClient = new PageClient();

        // parseIntent fills title, margin, transparent and url first: initLayout needs title,
        // applyWindowSize needs margin, transparent and the built views, and configureWebView
        // loads url.
        parseIntent();
        initLayout();
        applyWindowSize();

        // Both views share pageClient and get their own JsBridge; only the view with the main id
        // loads the start URL.
        configureWebView(mainWebView);
        configureWebView(popupWebView);
    }

    /**
     * Passes isSafeOnly false, so through this path only URLs accepted by UrlValidator load and
     * javascript: text is never evaluated.
     */
    private void loadUrl(WebView webView, String urlOrScript) {
        loadUrlOrScript(webView, urlOrScript, false);
    }

    /**
     * URLs that UrlValidator accepts load directly; javascript: text is evaluated only when
     * isSafeOnly is true and UrlValidator.isSafeText accepts it, and any other input is ignored;
     * exceptions are swallowed.
     */
    private void loadUrlOrScript(WebView webView, String urlOrScript, boolean isSafeOnly) {
        try {
            if (UrlValidator.isAllowedUrl(urlOrScript)) {
                webView.loadUrl(urlOrScript);
            } else if (urlOrScript.startsWith("javascript:") && isSafeOnly && UrlValidator.isSafeText(urlOrScript)) {
                webView.evaluateJavascript(urlOrScript, value -> {
                    // Do nothing
                });
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // File access is turned off entirely, while JavaScript, DOM storage, databases and
        // geolocation stay on for the loaded pages.
        webView.getSettings().setDefaultTextEncodingName("EUC-KR");
        // Disable file access
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Builds the user agent by appending ;cp_office for seller rooms and then ;talk+, each
        // only if not already present, e.g. "Mozilla/5.0 ..." becomes "Mozilla/5.0 ...;talk+".
        String strUserAgentString = webView.getSettings().getUserAgentString();
        if (ChatConfig.isSellerRoom()) {
            if (!strUserAgentString.contains(STR_INDEX_CP_OFFICE)) {
                strUserAgentString += ";" + STR_INDEX_CP_OFFICE;
            }
        }
        if (!strUserAgentString.contains(STR_TALKPLUS_UA)) {
            strUserAgentString += ";" + STR_TALKPLUS_UA;
        }

        webView.getSettings().setUserAgentString(strUserAgentString);

        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Pages are always fetched from the network, and text zoom is fixed at 100 so the system
        // font size setting does not scale page text.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= 14) {
            webView.getSettings().setTextZoom(100);
        }

        // Exposes JsBridge to page script as window.TalkplusBridge on each view it is called for.
        webView.addJavascriptInterface(new JsBridge(TalkPlusWebViewActivity.this), "TalkplusBridge");
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the platform alert with an app dialog; returning true tells WebView the
                // alert is being handled here, and the page waits until result.confirm() runs from
                // the button.
                final MessageDialog2 dialog = new MessageDialog2(view.getContext());
                dialog.setTitleText(TextHelper.getAppString(ResourceIds.tp_alarm));
                dialog.setMessageText(message);
                dialog.setPositiveButtonTextRes(ResourceIds.tp_ok);
                dialog.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        dialog.dismiss();
                    }
                });

                // The dialog is shown only while the hosting activity is not finishing.
                if (view.getContext() instanceof Activity) {
                    if (!((Activity) view.getContext()).isFinishing()) {
                        dialog.show();
                    }
                }

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                final MessageDialog2 dialog = new MessageDialog2(view.getContext());

                dialog.setTitleText(TextHelper.getAppString(ResourceIds.tp_alarm));
                dialog.setMessageText(message);
                dialog.setPositiveButtonTextRes(ResourceIds.tp_ok);
                dialog.setNegativeButtonTextRes(ResourceIds.tp_cancel);
                dialog.setButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == ViewIds.button_positive) {
                            result.confirm();
                        } else if (id == ViewIds.button_negative) {
                            result.cancel();
                        }

                        dialog.dismiss();
                    }
                });

                if (view.getContext() instanceof Activity) {
                    if (!((Activity) view.getContext()).isFinishing()) {
                        dialog.show();
                    }
                }

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Above 90 percent the spinner is hidden before the load fully finishes.
                if (progress > 90) {
                    loadingImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String titleOnReceive) {
                super.onReceivedTitle(view, titleOnReceive);
                if (blankTitle) {
                    if (titleView != null) {
                        titleView.setText(titleOnReceive);
                    }
                }
            }
        });

        webView.requestFocus();

        // The popup view is configured but left empty until handleUri loads a popup URL into it.
        if (webView.getId() == ViewIds.main) {
            loadUrl(webView, url);
        }
    }

    private void applyWindowSize() {
        // Margin order is left;top;right;bottom: indexes 0 and 2 shrink the width and 1 and 3
        // shrink the height. An absent extra splits into one element and falls back to
        // DEFAULT_MARGIN.
        String[] arrMargin = margin.split(";");

        if (arrMargin.length != 4) {
            arrMargin = DEFAULT_MARGIN.split(";");
        }

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        // Example: margin 10%;5%;10%;5% on a 1080x1920 display gives width 1080 - (108 + 108) =
        // 864 and height 1920 - (96 + 96) = 1728; with both sides 0% that axis uses MATCH_PARENT.
        lpWindow.width = (arrMargin[2].equals(STR_ZERO_PERCENT) && arrMargin[0].equals(STR_ZERO_PERCENT)) ? WebView.LayoutParams.MATCH_PARENT : getScreenWidth() - (int) (parsePercent(arrMargin[2], getScreenWidth()) + parsePercent(arrMargin[0], getScreenWidth()));
        lpWindow.height = (arrMargin[3].equals(STR_ZERO_PERCENT) && arrMargin[1].equals(STR_ZERO_PERCENT)) ? WebView.LayoutParams.MATCH_PARENT : getScreenHeight() - (int) (parsePercent(arrMargin[3], getScreenHeight()) + parsePercent(arrMargin[1], getScreenHeight()));

        getWindow().setAttributes(lpWindow);

        // Only the exact string true makes the root and main web view see-through; an absent extra
        // is an empty string and keeps the defaults.
        if (transparent.equals("true")) {
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            mainWebView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private static int getScreenHeight() {
        // Uses system display metrics, i.e. the full display, not this activity's window.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns an empty string instead of null when there are no extras or the key is missing, so
     * callers can call string methods on the result directly.
     */
    private String getIntentExtra(String key) {
        Bundle intentExtras = getIntent().getExtras();
        String stringValue = "";

        if (intentExtras != null) {
            String textValue = intentExtras.getString(key);
            if (textValue != null) {
                stringValue = textValue;
            }
        }

        return stringValue;
    }

    private void parseIntent() {
        url = getIntentExtra("url");
        if (ChatConfig.enabled) {
            url = url.replace(APP_TALKPLUS_URL_MAIN, APP_TALKPLUS_URL_MAIN_STG);
        }

        title = getIntentExtra("title");
        if (" ".equals(title)) {
            blankTitle = true;
        }

        margin = getIntentExtra("margin");
        transparent = getIntentExtra("transparent");
        roomId = getIntentExtra("roomId");

        String callbackString = getIntentExtra("callback");
        try {
            if (!TextUtils.isEmpty(callbackString)) {
                // Malformed JSON leaves callbackArray null instead of stopping creation.
                callbackArray = new JSONArray(callbackString);
            }
        } catch (JSONException e) {
            callbackArray = null;
            e.printStackTrace();
        }
    }

    private boolean isPopupUrl(String url) {
        return url.startsWith(POPUP_URL_1) || url.startsWith(POPUP_URL_2) || url.startsWith(POPUP_URL_3) || url.startsWith(POPUP_URL_4) || url.startsWith(POPUP_URL_5) || url.startsWith(POPUP_URL_6);
    }

    /**
     * True only for non-null URIs that UrlValidator allows and that are not popup URLs; PageClient
     * lets WebView load those itself and sends everything else to handleUri.
     */
    private boolean shouldOpenExternally(Uri uri) {
        if (uri != null && UrlValidator.isAllowedUrl(uri.toString())) {
            return !isPopupUrl(uri.toString());
        }

        return false;
    }

    private void handleCommand(String command) {
        JSONObject actionCommand;
        try {
            actionCommand = new JSONObject(command);

            if (actionCommand.has("pType")) {
                String actionType = actionCommand.getString("pType");
                String action = "";

                if (actionCommand.has("pAction")) {
                    action = actionCommand.getString("pAction");
                }

                if ("url".equals(actionType)) {
                    if (UrlValidator.isAllowedUrl(action)) {
                        mainWebView.loadUrl(action);
                    }
                } else if ("script".equals(actionType)) {
                    mainWebView.reload();
                }
            } else {
                String action = "";
                if (actionCommand.has("url")) {
                    action = actionCommand.getString("url");
                    if (action.contains("sns=facebook")) {
                        String intentUrl = toBrowsableIntentUrl(action);
                        if (intentUrl != null) {
                            new IntentLauncher(getApplicationContext()).openIntentUrl(intentUrl);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stacks the main view, the popup view and the centred loading image in one FrameLayout, so
     * the popup covers the main page while visible and the spinner sits above both.
     */
    private void addWebViews(ViewGroup container) {
        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mainWebView = new WebView(this);
        mainWebView.setId(ViewIds.main);

        loadingImage = new ImageView(getApplicationContext());
        loadingImage.setBackgroundResource(DrawableRes2.webview_loading);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        AnimationDrawable frameAnimation =
                (AnimationDrawable) loadingImage.getBackground();
        // The animation is started once here and only its visibility is toggled afterwards.
        frameAnimation.start();
        loadingImage.setVisibility(View.GONE);

        popupWebView = new WebView(this);
        popupWebView.setId(ViewIds.popup_up);

        frameLayout.addView(mainWebView, layoutParams);
        frameLayout.addView(popupWebView, layoutParams);
        frameLayout.addView(loadingImage, lp);

        container.addView(frameLayout);

        popupWebView.setVisibility(View.GONE);
    }

    private void addHeader(ViewGroup container) {
        headerLayout = new RelativeLayout(this);
        // Header row 41dp high; the title fills it with a right margin so the close button aligned
        // to the right edge does not overlap the text.
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ViewUtils.dpToPx(getApplicationContext(), 41));
        headerLayout.setLayoutParams(headerLayoutParams);

        titleView = new TextView(getApplicationContext());
        titleView.setBackgroundResource(DrawableRes2.tp_pc_view_header_bg_left);
        titleView.setTextColor(ViewUtils.getColorCompat(getApplicationContext(), ColorResources.tp_title));
        titleView.setTextSize(16.0f);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams tvHeaderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ViewUtils.dpToPx(getApplicationContext(), 41));
        tvHeaderLayoutParams.rightMargin = DimenUtils.toPixelSize(35);
        titleView.setLayoutParams(tvHeaderLayoutParams);

        ImageButton ibHeaderClose = new ImageButton(getApplicationContext());
        RelativeLayout.LayoutParams ibHeaderCloseLayoutParams = new RelativeLayout.LayoutParams((int) ViewUtils.dpToPx(getApplicationContext(), 41), (int) ViewUtils.dpToPx(getApplicationContext(), 41));
        ibHeaderCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ibHeaderClose.setLayoutParams(ibHeaderCloseLayoutParams);
        ibHeaderClose.setBackgroundResource(DrawableRes2.tp_pc_view_header_right_close_btn_bg);
        ibHeaderClose.setImageResource(DrawableRes2.bt_close);

        // The activity's onClick treats any ImageButton as this close button, and this is the only
        // view registered with it.
        ibHeaderClose.setOnClickListener(this);

        headerLayout.addView(titleView);
        headerLayout.addView(ibHeaderClose);

        // Semi-transparent black behind the header and content, shown wherever the pages do not
        // cover it.
        container.setBackgroundColor(0xcc000000);
        container.addView(headerLayout);
    }

    /**
     * Values of the CMD field in bridge JSON; matching is exact and case-sensitive.
     */
    enum BridgeCommand {
        close_popup("ClosePopup"),
        payment("Payment"),
        order("Order"),
        cart("Cart"),
        none("");

        String value;

        BridgeCommand(String value) {
            this.value = value;
        }

        /**
         * Returns none for null, empty or unknown strings, e.g. ClosePopup gives close_popup but
         * closepopup gives none.
         */
        public static BridgeCommand fromValue(String strValue) {
            BridgeCommand result = none;

            if (TextUtils.isEmpty(strValue)) {
                return result;
            }

            for (BridgeCommand c : values()) {
                if (strValue.equals(c.value)) {
                    result = c;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Values of an ACTION entry's type field; the string switch maps to switch_action.
     */
    enum WindowAction {
        close("close"),
        maximize("maximize"),
        minimize("minimize"),
        switch_action("switch"),
        none("");

        String value;

        WindowAction(String value) {
            this.value = value;
        }

        /**
         * Same lookup as BridgeCommand.fromValue: exact match, none for null, empty or unknown
         * input.
         */
        public static WindowAction fromValue(String strValue) {
            WindowAction result = none;

            if (TextUtils.isEmpty(strValue)) {
                return result;
            }

            for (WindowAction w : values()) {
                if (strValue.equals(w.value)) {
                    result = w;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Shared by both web views, so a page starting in the popup also shows the loading image.
     */
    public class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingImage.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning super (false by default) lets WebView load allowed non-popup URLs in the
            // same view; every other URL is routed to handleUri and the default load is cancelled
            // by returning true.
            if (shouldOpenExternally(Uri.parse(url))) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                handleUri(view, Uri.parse(url));
            }

            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (shouldOpenExternally(request.getUrl())) {
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                handleUri(view, request.getUrl());
            }

            return true;
        }
    }

    /**
     * Defaults to type C and action purchase when the keys are missing, and asks RoomManager to
     * exit roomId. On success, the order JSON stored under tag is fired as event 222 on the main
     * thread; failure and a missing entry do nothing.
     */
    private void handlePurchase(final JSONObject arg) {
        try {
            String actionType = "C";
            if (arg.has("type")) {
                actionType = arg.getString("type");
            }

            String action = "purchase";
            if (arg.has("action")) {
                action = arg.getString("action");
            }

            final String tag = arg.has("tag") ? arg.getString("tag") : "";
            RoomManager.getInstance(getApplicationContext()).requestExit(actionType, roomId, action, new RoomManager.LeaveCallback() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                    final String message = orderMap.get(tag);
                    if (!TextUtils.isEmpty(message)) {
                        AppUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getInstance().fire(222, message);
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Its methods are called from page script on a WebView background thread, which is why
     * handleAction posts view changes with AppUtil.runOnMainThread.
     */
    public class JsBridge {
        JsBridge(Context context) {
        }

        @JavascriptInterface
        public void Native(String jsonString) {
            // Same handling as Result, offered under a second JavaScript name.
            Result(jsonString);
        }

        @JavascriptInterface
        public void Result(String jsonString) {
            try {
                // 클라이언트에서 받은 데이터
                JSONObject arg;
                JSONArray action;


                try {
                    // The payload arrives URL-encoded, e.g. %7B%22CMD%22%3A%22Order%22%7D decodes
                    // to {"CMD":"Order"}; if UTF-8 is unsupported, the deprecated platform-default
                    // decode is used.
                    jsonString = URLDecoder.decode(jsonString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    jsonString = URLDecoder.decode(jsonString);
                }

                arg = new JSONObject(jsonString);
                String command = "";

                if (arg.has("CMD")) {
                    command = arg.getString("CMD");
                }

                // The CMD switch runs before the ACTION loop, so an order message's JSON is
                // already in orderMap when a switch action in the same message reads it back.
                BridgeCommand bridgeCommand = BridgeCommand.fromValue(command);
                switch (bridgeCommand) {
                    case close_popup:
                        String data = arg.has("DATA") ? arg.getString("DATA") : "";
                        if (!TextUtils.isEmpty(data)) {
                            // Data of two characters or fewer, such as {}, sets no result.
                            // Otherwise the result is 301 with
                            // {"postback":{"command":"closepopup","data":DATA}}.
                            if (data.length() > 2) {
                                JSONObject postback = new JSONObject();
                                postback.put("command", command.toLowerCase());
                                postback.put("data", data);

                                JSONObject resultJson = new JSONObject();
                                resultJson.put("postback", postback);

                                Intent postbackData = new Intent();
                                postbackData.putExtra("result", resultJson.toString());

                                setResult(301, postbackData);
                            }
                        }

                        break;
                    case payment:
                        // Result 300 always carries command and data, with data empty when DATA is
                        // missing; code is added only when CODE is non-empty.
                        String paymentDATA = arg.has("DATA") ? arg.getString("DATA") : "";
                        String paymentCODE = arg.has("CODE") ? arg.getString("CODE") : "";

                        JSONObject paymentResultJson = new JSONObject();
                        paymentResultJson.put("command", command.toLowerCase());
                        paymentResultJson.put("data", paymentDATA);
                        if (!TextUtils.isEmpty(paymentCODE)) {
                            paymentResultJson.put("code", paymentCODE);
                        }

                        Intent paymentResultData = new Intent();
                        paymentResultData.putExtra("result", paymentResultJson.toString());
                        setResult(300, paymentResultData);
                        break;
                    case order:
                        String DATA = arg.has("DATA") ? arg.getString("DATA") : "";
                        String CODE = arg.has("CODE") ? arg.getString("CODE") : "";

                        JSONObject orderJson = new JSONObject();
                        orderJson.put("command", command.toLowerCase());
                        orderJson.put("data", DATA);
                        if (!TextUtils.isEmpty(CODE)) {
                            orderJson.put("code", CODE);
                        }

                        // Keyed by the raw CMD (Order), which handleAction passes as the tag for
                        // switch actions.
                        orderMap.put(command, orderJson.toString());
                        break;
                    case cart:
                        if (arg.has("DATA")) {
                            arg.getString("DATA");
                        }
                        if (arg.has("CODE")) {
                            arg.getString("CODE");
                        }
                        break;
                    default:
                        break;
                }

                // Each ACTION entry is handled in order with the same CMD string; a missing ACTION
                // means none run, and a non-object entry throws and stops the remaining entries.
                if (arg.has("ACTION")) {
                    action = arg.getJSONArray("ACTION");
                } else {
                    action = new JSONArray();
                }

                // ACTION을 해석한다.
                for (int j = 0; j < action.length(); j++) {
                    final JSONObject act = action.getJSONObject(j);
                    handleAction(act, command);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void closePopup() {
            // Page script can finish the activity directly without setting a result.
            finish();
        }
    }

    /**
     * close finishes the activity. switch copies the value object (empty if missing), adds tag =
     * cmd and passes it to handlePurchase. minimize shows the header and maximize hides it, on the
     * main thread. Any other type is ignored.
     */
    private void handleAction(JSONObject act, String cmd) throws JSONException {
        String type = act.has("type") ? act.getString("type") : "";
        switch (WindowAction.fromValue(type)) {
            case close:
                finish();
                break;
            case switch_action:
                JSONObject value;

                if (act.has("value")) {
                    value = act.getJSONObject("value");
                } else {
                    value = new JSONObject();
                }

                value.put("tag", cmd);

                handlePurchase(value);
                break;
            case minimize:
                // headerLayout and swipeBackLayout are created together in initLayout, so checking
                // the header also guards the swipe-back call.
                if (headerLayout != null) {
                    AppUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            headerLayout.setVisibility(View.VISIBLE);
                            swipeBackLayout.setEnableGesture(false);
                        }
                    });
                }
                break;
            case maximize:
                if (headerLayout != null) {
                    AppUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            headerLayout.setVisibility(View.GONE);
                            swipeBackLayout.setEnableGesture(false);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void handleUri(WebView webView, Uri uri) {
        // isLoadableUri also launches intent: URLs as a side effect and returns false for them,
        // which then reach handlePopupUri without effect there.
        if (isLoadableUri(uri)) {
            if (isPopupUrl(uri.toString())) {
                popupWebView.loadUrl(uri.toString());
                popupWebView.setVisibility(View.VISIBLE);
            } else {
                String expectedUrl = uri.toString();
                // If the start URL contains the requested URL, the full start URL is loaded
                // instead, e.g. a request for a prefix of it reloads the original with its query.
                webView.loadUrl(url.contains(expectedUrl) ? url : expectedUrl);
            }
        } else {
            handlePopupUri(webView, uri);
        }
    }

    private void handlePopupUri(WebView webView, Uri uri) {
        int viewId = webView.getId();
        String command = "";
        String request = "";

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        if (scheme.equals(APP_EXPECTED_SCHEME) && host.equals(APP_EXPECTED_HOST)) {
            if (path.startsWith(APP_EXPECTED_CLOSE_PATH_PREFIX)) {
                request = "close";
                // replace removes every occurrence of the prefix, not only the leading one.
                command = path.replace(APP_EXPECTED_CLOSE_PATH_PREFIX, "");
            } else if (path.startsWith(APP_EXPECTED_OPEN_PATH_PREFIX)) {
                request = "open";
                command = path.replace(APP_EXPECTED_OPEN_PATH_PREFIX, "");
            }
        }

        if (viewId == ViewIds.main) {
            if (scheme.equals(APP_EXPECTED_SCHEME) && host.equals(APP_EXPECTED_HOST)) {
                if (request.equals("close")) {
                    webView.goBack();
                }
            }
        } else if (viewId == ViewIds.popup_up) {
            if (scheme.equals(APP_EXPECTED_SCHEME) && host.equals(APP_EXPECTED_HOST)) {
                if (request.equals("close")) {
                    webView.loadUrl("");
                    webView.clearHistory();
                    webView.setVisibility(View.GONE);
                }
            }
        }

        if (!TextUtils.isEmpty(command)) {
            handleCommand(command);
        }
    }

    /**
     * Returns the percentage of length truncated to a whole number, e.g. 12.5% of 1080 is 135 and
     * 10.7% of 1080 is 115 (from 115.56); text without a trailing % yields 0, and a non-numeric
     * prefix makes Float.parseFloat throw NumberFormatException, which is not caught here.
     */
    public static float parsePercent(String percent, int length) {
        float f = 0;
        if (percent.endsWith(STR_PERCENT)) {
            f = (int) (Float.parseFloat(percent.substring(0, percent.length() - 1)) / 100 * length);
        }
        return f;
    }

    @Override
    public void onClick(View v) {
        // Sets the close result before sliding out.
        if (v instanceof ImageButton) {
            sendCloseResult();
            swipeBackLayout.smoothSlideOut();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through popup history, hiding the popup when it has none, then through
        // the main history, and only then closes the activity.
        if (popupWebView.getVisibility() == View.VISIBLE) {
            if (!popupWebView.canGoBack()) {
                popupWebView.setVisibility(View.GONE);
            } else {
                popupWebView.goBack();
            }
        } else {
            if (mainWebView != null) {
                if (mainWebView.canGoBack()) {
                    mainWebView.goBack();
                } else {
                    // Without a header there is no swipe-back layout, so the default back handling
                    // finishes without sendCloseResult.
                    if (swipeBackLayout != null) {
                        sendCloseResult();
                        swipeBackLayout.smoothSlideOut();
                    } else {
                        super.onBackPressed();
                    }
                }
            } else {
                if (swipeBackLayout != null) {
                    sendCloseResult();
                    swipeBackLayout.smoothSlideOut();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Only the first callback entry is read; with event user_close and a value containing
     * postback, that value object is returned with result code 301, e.g.
     * [{"event":"user_close","value":{"postback":{}}}].
     */
    private void sendCloseResult() {
        if (callbackArray != null && callbackArray.length() > 0) {
            try {

                JSONObject callback = callbackArray.getJSONObject(0);

                String event = callback.has("event") ? callback.getString("event") : "";
                if (event.equals("user_close")) {
                    JSONObject value;
                    if (callback.has("value")) {
                        value = callback.getJSONObject("value");
                    } else {
                        value = new JSONObject();
                    }

                    if (value.has("postback")) {
                        Intent intent = new Intent();
                        intent.putExtra("result", value.toString());
                        setResult(301, intent);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Only the main view is paused and resumed with the activity.
            mainWebView.onPause();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mainWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears main-view history, form data and in-memory cache before destroying both views;
        // the fields are nulled afterwards.
        mainWebView.clearHistory();
        mainWebView.clearCache(false);
        mainWebView.clearFormData();
        mainWebView.destroy();
        popupWebView.destroy();
        mainWebView = null;
        popupWebView = null;
    }

    public void initLayout() {
        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(linearLayoutParams);

        // A header and swipe-back layout exist only for a non-empty title; addHeader must run
        // first so the header sits above the web views in the vertical layout.
        if (!TextUtils.isEmpty(title)) {
            addHeader(rootLayout);
            setupSwipeBack();
        }

        addWebViews(rootLayout);

        setContentView(rootLayout);
    }

    /**
     * True only for URLs that UrlValidator allows. For the intent scheme, the URL is relaunched as
     * a browsable intent and false is returned; null and every other scheme also give false.
     */
    public boolean isLoadableUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        if (UrlValidator.isAllowedUrl(uri.toString())) {
            return true;
        } else if (uri.getScheme().equals("intent")) {
            String intentUrl = toBrowsableIntentUrl(uri.toString());
            if (intentUrl != null) {
                new IntentLauncher(getApplicationContext()).openIntentUrl(intentUrl);
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns non-intent URLs unchanged. Intent URLs are rebuilt with the BROWSABLE category and
     * with the explicit component and selector removed, so only browsable activities can receive
     * them; unparsable ones return null and are not launched.
     */
    private String toBrowsableIntentUrl(String intentUrl) {
        if (!intentUrl.startsWith("intent:")) {
            return intentUrl;
        }
        try {
            Intent intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
