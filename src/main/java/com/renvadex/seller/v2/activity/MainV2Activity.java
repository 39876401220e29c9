/*
 * Main seller screen: a single WebView hosts the mobile seller site, with native header and footer
 * buttons, a Toc chat badge, push-notification entry points and custom URL schemes wrapped around
 * it. Launch and new intents pass their extras through onCreate or onNewIntent, which either load
 * the push URL, open CommMainActivity for message types "40" and "300", or hand a scheme to
 * processScheme. Page events from CustomWebViewClient feed shared state back in: the captured push
 * redirect URL, the side-menu flag, navigation button states and the unread badge. Login state is
 * read from cookies each time isLoggedIn runs, and member details come from a login-check request
 * stored in AppPreferences.
 */
package com.renvadex.seller.v2.activity;

import app.res.ChatConfig;
import app.chat.room2.UrlLauncher;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.util.PermissionDialogs;
import app.util.UrlValidator;
import app.web.cookie.util.CookieUtil;
import app.useragent.UserAgentHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.permission.UrlSchemeHandler;
import com.renvadex.seller.permission.VolleySingleton;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.data.JSON_Check_Login;
import com.renvadex.seller.test.TestActivity;
import com.renvadex.seller.toc.Toc11Manager;
import com.renvadex.seller.toc.TocCloseListener;
import com.renvadex.seller.url.UrlDefines;
import com.renvadex.seller.v2.custom.CustomWebView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.InteractionData.TocData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainV2Activity extends BasePermissionActivity implements View.OnClickListener {

	private static final String logTag = MainV2Activity.class.getSimpleName();

	/**
	 * Set at the end of onCreate and cleared in onDestroy only while it still points at this
	 * activity, so destroying an older instance never wipes a newer one.
	 */
	public static MainV2Activity instance = null;

	private static class ExitHandler extends Handler
	{

	}

	private static ExitHandler exitHandler = null;
	
	// Member fields
	private ImageView gnbLogo;
	private ImageView denyNotificationView;
	private PermissionHelper permissionHelper;
	private ValueCallback<Uri> fileUploadCallback;
	private ValueCallback<Uri[]> fileUploadCallbacks;
	
	private CustomWebView webView = null;
	private ProgressBar progressBar = null;
	private View backButton = null;
	private View forwardButton = null;
	
	/**
	 * Static, so it is shared by every instance; isLoggedIn refreshes it as a side effect, and
	 * onCreate and the logout page reset it to null.
	 */
	private static CookieUtil.CookieInfo authInfo;
	/**
	 * Reads the cookie info for the domain into authInfo, then reports logged in only when a
	 * TMALL_AUTH cookie is found for that domain.
	 */
	public boolean isLoggedIn() {
		authInfo = CookieUtil.getCookieInfo("selleroffice.example");
		return (CookieUtil.findCookie("selleroffice.example", "TMALL_AUTH") != null);
	}
	/**
	 * Calls isLoggedIn first so authInfo is fresh, then returns that cookie info's value; null
	 * when logged out or when no cookie info was found.
	 */
	public String getAuthToken() {
		String token = null;
		if ( isLoggedIn() && authInfo != null ) {
			token = authInfo.value;
		}
		return token;
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means no press yet, so the first
	 * press can never finish the activity.
	 */
	private long lastBackPressTime = 0L;

	/**
	 * Static flag set in onPause and cleared in onResume; nothing in this class reads it.
	 */
	public static boolean paused = false;
	
	/**
	 * Push URL from the launch intent; cleared when a Toc message type takes over the launch, or
	 * when the deny footer is tapped.
	 */
	private String originalPushUrl = null;
	/**
	 * Set just before a push URL is loaded; the next shouldOverrideUrlLoading call consumes it and
	 * records that navigation's URL in pushRedirectUrl.
	 */
	private boolean pendingPushRedirect = false;
	private String pushRedirectUrl = null;
	
	/**
	 * Notification extras from the latest intent; onNewIntent overwrites all three, using null for
	 * any extra that is missing.
	 */
	private String msgType =  null;
	private String msgId = null;
	private String roomType =  null;
	
	/**
	 * Local mirror of the page's side-menu state, flipped by toggleSideMenu and forced to false on
	 * every onPageFinished, since a newly loaded page is taken to start closed.
	 */
	private boolean sideMenuOpen = false;

	/**
	 * Created while the activity is constructed on the main thread, so posts made through it run
	 * on the main thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Receives the unread count from UrlLauncher.loadList and moves the badge update onto the UI
	 * thread, so the callback may arrive on any thread.
	 */
	private UrlLauncher.ResultCallback tocCountListener = new UrlLauncher.ResultCallback() {
		@Override
		public void onResult(final int count) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							TextView tvCount = (TextView) findViewById(R.id.tv_11toc_count);
								if (count > 0) {
									tvCount.setVisibility(View.VISIBLE);
									// Counts above 99 are capped: 7 shows "7", 150 shows "99+",
									// and 0 or less hides the badge.
									tvCount.setText(count > 99 ? "99+" : String.valueOf(count));
								} else {
									tvCount.setVisibility(View.GONE);
								}
						} catch (Exception e) {
							AppLogger.logException(logTag, e);
						}
					}
				});
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
		}
	};

	/**
	 * Registered with Toc11Manager in onCreate and removed in onDestroy; when the chat closes, the
	 * badge is refreshed without reloading the chat.
	 */
	private TocCloseListener pushListener = new TocCloseListener() {
		@Override
		public void onClosed() {
			try {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateTocUnreadMessageCount(false, "Push");
					}
				});
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
		}
	};

	/**
	 * Volatile because the long-press polling thread reads both fields while the UI thread writes
	 * them.
	 */
	private volatile boolean touchInProgress = false;
	private volatile long touchDownTime = 0L;
	/**
	 * Wires header and footer buttons to onClick, adds the logo's long-press detector and the
	 * scroll footer logic, then configures the WebView. It must run before any loadUrl call,
	 * because loading uses the webView field.
	 */
	private void initLayout() {
		try {
			AppLogger.logInfo(logTag, "initLayout()");
			
			// Header (GNB)
			final RelativeLayout gnb = (RelativeLayout) findViewById(R.id.rl_top_gnb);

			findViewById(R.id.iv_gnb_btn_drawer_toggle).setOnClickListener(this);
			findViewById(R.id.iv_gnb_btn_notice).setOnClickListener(this);
			findViewById(R.id.iv_gnb_btn_search).setOnClickListener(this);
			findViewById(R.id.iv_gnb_btn_setting).setOnClickListener(this);

			gnbLogo = (ImageView) findViewById(R.id.iv_gnb_logo);
			gnbLogo.setOnClickListener(this);
			
			denyNotificationView = (ImageView) findViewById(R.id.iv_deny_notification);
			denyNotificationView.setOnClickListener(this);

			// Handles the logo's touches by hand: a quick tap becomes a click, and a long hold
			// opens TestActivity after 3 s in dev mode or 10 s otherwise.
			gnbLogo.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							touchInProgress = true;
							touchDownTime = System.currentTimeMillis();
							// Each press captures its own down time, so an older polling thread
							// leaves its loop once a newer press replaces touchDownTime.
							final long downTime = touchDownTime;
							AppLogger.logInfo(logTag, "MotionEvent.ACTION_DOWN");
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// Polls once a second, so the launch happens at the first
										// poll at or past the threshold; with dev mode on, a hold
										// polled at about 0, 1000, 2000 and 3000 ms launches at
										// the fourth poll. Clearing touchInProgress before
										// launching stops a second launch.
										while ( touchInProgress && downTime == touchDownTime ) {
											long diff = System.currentTimeMillis() - touchDownTime;
											AppLogger.logInfo(logTag, "still touching for " + diff);
											if ( AppPreferences.getBoolean(MainV2Activity.this, "KEY_DEV_MODE_CHECK") ) {
												if ( diff >= 3000L ) {
													touchInProgress = false;
													startTestActivity();
												}
											} else {
												if ( diff >= 10000L ) {
													touchInProgress = false;
													AppLogger.logInfo(logTag, "over threshold, so start TestActivity");
													startTestActivity();
												}
											}
											try {
												Thread.sleep(1000L);
											} catch (Exception e) {
												AppLogger.logError(logTag, "Thread.sleep Exception", e);
											}										
										}
										AppLogger.logInfo(logTag, "go outside touching detection loop !!!");
									} catch (Exception e) {
										AppLogger.logException(logTag, e);
									}
								}
							}).start();
							return true;
						case MotionEvent.ACTION_UP:
							long diff = System.currentTimeMillis() - touchDownTime;
							AppLogger.logInfo(logTag, "MotionEvent.ACTION_UP for " + diff);
							// A release within 1000 ms counts as a click; a hold of 1500 ms gives
							// neither a click nor TestActivity.
							if ( diff <= 1000L ) {
								AppLogger.logInfo(logTag, "send click event");
								v.performClick();
							}
							touchInProgress = false;
							return true;
						case MotionEvent.ACTION_CANCEL:
							touchInProgress = false;
							return true;
						}
					} catch (Exception e) {
						AppLogger.logException(logTag, e);
					}
					return false;
				}
			});

			/*
			 *	Content (WebView)
			 */
			
			webView = (CustomWebView) findViewById(R.id.wv_main);
			// Shows the deny-notification footer only at the bottom of the page, only for message
			// types "00" or "50", and only while the current URL matches the captured push
			// redirect URL. Any other scroll event hides it, except a bottom scroll with a
			// matching type but a different URL, which leaves it as it is.
			webView.setOnScrollEventListener(new CustomWebView.OnScrollEventListener() {
				@Override
				public void onScroll(int l, int t, int oldl, int oldt, boolean isBottom) {
					try {
						if ( isBottom ) AppLogger.logInfo(logTag, "onScrollChanged(" + l + ", " + t + ", " + oldl + ", " + oldt + ", isBottom: " + isBottom + "), sMsgType: " + msgType);
						
						if ( isBottom && msgType != null && ("00".equalsIgnoreCase(msgType) || "50".equalsIgnoreCase(msgType)) ) {
							if ( originalPushUrl != null && pushRedirectUrl != null && pushRedirectUrl.trim().length() > 0 ) {
								AppLogger.logInfo(logTag, "has push message redirect url: " + pushRedirectUrl);
								String currentUrl = webView.getUrl();
								if ( currentUrl != null && currentUrl.equalsIgnoreCase(pushRedirectUrl) ) {
									AppLogger.logInfo(logTag, "current URL is the same, so show the footer");
									denyNotificationView.setVisibility(View.VISIBLE);
								} else {
									AppLogger.logInfo(logTag, "current URL is different with redirect: " + currentUrl);
								}
							}
						} else {
							denyNotificationView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						AppLogger.logException(logTag, e);
					}
				}
			});

			 //로딩바
			progressBar = (ProgressBar) findViewById(R.id.progressbar_webview);

			progressBar.setVisibility(View.VISIBLE); /*처음에 시작할 때 바로 로딩되는 것을 보여준다.*/

			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_bottom_menu);

			findViewById(R.id.ll_bottom_navigator_home).setOnClickListener(this);
			forwardButton = findViewById(R.id.ll_bottom_navigator_next);
			forwardButton.setOnClickListener(this);
			backButton = findViewById(R.id.ll_bottom_navigator_prev);
			backButton.setOnClickListener(this);
			findViewById(R.id.ll_bottom_navigator_refresh).setOnClickListener(this);
			findViewById(R.id.ll_bottom_navigator_11toc).setOnClickListener(this);

			setupWebView();
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

	/**
	 * Sets up zoom with hidden zoom controls, JavaScript, DOM storage and a database, no file
	 * access, no caching, EUC-KR as the default text encoding, and third-party cookies with
	 * mixed-content compatibility on Lollipop and later, then installs the custom clients.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		try {
			if ( webView == null ) return;
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webSettings.setDisplayZoomControls(false);
			} else {
				UrlSchemeHandler.hideZoomControl(webView);
			}

			//설정되어있는 UserAgent정보를 가져온다.
			UserAgentHelper.getInstance().applyUserAgent(webView);
			// Read back after applyUserAgent only so the applied value is logged.
			String userAgent = webSettings.getUserAgentString();
			AppLogger.logInfo(logTag, "setWebView(), UserAgent: " + userAgent);

			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			// File URLs are kept out of the page: no file access, and file pages may not reach
			// other files or origins.
			webSettings.setAllowFileAccess(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setDefaultTextEncodingName("EUC-KR");
			webSettings.setUseWideViewPort(true);
			
			//설정 안하면 기본 100%
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				webSettings.setTextZoom(100); //폰트 사이즈
			}

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Third-party cookies and mixed content exist only from Lollipop on; the
					// separate try keeps a failure here from skipping the rest of the setup.
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
					webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}
			} catch(Exception e) {
				AppLogger.logError(logTag, "setWebView", e);
			}

			webView.setInitialScale(1);
			webView.requestFocus(View.FOCUS_DOWN);

			// Takes focus on down and up, so form fields in the page can take keyboard input.
			// Returning false lets the WebView still handle the touch.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if ( ! v.hasFocus() ) {
								v.requestFocus();
							}
							break;
						}
					} catch (Exception e) {
						AppLogger.logException(logTag, e);
					}
					return false;
				}
			});
			//스크롤
			
			webView.setHorizontalScrollBarEnabled(true);
			webView.setVerticalScrollBarEnabled(true);
			webView.setHorizontalScrollbarOverlay(true);
			webView.setVerticalScrollbarOverlay(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			// Installed last, after every setting is in place, before anything is loaded.
			webView.setWebViewClient(new CustomWebViewClient());
			webView.setWebChromeClient(new CustomChromeClient());
		} catch(Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

	/**
	 * Passes the cookie token and "04" to openSellerCoupon when logged in, and empty strings
	 * otherwise; it runs again after login or logout pages finish.
	 */
	private void initAuth()
	{
		try {
			if ( isLoggedIn() ) {
				UrlLauncher.getInstance().openSellerCoupon(this, getAuthToken(), "04");
			} else {
				UrlLauncher.getInstance().openSellerCoupon(this, "", "");
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

	/**
	 * Order matters: authInfo is reset and initAuth runs, the layout is built so webView exists,
	 * intent extras are read, a page is loaded, the close listener is set, and only then is the
	 * intent's scheme handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppLogger.logInfo(logTag, "*** onCreate");
			
			setContentView(R.layout.activity_main_v2);

			authInfo = null;
			initAuth(); //톡체크를 위해 로그인된 쿠키를 그냥 멤버변수에 선언해둔다.


			/**************************************************************************************************************************************************
			 * 레이아웃 초기화
			 **************************************************************************************************************************************************/
			initLayout();

			/**************************************************************************************
			 * 푸시메시지로 실행한 경우, 푸시메시지에 포함되어 있는 리다이렉트 URL로 이동
			 **************************************************************************************/
			Intent ii = getIntent();
			// Cleared before reading extras so a missing extra means no push URL, never a stale
			// one.
			originalPushUrl = null;
			pushRedirectUrl = null;
			
			if ( ii != null ) {
				if ( ii.hasExtra("INTENT_EXTRA_WEBVIEW_URL") ) {
					originalPushUrl = ii.getStringExtra("INTENT_EXTRA_WEBVIEW_URL");
				}
				if ( ii.hasExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE") ) {
					msgType = ii.getStringExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE");
				}
				if ( ii.hasExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID") ) {
					msgId = ii.getStringExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID");
				}
				if ( ii.hasExtra("roomType") ) {
					roomType = ii.getStringExtra("roomType");
				}
				
				// When a Toc chat is opened for this push, the push URL is dropped and the home
				// page loads under the chat instead.
				if ( startTocTaskIfNeeded() ) {
					originalPushUrl = null;
				}
			}

			AppLogger.logInfo(logTag, "*** msgType: " + msgType + ", sOriginalPushMessageUrl: " + originalPushUrl);
			
			// A push URL is used only when it is non-blank and accepted by UrlValidator; otherwise
			// the home page loads.
			if ( originalPushUrl != null && originalPushUrl.trim().length() >= 1
					&& UrlValidator.isAllowedUrl(originalPushUrl) ) {
				// PUSH 수신 시 리다이렉트 URL로 이동
				pendingPushRedirect = true;
				loadUrl(originalPushUrl);
			} else {
				loadUrl("https://m.selleroffice.example");
			}
			
			// The listener is removed again in onDestroy, so the singleton does not keep calling
			// into a destroyed activity.
			Toc11Manager.getInstance().setCloseListener(pushListener);
			
			instance = this;
			
			// 스킴처리
			try {
				// Runs after the first page load starts, so a scheme's loadUrl replaces the page
				// that was just requested.
				processScheme(getIntent().getDataString());
			} catch(Exception e) {
				AppLogger.logError(logTag, "onCreate Exception", e);
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Toc11Manager.getInstance().setCloseListener(null);
		// Only clears the static reference when it still points here, for the reason noted on the
		// field.
		if ( instance == this ) instance = null;
	}

	/**
	 * Returns true and starts TocLoadTask only for message types "40" or "300"; any other type,
	 * null included, returns false.
	 */
	private boolean startTocTaskIfNeeded() {
		try {
			if ( msgType != null && ( "40".equals(msgType) || "300".equals(msgType) ) ) {
				new TocLoadTask().execute();
				return true;
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
		return false;
	}

	/**
	 * Its work happens in onPostExecute on the main thread, where it builds Toc data from the
	 * stored member number, msgId and roomType and opens CommMainActivity.
	 */
	private class TocLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				long memberNumber = AppPreferences.getLong(MainV2Activity.this, "KEY_MEMBER_NUMBER");
				// On this launch path an empty or missing room type becomes "SB".
				if ( roomType == null || roomType.length() == 0 ) roomType = "SB";
				TocData data = Toc11Manager.getInstance().createTocData(MainV2Activity.this, msgId, Long.toString(memberNumber), roomType);
				Intent intent = new Intent(MainV2Activity.this, CommMainActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
		}
	}

	/**
	 * Replaces the notification fields with the new intent's values, loads an allowed push URL,
	 * opens the Toc chat for types "40" and "300", and finally handles any scheme in the intent's
	 * data.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		try {
			AppLogger.logInfo(logTag, "*** onNewIntent(Intent)");
			if (intent == null) return;
	
			// Must come before the URL is read, because the URL below is taken from getIntent(),
			// which after this call is the new intent.
			setIntent(intent);

			String newMsgId = ( intent.hasExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID") ) ?
							intent.getStringExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID") : null;

			String newMsgType = ( intent.hasExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE") ) ?
							intent.getStringExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE") : null;

			String newRoomType = (intent.hasExtra("roomType")) ? intent.getStringExtra("roomType") : null ;

			msgType = newMsgType;
			msgId = newMsgId;
			roomType = newRoomType;

			AppLogger.logInfo(logTag, "onNewIntent]] msgId, msgType : " + newMsgId + ", " + newMsgType);

			if ( intent.hasExtra("INTENT_EXTRA_WEBVIEW_URL") ) {
				// The URL is loaded only if UrlValidator accepts it; pendingPushRedirect is set
				// just before, so the footer logic follows this push too.
				String url = getIntent().getStringExtra("INTENT_EXTRA_WEBVIEW_URL");
				AppLogger.logInfo(logTag, "Intent has INTENT_EXTRA_WEBVIEW_URL, url: " + url);
				if ( UrlValidator.isAllowedUrl(url) ) {
					pendingPushRedirect = true;
					loadUrl(url);
				}
			}
			if ( newMsgType != null && ( "40".equals(newMsgType) || "300".equals(newMsgType) ) ) {
				try {
					long memberNumber = AppPreferences.getLong(MainV2Activity.this, "KEY_MEMBER_NUMBER");
					roomType = intent.getStringExtra("roomType");
					// Unlike the onCreate path, an empty room type here becomes "S".
					if ( roomType == null || roomType.length() == 0 ) roomType = "S";
					TocData data = Toc11Manager.getInstance().createTocData(MainV2Activity.this, newMsgId, Long.toString(memberNumber), roomType);
					Intent newIntent = new Intent(MainV2Activity.this, CommMainActivity.class);
					newIntent.putExtra("data", data);
					startActivity(newIntent);
				} catch (Exception e) {
					AppLogger.logError(logTag, "onNewIntent", e);
				}
			}

			try {
				processScheme(intent.getDataString());
			} catch(Exception e) {
				AppLogger.logError(logTag, "processScheme", e);
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

	@Override
	protected void onPause() {
		AppLogger.logInfo(logTag, "*** onPause");
		paused = true;
		super.onPause();
	}

	/**
	 * The return only ends the method early; the camera branch above never reaches it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The camera result of a barcode link goes to the base class, which opens the scanner; other
		// results go to the helper from the last storage request.
		if(permissions.length > 0 && Manifest.permission.CAMERA.equals(permissions[0])){
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else if(permissionHelper != null){
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
	}

	@Override
	protected void onResume() {
		AppLogger.logInfo(logTag, "*** onResume");
		paused = false;
		super.onResume();
		// Reloads the chat before counting, so the badge is up to date after returning from other
		// screens.
		updateTocUnreadMessageCount(true, "onResume");
	}

	public static void forceExit()
	{
		try {
			AppLogger.logWarning(logTag, "forceExit() !!");
			if ( exitHandler != null ) exitHandler.sendMessage(new Message());
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}


	/**
	 * Uses the WebView's window token, so the keyboard opened by a field in the page is the one
	 * closed.
	 */
	private void hideSoftKeyboard() {
		try {
			AppLogger.logInfo(logTag, "hideSoftKeyboard()");
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
		} catch ( Exception e ) {
			AppLogger.logException(logTag, e);
		}
	}
	
	/**
	 * Called from the long-press polling thread, so the launch is moved onto the UI thread; result
	 * code 221 is handled in onActivityResult.
	 */
	private void startTestActivity() {
		try {
			AppLogger.logInfo(logTag, "startTestActivity()");
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(MainV2Activity.this, TestActivity.class);
						startActivityForResult(intent, 221);
					} catch (Exception e) {
						AppLogger.logException(logTag, e);
					}
				}
			});
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

	/**
	 * Back first closes an open side menu, then steps back through WebView history, and only with
	 * no history left falls through to the double-press exit.
	 */
	@Override
	public void onBackPressed() {
		try {
			if ( closeSideMenuIfOpen() ) return;
			
			/**
			 * 이전에 방문한 페이지가 있는지 확인한다.
			 * 이전에 방문한 페이지가 있다면 그 페이지에 맞츰 한번씩 한번씩 뒤로 간다.
			 */
			if (webView.canGoBack()) {
				webView.goBack();
				
				return;
			}

			/**
			 * HOME페이지에서 다시 누른다면 앱을 종료시정.(1.5초 안에 다시 누르면 앱이 종료됨)
			 */
			long now = System.currentTimeMillis();

			// Two presses less than 1500 ms apart finish the activity: a press at 0 ms shows the
			// toast, one at 1200 ms finishes, while one at 2000 ms only shows the toast again.
			if (now - lastBackPressTime < 1500) {
				finish();
			} else {
				lastBackPressTime = now;
				Toast.makeText(this, getString(R.string.message_exit_check), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}
	
	/**
	 * Flips the local flag before the page script runs; the script call goes through
	 * loadWebViewUrl with JavaScript allowed, so it still has to pass UrlValidator.isSafeText.
	 */
	private void toggleSideMenu() {
		AppLogger.logInfo(logTag, "** toogleSideMenu");
		
		sideMenuOpen = ! sideMenuOpen;
		
		loadWebViewUrl("javascript: try { toogleMenu(); } catch (e) {}", true);
	}
	
	/**
	 * Toogle SideMenu closed
	 * @return SideMenu is closed now
	 */

	private boolean closeSideMenuIfOpen() {
		boolean closed = false;
		if ( sideMenuOpen ) {
			toggleSideMenu();
			closed = true;
		}
		return closed;
	}
	
	/**
	 * Footer buttons drive WebView navigation, the header buttons load pages or call page scripts,
	 * and the footer button with the 11toc id starts the login check that leads to the chat.
	 */
	@Override
	public void onClick(View v) {
		try {
			final int viewId = v.getId();
			AppLogger.logInfo(logTag, "onClick(View), ViewId: " + viewId);
	
			switch ( viewId ) {
			//  Main WebView FOOTER
			case R.id.ll_bottom_navigator_home:
				AppLogger.logInfo(logTag, "MAIN FOOTER HOME button is clicked");
				// History is cleared before loading home, the same as the logo click.
				webView.clearHistory();
				loadUrl("https://m.selleroffice.example");
				break;
			case R.id.ll_bottom_navigator_next:
				if(webView.canGoForward()) {
					webView.goForward();
				} else {
					// When there is nowhere to go, the button is disabled right away;
					// updateNavButtons enables it again after the next page finishes.
					forwardButton.setEnabled(false);
				}
				break;
			case R.id.ll_bottom_navigator_prev:
				if(webView.canGoBack()){
					webView.goBack();
				} else {
					backButton.setEnabled(false);
				}
				break;
			case R.id.ll_bottom_navigator_refresh:
				webView.reload();
				break;
			case R.id.ll_bottom_navigator_11toc:
				checkLogin();
				break;
			
			case R.id.iv_deny_notification:
				AppLogger.logInfo(logTag, "button deny notification is clicked");
				denyNotificationView.setVisibility(View.GONE);
				// Drops all push state so the footer cannot show again for this push, then sends
				// the opt-out setting.
				pendingPushRedirect = false;
				originalPushUrl = null;
				pushRedirectUrl = null;
				saveNotificationSetting();
				break;
			
			//  Header
			case R.id.iv_gnb_btn_drawer_toggle:
				toggleSideMenu();
				hideSoftKeyboard();
				break;
			case R.id.iv_gnb_btn_notice:
				AppLogger.logInfo(logTag, "GNB notification button is clicked");
				loadUrl("https://m.selleroffice.example/#/alimi/my_alimi");
				break;
			case R.id.iv_gnb_btn_search:
				AppLogger.logInfo(logTag, "GNB search button is clicked");
				loadWebViewUrl("javascript: try { pressedSearchButton(); } catch (e) {}", true);
				break;
			case R.id.iv_gnb_btn_setting:
				AppLogger.logInfo(logTag, "GNB setting button is clicked");
				SettingActivity.launch(this);
				break;
			case R.id.iv_gnb_logo:
				AppLogger.logInfo(logTag, "GNB logo is clicked");
				webView.clearHistory();
				loadUrl("https://m.selleroffice.example");
				break;
				
			// Default
			default:
				break;
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}
	
	/**
	 * Fetches the login-check response, stores or clears the member name, id and number in
	 * AppPreferences, then opens the chat or the home page. A failed or empty response does
	 * nothing at all.
	 */
	private void checkLogin() {
		try {
			String urlToGet = UrlDefines.getLoginCheckUrl(MainV2Activity.this, "select"); 
			VolleySingleton.getInstance(MainV2Activity.this).getString(urlToGet, new VolleySingleton.StringRequestCallback() {
				@Override
				public void onStringResult(final String urlToGet, final boolean success,
					final String response, final String error) {
					try {
						int nResultLength = (response == null ? 0 : response.trim().length());
						AppLogger.logInfo(logTag, "onReceived(success: " + success + ", String response, error: " + error + "), response length: " + nResultLength + ", content: " + response);
						
						if ( success && nResultLength > 0 ) {
							JSON_Check_Login info = null;
							try {
								info = (new Gson()).fromJson(response, JSON_Check_Login.class);
							} catch (Exception e) {
								// A parse failure is sent to Crashlytics along with the URL and
								// body, and then handled like a logged-out member: the stored keys
								// are deleted.
								FirebaseCrashlytics.getInstance().recordException(e);
								FirebaseCrashlytics.getInstance().log("E/getURLLoginCheck: url: " + urlToGet + ", content: " + response);
							}
							if ( info != null && info.memberInfo != null && info.memberInfo.name != null ) {
								AppPreferences.setString(MainV2Activity.this, "KEY_MEMBER_NAME", info.memberInfo.name);
								AppPreferences.setString(MainV2Activity.this, "KEY_MEMBER_ID", info.memberInfo.id);
								AppPreferences.setLong(MainV2Activity.this, "KEY_MEMBER_NUMBER", info.memberInfo.number);
								AppLogger.logInfo(logTag, "member name: " + info.memberInfo.name + ", id: " + info.memberInfo.id + ", number: " + info.memberInfo.number);
							} else {
								AppPreferences.deleteKey("KEY_MEMBER_NAME");
								AppPreferences.deleteKey("KEY_MEMBER_ID");
								AppPreferences.deleteKey("KEY_MEMBER_NUMBER");
							}
							// Runs after the preferences are written, since launchTocOrLogin reads
							// its answer back from AppPreferences.
							launchTocOrLogin();
						}
					} catch (Exception e) {
						AppLogger.logException(logTag, e);
					}
				}
			});
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}
	
	/**
	 * With no stored member name, the side menu is closed and the home page loads. With a name but
	 * an empty id, nothing happens. Otherwise the room Toc data is built and CommMainActivity is
	 * opened with it.
	 */
	private void launchTocOrLogin() {
		try {
			String memberName = AppPreferences.getString(MainV2Activity.this, "KEY_MEMBER_NAME");
			if ( memberName == null || memberName.trim().length() <= 0 ) {
				// Close SideMenu if open
				closeSideMenuIfOpen();
				
				loadUrl("https://m.selleroffice.example");
			} else {
				String memberId = AppPreferences.getString(MainV2Activity.this, "KEY_MEMBER_ID");
				long memberNumber = AppPreferences.getLong(MainV2Activity.this, "KEY_MEMBER_NUMBER");
				if ( memberId != null && memberId.length() >= 1 ) {
					TocData data = Toc11Manager.getInstance().createRoomTocData(MainV2Activity.this, Long.toString(memberNumber));
					// A null result from createRoomTocData stops here without any message.
					if(data == null) {
						return;
					}

					Intent intent = new Intent(getApplicationContext(), CommMainActivity.class);
					intent.putExtra("data", data);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

	/**
	 * Handles the app's custom schemes by prefix: in-app layer and webview links carry a target
	 * URL after the prefix, the alarm-setup link opens SettingActivity, and scanner or PC-viewer
	 * links go to UrlSchemeHandler. Null or empty input and unknown schemes are ignored.
	 */
	private void processScheme(String url) {
		try {
			if ( url == null || url.length() < 1 ) return;
	
			if ( url.contains("mselleroffice://inAppLayer/open/") ) {
				// Everything after the prefix is taken as the target URL; contains plus replace
				// means the prefix may sit anywhere in the string.
				String param = url.replace("mselleroffice://inAppLayer/open/", "");
	
				if ( UrlValidator.isAllowedUrl(param) ) {
					UrlSchemeHandler.openWebViewInAppLayer(this, param);
				} else {
					// A target that fails validation is tried once more after UTF-8
					// percent-decoding, so an encoded target URL still opens when its decoded form
					// is allowed; if it fails again it is dropped without a message.
					try {
						String decoded = URLDecoder.decode(param, "utf-8");
						if ( UrlValidator.isAllowedUrl(decoded) ) {
							UrlSchemeHandler.openWebViewInAppLayer(this, decoded);
						}
					} catch (UnsupportedEncodingException e1) {
						AppLogger.logError(logTag, "processScheme", e1);
					}
				}
			} else if ( url.contains("mselleroffice://alrimiSetup/open") ) {
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
			} else if ( url.contains("mselleroffice://webview/open/") ) {
				String param = url.replace("mselleroffice://webview/open/", "");
				if ( UrlValidator.isAllowedUrl(param) ) {
					loadUrl(param);
				} else {
					try {
						String decoded = URLDecoder.decode(param, "utf-8");
						if ( UrlValidator.isAllowedUrl(decoded) ) {
							loadUrl(decoded);
						}
					} catch (UnsupportedEncodingException e1) {
						AppLogger.logError(logTag, "processScheme", e1);
					}
				}
			} else if ( url.contains("mselleroffice://barcodeScanner/open") || url.contains("mselleroffice://pcViewer/open/") ) {
				// The scanner and the PC viewer open as they do from a console page.
				UrlSchemeHandler.shouldOverrideUrl(this, url);
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}
	
	/**
	 * Page loads never allow javascript: URLs; only internal callers going through loadWebViewUrl
	 * with true can run script.
	 */
	private void loadUrl(String url)
	{
		loadWebViewUrl(url, false);
	}
	
    /**
     * Loads a URL only when UrlValidator accepts it. A javascript: URL is evaluated only when the
     * caller allows script and isSafeText passes, and is logged as refused otherwise; any other
     * URL is ignored.
     */
    private void loadWebViewUrl(String url, boolean bAllowJavascript) {
    	try {
			AppLogger.logInfo(logTag, "setWebViewUrl(" + url + ")");
			
			if ( UrlValidator.isAllowedUrl(url) ) {
				webView.loadUrl(url); // 전달받은 URL을 로드한다.
			} else if ( url.startsWith("javascript:") ) {
				if ( bAllowJavascript && UrlValidator.isSafeText(url) ) {
					webView.evaluateJavascript(url, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String result) {
							AppLogger.logInfo(logTag, "evaluateJavascript: " + result);
						}
					});
				} else {
					AppLogger.logWarning(logTag, "Javascript is not allowed : " + url); 
				}
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

    /**
     * Called from onPageFinished so the footer arrows follow the WebView's back and forward
     * history.
     */
    private void updateNavButtons() {
		try {
			if ( webView.canGoBack() ) backButton.setEnabled(true);
			else backButton.setEnabled(false);
			
			if ( webView.canGoForward() ) forwardButton.setEnabled(true);
			else forwardButton.setEnabled(false);
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

	/**
	 * 로딩바를 설정하고
	 * 현재 진행되는 URL를 보여주는 역할을 한다.
	 * */
	private class CustomWebViewClient extends WebViewClient {
		/**
		 * Lets UrlSchemeHandler and then the PC product handler claim the URL first; the default
		 * WebViewClient answer is the fallback.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLogger.logInfo(logTag, "shouldOverrideUrlLoading(WebView view, url: " + url + ")");
			
			boolean override = false;
			try {
				override = UrlSchemeHandler.shouldOverrideUrl(MainV2Activity.this, url);
				
				if ( !override && UrlSchemeHandler.openTmallProductInPcVersion(MainV2Activity.this, url) ) {
					override = true;
				}
				
				// The first navigation after a push load is recorded as the redirect URL, whether
				// or not it is overridden; the onScroll footer check compares against it.
				if ( pendingPushRedirect ) {
					pendingPushRedirect = false;
					pushRedirectUrl = url;
					AppLogger.logInfo(logTag, "sRedirectedPushMessageUrl: " + pushRedirectUrl);
				}
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
			
			return ( override || super.shouldOverrideUrlLoading(view, url) );
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLogger.logInfo(logTag, "onPageStarted(WebView, url: " + url + ")");
			
			super.onPageStarted(view, url, favicon);
			try {
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				AppLogger.logInfo(logTag, "onPageFinished(WebView, url: " + url + ")");
	
				// Reaching the logout page drops the cached cookie info until the next isLoggedIn
				// call.
				if ( url.contains("https://selleroffice.example/login/AppLogout.tmall".replace("https://", "")) ) {
					authInfo = null;
				}

				//로그아웃, 톡로그인 영역, 홈, 로그인OK는 히스토리 클리어함.
				if ( url.contains("https://selleroffice.example/login/AppLogout.tmall".replace("https://", "")) ||
						url.contains("https://selleroffice.example/login/AppLogin.tmall".replace("https://", "")) ||
						url.contains("https://m.selleroffice.example/#/main/index".replace("https://", "")) ||
						url.contains("https://selleroffice.example/login/AppLoginOk.tmall".replace("https://", "")) ) {
					// After logout, login, the main index or login OK, history is cleared so back
					// cannot return to these pages.
					webView.clearHistory();
				}

				// A finished page is taken to have its side menu closed, which keeps back-press
				// handling from toggling a menu that is not open.
				sideMenuOpen = false;
	
				super.onPageFinished(view, url);
				
				updateTocUnreadMessageCount(false, "onPageFinished");
				
				progressBar.setVisibility(View.GONE);
				updateNavButtons();
				// Flushes WebView cookies to storage so the auth cookie read by isLoggedIn
				// reflects the latest login or logout.
				CookieSyncManager.getInstance().sync();

				// 톡 배지 카운트 정보 요청
				if (url.contains("https://selleroffice.example/login/AppLogout.tmall".replace("https://", ""))
						|| url.contains("https://selleroffice.example/login/AppLogin.tmall".replace("https://", ""))
						|| url.contains("https://selleroffice.example/login/AppLoginOk.tmall".replace("https://", ""))) {
					// After a login or logout page, the coupon launch is redone with the new auth
					// and the chat is reloaded before the badge is counted.
					initAuth();
					updateTocUnreadMessageCount(true, "initToc");
				}

				// The home footer item is shown as selected only on the main index page.
				if (url.contains("https://m.selleroffice.example/#/main/index".replace("https://", ""))) {
					MainV2Activity.this.findViewById(R.id.ll_bottom_navigator_home).setSelected(true);
				} else {
					MainV2Activity.this.findViewById(R.id.ll_bottom_navigator_home).setSelected(false);
				}
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
		}
		
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
             // Form resubmission is always allowed without asking the user.
             resend.sendToTarget();
        }
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	/**
	 * Shows page alerts and confirms as native dialogs, forwards load progress to the progress
	 * bar, and serves file chooser requests after a storage permission check.
	 */
	private class CustomChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			try {
				AppLogger.logInfo(logTag, "onJsAlert(WebView, url: " + url + ", message: " + message + ", JsResult)");
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainV2Activity.this);
				dialog.setIcon(R.drawable.icon).setTitle(getString(R.string.dialog_title)).setMessage(message)
						.setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									result.confirm();
									dialog.dismiss();
								} catch (Exception e) {
									AppLogger.logException(logTag, e);
								}
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create().show();
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
			// Returning true means the page stays blocked until result.confirm or result.cancel is
			// called, so every dialog path ends in one of them.
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			try {
				AppLogger.logInfo(logTag, "onJsConfirm(WebView, url: " + url + ", message: " + message + ", JsResult)");
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainV2Activity.this);
				dialog.setIcon(R.drawable.icon).setTitle(getString(R.string.dialog_title)).setMessage(message)
						.setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									result.confirm();
									dialog.dismiss();
								} catch (Exception e) {
									AppLogger.logException(logTag, e);
								}
							}
						}).setNegativeButton(getString(R.string.title_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									result.cancel();
									dialog.dismiss();
								} catch (Exception e) {
									AppLogger.logException(logTag, e);
								}
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create().show();
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
			// The negative button and a back-press cancel both report cancel to the page.
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			try {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
		}
		
		/**
		 * Returning true takes ownership of filePathCallback; it must later receive a value,
		 * either from onActivityResult code 100002 or as null from cancelFileChooser.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			try {
				// Answers any previous pending request with null first, so the WebView is not left
				// waiting on an old callback.
				cancelFileChooser();
				
				fileUploadCallbacks = filePathCallback;
				requestStoragePermission(new PermissionCallback() {
					@Override
					public void onPermissionsGranted(@NonNull String[] permissions) {
						launchFileChooser();
					}

					@Override
					public void onPermissionsDenied(@NonNull String[] permissions, boolean shouldShowRationale) {
						// When a rationale can be shown, the request is just cancelled. Without
						// one, a device flagged as earlier than Marshmallow gets an options
						// dialog, and later devices are pointed to the settings dialog.
						if ( shouldShowRationale ) {
							cancelFileChooser();
						} else {
							if ( ! ChatConfig.marshmallowOrLater ) {
								PermissionDialogs.requestPermissionsWithOptions(MainV2Activity.this, permissions, false, false, new PermissionDialogs.PermissionCallback() {
									@Override
									public void onConfirm() {
										launchFileChooser();
									}
									@Override
									public void onCancel() {
										cancelFileChooser();
									}
								});
							} else {
								cancelFileChooser();
								PermissionDialogs.showSettingsDialog(MainV2Activity.this, false);
							}
						}
					}
				});
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
			return true;
		}
	}
	
	/**
	 * Opens a chooser for any openable content type; request code 100002 routes the result back to
	 * fileUploadCallbacks.
	 */
	private void launchFileChooser(){
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(Intent.createChooser(intent, "파일선택"), 100002);
	}
	
	/**
	 * Sends null so the page sees a cancelled upload, then clears the field so it is answered only
	 * once.
	 */
	private void cancelFileChooser() {
		if(fileUploadCallbacks == null) return;
		fileUploadCallbacks.onReceiveValue(null);
		fileUploadCallbacks = null;
	}

	private void requestStoragePermission(PermissionCallback callback) {
		// From Android Q on only read access is requested; older releases ask for read and write.
		String[] permissions = ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) ? new String[] { Manifest.permission.READ_EXTERNAL_STORAGE } :
			 new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// Kept in a field so onRequestPermissionsResult can pass non-camera results to this
		// helper.
		permissionHelper = PermissionHelper.with(this);
		permissionHelper.requestPermissions(permissions, callback);
	}

	// 바코드 결과 javascript로 넘겨주기
	private void passBarcodeResult(String barcodeKey, String codeNumber) {
		try {
			String jsUrl = "javascript: try { setBarcodeNumber(\"" + barcodeKey + "\", \"" + codeNumber.trim() + "\"); } catch (e) {}";
			AppLogger.logInfo(logTag, "callJavascriptToPassScanResult(" + barcodeKey + ", " + codeNumber + "), javascript: " + jsUrl);
			loadWebViewUrl(jsUrl, true);
		} catch ( Exception e ) {
			AppLogger.logException(logTag, e);
		}
	}
	
	// 푸시 알림 설정
	private void saveNotificationSetting() {
		try {
			AppLogger.logInfo(logTag, "saveAndSendDataToServer()");
			
			String infoJsonStr = "{\"groups\":[{\"groupId\":\"02\",\"items\":[{\"itemId\":\"0201\",\"value\":\"false\",\"dataType\":\"bool\",\"name\":\"NOTI_SHP_EVT_BNFT_INST_YN\"}]}]}";
			String safeJSON = null;
			try {
				// The JSON is URL-encoded in EUC-KR before going into the request URL; if encoding
				// fails, the null result is still passed on.
				safeJSON = URLEncoder.encode(infoJsonStr, "euc-kr");
			} catch (UnsupportedEncodingException e1) {
				AppLogger.logError(logTag, "saveAndSendDataToServer", e1);
				
			}
			AppLogger.logInfo(logTag,  "AFTER modified SAFE JSON: " + safeJSON);
			String url = UrlDefines.getPushSettingUrl(MainV2Activity.this, "update", safeJSON, null);
			// A null URL from UrlDefines stops the request.
			if ( url == null ) return;
			
			VolleySingleton.getInstance(MainV2Activity.this).postString(url, new VolleySingleton.StringRequestCallback() {
				@Override
				public void onStringResult(final String urlToPost, final boolean success, final String response, final String error) {
					try {
						int nResultLength = (response == null ? 0 : response.trim().length());
						AppLogger.logInfo(logTag, "onReceived(success: " + success + ", String response, error: " + error + "), response length: " + nResultLength + ", content: " + response);
						
						if ( success && nResultLength > 0 ) {
							parseNotificationJson(response, true);
						}
					} catch (Exception e) {
						AppLogger.logException(logTag, e);
					}
				}
			});
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}

	/**
	 * Walks groups and items to find the NOTI_SHP_EVT_BNFT_INST_YN bool item, then, when asked and
	 * pushAgreeInfo exists, shows a non-cancelable dialog with sender, date, text and description.
	 * A missing title, name or dataType on an item ends the parse through the JSONException catch.
	 */
	private void parseNotificationJson(String result, boolean needToast) {
		try {
			if (result != null) {
				AppLogger.logInfo(logTag, "parseJSON(String, showPopup: " + needToast + "), length: " + result.trim().length());
				
				JSONObject jsonObj = new JSONObject(result.trim());
				JSONArray arrayGroup = (jsonObj.has("groups") ? jsonObj.getJSONArray("groups") : null);
	
				boolean isAllow = false;
				if (arrayGroup != null) {
					for (int j = 0; j < arrayGroup.length(); j++) {
						JSONObject objGroup = arrayGroup.getJSONObject(j);
						
						String grpId = (objGroup.has("groupId") ? objGroup.getString("groupId") : "");
						String footer = (objGroup.has("footer") ? objGroup.getString("footer") : "");
			
						AppLogger.logInfo(logTag, "group " + j + ", groupId: " + grpId + ", footer: " + footer);
						
						JSONArray arrayItems = (objGroup.has("items") ? objGroup.getJSONArray("items") : null);
			
						if (arrayItems != null) {
							for (int k = 0; k < arrayItems.length(); k++) {
								JSONObject objItems = arrayItems.getJSONObject(k);
								
								String itemTitle = objItems.getString("title");
								String itemName = objItems.getString("name");
								String itemDataType = objItems.getString("dataType");
			
								boolean bValue = false;
								if (objItems.has("value")) {
									Object valueObj = objItems.get("value");
									// Only a real JSON boolean counts; a string value such as
									// "false" leaves bValue false.
									if (valueObj instanceof Boolean) {
										bValue = (boolean) valueObj;
										AppLogger.logInfo(logTag, "boolean bValue " + bValue);
									}
								}
			
								// If several items match, the last one decides isAllow.
								if ("bool".equals(itemDataType.trim().toLowerCase(Locale.US)) && "NOTI_SHP_EVT_BNFT_INST_YN".equalsIgnoreCase(itemName.trim().toUpperCase(Locale.US))) {
									isAllow = bValue;
								}
								
								String originDesc = null;

								AppLogger.logInfo(logTag, "item " + k + ", title: " + itemTitle + ", name: " + itemName + ", originDesc: " + originDesc);
							}
						}
					}
				}

				if (needToast && jsonObj.has("pushAgreeInfo")) {
					JSONObject objToastInfo = jsonObj.getJSONObject("pushAgreeInfo");
					String title = objToastInfo.getString("title");
					String testText = objToastInfo.getString("text");
					String toastSender = objToastInfo.getString("sender");
					String toastDate = objToastInfo.getString("date");
					String toastDesc = objToastInfo.getString("desc1");
					// The dialog text is sender, date, the text with {{result}} replaced, a blank
					// line, then desc1; for example the text "Push {{result}}" becomes "Push "
					// followed by the deny string when isAllow is false.
					String toastToal = toastSender + "\n" + toastDate + "\n";

					if (isAllow) {
						toastToal += testText.replace("{{result}}", getString(R.string.allow));
					} else {
						toastToal += testText.replace("{{result}}", getString(R.string.deny));
					}
					toastToal += "\n\n" + toastDesc;

					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
					alert_confirm.setIcon(R.drawable.logo)
							.setTitle(title)
							.setMessage(toastToal)
							.setPositiveButton(R.string.message_ok, null)
							.setCancelable(false)
							.create().show();
				}
			} else {
				AppLogger.logInfo(logTag, "parseJSON(String, showPopup: " + needToast + "), length: " + 0);
			}
		} catch (JSONException e) {
			AppLogger.logError(logTag, "parseJSON", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		try {
			if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
				AppLogger.logInfo(logTag, "onConfigurationChanged(Configuration newConfig) : PORTRAIT");
			} else {
				AppLogger.logInfo(logTag, "onConfigurationChanged(Configuration newConfig) : LANDSCAPE");
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}
	
	/**
	 * Routes results by request code: the ZXing scan, TestActivity (221), and the two file chooser
	 * codes. Every code that does not return early also reaches the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int result, Intent intent) {
		try {
			AppLogger.logInfo(logTag, "onActivityResult(requestCode: " + requestCode + ", result: " + result + ", Intent)");
			
			switch ( requestCode ) {
			case IntentIntegrator.REQUEST_CODE:
				// parseActivityResult returns null when the request code is not the scanner's;
				// null contents mean the scan was cancelled.
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, result, intent);
			    if ( scanResult != null ) {
			        // handle scan result
			    	if ( scanResult.getContents() == null ) {
			    		AppLogger.logInfo(logTag, "Cancelled scan");
			    	} else {
			    		AppLogger.logInfo(logTag, "Scanned : " + scanResult.getContents());
			    		String scannedResult = scanResult.getContents();
			    		// The page's key comes from QRScanActivity's static field, not from the
			    		// scan result.
			    		passBarcodeResult(QRScanActivity.barcodeKey, scannedResult);
			    	}
			    }
					break;
			// TestActivity may return a URL to open; it is used only when longer than one
			// character after trimming, and loadUrl still checks it with UrlValidator.
			case 221:
				if ( result == RESULT_OK ) {
					String newUrl = intent.getStringExtra("INTENT_PARAMETER_NEW_URL_TO_GO");
					AppLogger.logInfo(logTag, "onActivityResult(" + requestCode + ", " + result + ", Intent), newURLToGo: " + newUrl);
					if ( newUrl != null && newUrl.trim().length() > 1 ) {
						loadUrl(newUrl);
					}
				} else {
					AppLogger.logInfo(logTag, "onActivityResult(" + requestCode + ", " + result + ", Intent), BARCODE SCAN activity FAILED or CANCELLED");
				}
				break;

			case 100001:	// 이전
				// With no pending callback, the method returns here, before the superclass call at
				// the end.
				if( fileUploadCallback == null ) return;
				Uri uri = intent != null && result == RESULT_OK ? intent.getData() : null ;
				fileUploadCallback.onReceiveValue(uri);
				fileUploadCallback = null;
				break;
			// parseResult turns the result code and intent into a Uri array, or null on cancel;
			// the field is cleared either way so the next chooser starts fresh.
			case 100002:	 // >= Lollipop
				if( fileUploadCallbacks == null ) return;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					fileUploadCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result, intent));
				}
				fileUploadCallbacks = null;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
		super.onActivityResult(requestCode, result, intent);
	}

	/**
	 * Safe to call from any lifecycle point; a logged-out state hides the badge right away.
	 */
	public void updateTocUnreadMessageCount(boolean reloadChat, String from) {
		try {
			AppLogger.logInfo(logTag, "TOC > updateTocUnreadMessageCount reloadChat=" + reloadChat + ", from=" + from);
				// The badge is refreshed only while logged in. reloadChat reloads the chat before
				// counting. When logged out, the badge is hidden.
				if (isLoggedIn()) {
					if (reloadChat) {
						// 톡 다시 로딩
						UrlLauncher.getInstance().reload();
					}
					// 톡 안읽은 메시지 갯수 체크
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// Posted to the end of the main queue, so the list is loaded after
								// the reload call above has returned.
								UrlLauncher.getInstance().loadList(tocCountListener);
							} catch (Exception e) {
								AppLogger.logException(logTag, e);
							}
						}
					}, 0);
				} else {
					TextView tvCount = (TextView) findViewById(R.id.tv_11toc_count);
					tvCount.setVisibility(View.GONE);
				}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}
}
