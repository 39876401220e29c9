package com.renvadex.seller.v2.activity;

import app.util.UrlValidator;
import app.useragent.UserAgentHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.UrlSchemeHandler;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.v2.custom.CustomWebView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.net.URLDecoder;

public class ViewPCVersionActivity extends BasePermissionActivity implements View.OnClickListener{

	private static final String TAG = ViewPCVersionActivity.class.getSimpleName();

	private CustomWebView webView;
	private Button previousButton;
	private Button forwardButton;
	private Button scrollToTopButton;



	private ProgressBar progressBar;
	private String urlToOpen = null;
	/**
	 * Set by the close button. onPageFinished ends the activity on the next page load that
	 * completes while this is true.
	 */
	private boolean closing = false;

	/**
	 * Wraps the call in try/catch so a page without setBarcodeNumber does nothing instead of
	 * raising an error. For key A1 and result " 123 " it runs setBarcodeNumber("A1", "123"); only
	 * the result is trimmed. Passes true so loadUrlOrEvaluate may evaluate it, still subject to
	 * UrlValidator.isSafeText.
	 */
	private void passScanResult(String barcodeKey,String resultcode){
		String javascriptToPass = "javascript: "
				  + "try { "
				  + "setBarcodeNumber(\""+barcodeKey+"\", \""+resultcode.trim()+"\"); "
				  + "} catch (e) {}";

		AppLogger.logInfo(TAG, "callJavascriptToPassScanResult(" + barcodeKey+", "+resultcode + "), javascript: " + javascriptToPass);
		loadUrlOrEvaluate(javascriptToPass,true);
	}

	private void clearCookies() {
		AppLogger.logInfo(TAG, "cleanCookie()");
	}


	/**
	 * Enables each arrow only when the WebView has history in that direction. Called after
	 * navigations and whenever progress reports done or reset.
	 */
	private void decideNavigationButtons() {
		AppLogger.logInfo(TAG, "decideNavigationButtons()");

		if (webView.canGoForward()) {
			forwardButton.setEnabled(true);
		} else {
			forwardButton.setEnabled(false);
		}

		if (webView.canGoBack()) {
			previousButton.setEnabled(true);
		} else {
			previousButton.setEnabled(false);
		}

	}

	private void handleAppUrl(String url) {
		try {
			if (url == null || url.length() < 1 || url.contains("sowebview://") == false){
				return;
			}

			url = url.replace("sowebview://", "");
			if(UrlValidator.isAllowedUrl(url)){
				//tmall 예외 처리.
				String tmallUrl = "/MW/Product/productBasicInfo.tmall";
				// Product detail pages go to UrlSchemeHandler instead of this WebView. If there is
				// no page behind the current one, the screen closes so the user is not left in an
				// empty browser.
				if(url.contains(tmallUrl)){
					UrlSchemeHandler.openTmallProductInPcVersion(this, url);

					if(!webView.canGoBack()){
						ViewPCVersionActivity.this.finish();
					}
					return;
				}

				// A URL that is not valid as given is treated as percent-encoded and decoded as
				// UTF-8 first. The decoded form is checked again by isAllowedUrl inside
				// loadUrlOrEvaluate, and a malformed encoding throws and is logged.
				if(URLUtil.isValidUrl(url) ){
					openUrl(url);
				}else{
					openUrl(URLDecoder.decode(url,"utf-8"));
				}
			}



		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		if (webView == null)
			return;

		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		// From Honeycomb on, pinch zoom stays active while the on-screen zoom buttons are hidden;
		// older versions hide them through UrlSchemeHandler.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		} else {
			UrlSchemeHandler.hideZoomControl(webView);
		}

		// The user agent is applied before it is read back, so the log shows the string the
		// WebView will send.
		UserAgentHelper.getInstance().applyUserAgent(webView);
		String userAgentString = webSettings.getUserAgentString();
		AppLogger.logInfo(TAG, "setWebView(), UserAgent: " + userAgentString );


		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Pages are fetched from the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Fixes text scaling at 100% so the system font size does not enlarge page text.
			webSettings.setTextZoom(100);
		}

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager cookieManager = CookieManager.getInstance();
				// Third-party cookies are enabled for this WebView on Lollipop and later; a
				// failure here is logged and setup continues.
				cookieManager.setAcceptThirdPartyCookies(webView, true);
			}

		} catch (Exception e) {
			AppLogger.logError(TAG, "setWebView Exception", e);
		}


		webView.requestFocus(View.FOCUS_DOWN);
		// Touching the WebView gives it focus so the page's form fields can receive typing.
		// Returning false lets the WebView still handle the touch itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);
		webSettings.setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				AppLogger.logInfo(TAG, "onPageFinished(WebView, url: " + url + ")");
				super.onPageFinished(view, url);

				// Second half of closing: when the blank page loaded by the close button finishes,
				// the activity ends here.
				if (closing)
					ViewPCVersionActivity.this.finish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLogger.logInfo(TAG, "shouldOverrideUrlLoading(WebView view, url: " + url + ")");

				// Links UrlSchemeHandler takes over are not loaded here. Everything else refreshes
				// the arrows and returns false so the WebView loads it itself.
				if( UrlSchemeHandler.shouldOverrideUrl(ViewPCVersionActivity.this, url) ){
					return true;
				}

				decideNavigationButtons();
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int progress) {

				// Progress 1–99 shows the bar. A value of 0 or 100 hides it and refreshes the
				// arrows, since at 100 the page is done and history may have changed.
				if (progress > 0 && progress < 100) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				} else {
					progressBar.setVisibility(View.GONE);
					decideNavigationButtons();
				}
			}
		});

		// The intent extra wins when it is non-blank; otherwise the default home page opens.
		if (urlToOpen != null && urlToOpen.trim().length() > 0) {
			openUrl(urlToOpen);
		} else {
			openUrl("https://office.example");
		}
	}

	private void openUrl(String newUrl) {
		// Passes false, so a javascript: URL arriving through an intent or deep link is logged and
		// never run.
		loadUrlOrEvaluate(newUrl,false);

	}

	private void loadUrlOrEvaluate(String url,boolean allowJavascript) {
		AppLogger.logInfo(TAG, "setWebViewUrl(" + url + ")");
		try {
			// Three outcomes: an allowed URL loads; a javascript: string is evaluated only when
			// allowed and judged safe by isSafeText; anything else is dropped without a log.
			if (UrlValidator.isAllowedUrl(url)) {
				webView.loadUrl(url);
			}else if (url.startsWith("javascript:")){
				if(allowJavascript && UrlValidator.isSafeText(url) ){
					webView.evaluateJavascript(url,(value) -> AppLogger.logInfo(TAG,  "evaluateJavascript: " + value));
				}else{
					AppLogger.logWarning(TAG, "Javascript is not allowed : " + url );
				}

			}
		}catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.logInfo(TAG, "onActivityResult(requestCode: " + requestCode + ", result: " + resultCode + ", Intent)");
		try{
			// parseActivityResult returns null for results that are not a scan, and those go to
			// the else branch. A scan with null contents means the user backed out.
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (result != null) {
				if (result.getContents() == null) {
					AppLogger.logInfo(TAG, "Cancelled scan");
					Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
				} else {
					AppLogger.logInfo(TAG, "Scanned");
					Toast.makeText(this, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
					String resultcode = result.getContents();
					// The key comes from the static field in QRScanActivity, not from the result
					// intent.
					String barcodeKey = QRScanActivity.barcodeKey;
					passScanResult(barcodeKey,resultcode);
				}
			} else {
				AppLogger.logInfo(TAG, "Weird");
				super.onActivityResult(requestCode, resultCode, data);
			}
		}catch (Exception e){
			AppLogger.logError(TAG, "onActivityResult Exception", e);

		}
	}

	@Override
	public void onBackPressed() {
		AppLogger.logInfo(TAG, "onBackPressed()");
		// Back uses the default behavior and closes the screen; page history is walked only with
		// the previous button.
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_close:
				AppLogger.logInfo(TAG, "close button is clicked");

				// Sets the flag before loading the blank page so that page's onPageFinished ends
				// the activity. The blank URL must pass UrlValidator for that load, and so the
				// close, to happen.
				closing = true;
				openUrl("https://office.example/blank.tmall?appType=office_a");

				break;
			case R.id.btn_view_pc_version_go_previous:
				AppLogger.logInfo(TAG, "go previous button is clicked");
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					// With no history left, the button is disabled on the spot rather than waiting
					// for the next refresh.
					AppLogger.logInfo(TAG, "can NOT go back to previous url because this is the first url, so disable go back button");
					previousButton.setEnabled(false);
				}
				break;
			case R.id.btn_view_pc_version_go_forward:
				AppLogger.logInfo(TAG, "go forward button is clicked");
				if(webView.canGoForward()){
					webView.goForward();
				}else{
					forwardButton.setEnabled(false);
				}
				break;
			case R.id.btn_view_pc_version_scroll_to_top:
				AppLogger.logInfo(TAG, "scroll to top button is clicked");
				webView.scrollTo(0, 0);
				break;
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			AppLogger.logInfo(TAG, "onConfigurationChanged(Configuration newConfig) : PORTRAIT");
		}else{
			AppLogger.logInfo(TAG, "onConfigurationChanged(Configuration newConfig) : LANDSCAPE");
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.logInfo(TAG, "onCreate()");

		try{
			// Portrait is locked only below Android O; from O on, this code leaves orientation
			// unlocked.
			if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}catch(Exception e){
			AppLogger.logException(TAG, e);
		}

		setContentView(R.layout.activity_view_pc_version);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		View btnClose = this.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);



		previousButton = (Button)findViewById(R.id.btn_view_pc_version_go_previous);
		forwardButton = (Button)findViewById(R.id.btn_view_pc_version_go_forward);
		scrollToTopButton = (Button)findViewById(R.id.btn_view_pc_version_scroll_to_top);
		previousButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		scrollToTopButton.setOnClickListener(this);


		progressBar = (ProgressBar)findViewById(R.id.progressbar_webview);

		// The views and urlToOpen must be set before setUpWebView, because it wires the progress
		// bar and arrows into callbacks and immediately opens urlToOpen.
		webView = (CustomWebView)findViewById(R.id.wv_view_pc_version);
		Intent intent = getIntent();
		if (intent != null){
			urlToOpen = intent.getStringExtra("URL_TO_OPEN");
		}

		setUpWebView();

		try {
			// Runs after the first page starts loading, so a deep link in the intent data replaces
			// it.
			handleAppUrl(getIntent().getDataString());
		} catch (Exception e) {
			AppLogger.logError(TAG, "onCreate Exception", e);

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Make getIntent() return the newly delivered intent
		setIntent(intent);

		// The extra is trimmed before use here, unlike in onCreate, where it is opened as given.
		Intent currentIntent = getIntent();
		if (currentIntent != null) {
			String newUrl = currentIntent.getStringExtra("URL_TO_OPEN");
			if (newUrl != null && newUrl.trim().length() > 0 ) {
				AppLogger.logInfo(TAG, "onNewIntent(Intent), newUrl: " + newUrl.trim());
				openUrl(newUrl.trim());
			}else{
				AppLogger.logInfo(TAG, "onNewIntent(Intent), newUrl is NULL or empty");
			}
		}else{
			AppLogger.logInfo(TAG, "onNewIntent(Intent), getIntent() == null");
		}

		try {
			// A new intent can carry both an extra and a deep link. The deep link is handled
			// second, so it is the last load requested.
			handleAppUrl(getIntent().getDataString());
		} catch (Exception e) {
			AppLogger.logError(TAG, "onNewIntent Exception", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only a real close reverses the slide and calls clearCookies; going to the background
		// just logs.
		if(this.isFinishing()){
			AppLogger.logInfo(TAG, "onPaused(), isFinishing() == true");
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			clearCookies();
		}else{
			AppLogger.logInfo(TAG, "onPaused(), isFinishing() == false");
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLogger.logInfo(TAG, "onStop()");
		// clearCookies also runs on every stop, including when another screen covers this one.
		clearCookies();
	}

}
