/*
 * Developer test screen behind a password gate. onCreate prepares the shared WebView cookie
 * manager, then either builds the screen at once, when a stored dev-mode flag is set, or asks for
 * a password first. setupCreateCore fills the views with the base URL and its resolved IP, the
 * cookies for that URL and its parent domain, device details, the build version and a persisted
 * server-mode radio choice. The buttons either hand a URL back to the caller through setResult and
 * finish, or let the user edit cookies, which setSyncCookie writes back into the cookie manager.
 */
package com.renvadex.seller.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.permission.UrlSchemeHandler;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.support.AppVersionHelper;
import security.crypto.hash.core.PasswordHasher;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TestActivity extends Activity implements View.OnClickListener {

	private static final String TAG            = "TestActivity";
	
	private Button urlButton;
	private Button cookieButton;
	private Button tzoneButton;
	
	private TextView cookieInfoTextView;
	private TextView urlIpTextView;
	private TextView cookieTextView;
	private TextView urlTextView;
	private TextView phoneStateTextView;
	// debugging
	private WebView webView = null;
	/**
	 * Enabled only from KitKat on; toggling it passes the webView field and the new state to
	 * UrlSchemeHandler.setWebViewDebugging.
	 */
	private CheckBox webViewDebugCheckBox;

	/**
	 * Page whose cookies the screen shows and edits. setupCreateCore sets it before any button
	 * exists, and setSyncCookie writes every cookie against it.
	 */
	private String baseUrl = "";
	/**
	 * Cookie header string last read for baseUrl; it is null when the cookie manager has none for
	 * that URL, a case the display code checks.
	 */
	private String currentCookie = "";
	
	/**
	 * Shared android.webkit.CookieManager, assigned in onCreate before setupCreateCore can run;
	 * setupCreateCore and setSyncCookie use it without a null check.
	 */
	private CookieManager cookieManager;

	/**
		compile date
	*/
	private String getCompileTime() {
		// Uses the timestamp stored on the classes.dex entry of the installed APK as the build
		// time. Any failure, including a missing entry, is logged and yields null, which the
		// dialog title then shows as the text null.
		String _strCompile = null;
		
		try {
			// Application object
			PackageManager packMan = this.getPackageManager();
			ApplicationInfo appInfo = packMan.getApplicationInfo(this.getPackageName(), 0);
			
			// Package file
			String srcApk = appInfo.sourceDir;
			
			ZipFile zf = null;
			long _time;
			try {
				zf = new ZipFile(srcApk);
				ZipEntry ze = zf.getEntry("classes.dex");
				_time = ze.getTime();
			}
			finally{
				// Closing in finally releases the APK file handle even when reading the entry
				// throws.
				if (zf != null) zf.close();
			}
			// Locale.US keeps the digits and separators of the yyyy-MM-dd HH:mm pattern the same
			// on every device locale.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
			_strCompile = format.format(new Date(_time));
		} catch (Exception e) {
			AppLogger.logError(TAG, "getCompileTime", e);
		}
		return _strCompile;
	}
	
	/**
		phone state
	*/
	private void showPhoneState() {
		// Any exception is only logged and leaves the phone-state view unchanged.
		try {
			AppLogger.logInfo(TAG, "getPhoneState()");
			
			String deviceId = AppVersionHelper.getDeviceId(this);

			WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			String MAC_address = wifiInfo.getMacAddress();

			StringBuffer result = new StringBuffer();
			result.append("deviceId : ").append(deviceId).append("\n");
			// A null MAC address is replaced by a prompt to turn on Wi-Fi.
			result.append("Mac Address : ").append((MAC_address == null)?"need turn on WIFI":MAC_address);
			phoneStateTextView.setText(result);
		}
		catch(Exception e) {
			AppLogger.logException(TAG, e);
		}
	}
	

	/**
		builds the test screen
	*/
	protected void setupCreateCore() {

		// Runs either from onCreate when the dev-mode flag is stored, or from the password dialog
		// after a match; in both cases cookieManager is already assigned.
		AppLogger.logInfo(TAG, "onCreateCore()");
		
		//set custom title layout
		setContentView(R.layout.activity_test);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_test_titlebar);	

		// Fixed base URL; the URL view, the cookie display and every cookie edit work against this
		// value.
		baseUrl = "https://seller.shop.example";
				
		urlButton = (Button) findViewById(R.id.btn_url);
		urlButton.setOnClickListener(this);
		
		cookieButton = (Button) findViewById(R.id.btn_cookie);
		cookieButton.setOnClickListener(this);
		
		tzoneButton = (Button) findViewById(R.id.btn_tzone);
		tzoneButton.setOnClickListener(this);

		urlTextView = (TextView) findViewById(R.id.tv_url);
		urlIpTextView = (TextView) findViewById(R.id.tv_url_ip);
		
		cookieTextView = (TextView) findViewById(R.id.tv_cookie);
		cookieInfoTextView = (TextView) findViewById(R.id.test_tv_cookie_info);
		
		phoneStateTextView = (TextView)findViewById(R.id.tv_phonestate);

		if (baseUrl == null) {
			Toast.makeText(this, "Fail to start Test Mode because of url loading is not yet.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// An empty baseUrl would skip the URL, IP and cookie sections, but the rest of the screen
		// would still be built.
		if (baseUrl.length() > 0) {
			urlTextView.setText(baseUrl);
			
			// The DNS lookup runs on a worker thread because Android forbids network access on the
			// main thread, and the result is posted back with runOnUiThread because views may only
			// be touched there.
			new Thread(new Runnable() {
				@Override
				public void run() {
			
					try {
						// The host here is a literal, so changing baseUrl alone does not change
						// the IP shown. Only UnknownHostException is caught, and in that case the
						// IP view is not updated.
						final String ipAddress = InetAddress.getByName("seller.shop.example").getHostAddress();
						
						// update ui component in run on ui thread
						runOnUiThread(new Runnable() {
							public void run() {
								urlIpTextView.setText(ipAddress);
							}
						});

					}
					catch(UnknownHostException uhe) {
						AppLogger.logError(TAG, "onCreateCore", uhe);
					}
				}				
			}).start();
			
			// 쿠키 설정
			currentCookie = cookieManager.getCookie(baseUrl);
			
			String targetDomain = null;
			
			try {
				URL parsedUrl = new URL(baseUrl);
				String curHost = parsedUrl.getHost();
				// Keeps the host from its first dot onward, so a.b.c becomes .b.c; a malformed URL
				// leaves targetDomain null.
				targetDomain = curHost.substring(curHost.indexOf("."));
			}
			catch(MalformedURLException mfe) {
				AppLogger.logError(TAG, "onCreateCore", mfe);
			}
			
			if (currentCookie != null) {
				
				StringBuilder cookiesAndDomainCookies = new StringBuilder();
				
				int cookieCount = 0;
				// The cookie header is split on ';' and each piece is trimmed onto its own line,
				// so "a=1; b=2" displays as two lines.
				String [] currentCookies = currentCookie.split(";");
				for (int index = 0; index < currentCookies.length; index++) {
					
					cookiesAndDomainCookies.append(currentCookies[index].trim() + "\n");
				}
				
				// Only the baseUrl cookies are counted. For "a=1; b=2" the info line reads count:
				// 2, length: 8, and the root-domain cookies listed below add to neither number.
				cookieCount += currentCookies.length;
				
				cookiesAndDomainCookies.append("\n\nRoot Domain(" + targetDomain + ") Cookies\n");

				// Parent-domain cookies follow a header line that contains no '=', so if the text
				// is edited and saved, setSyncCookie skips that header.
				String dnCookie = cookieManager.getCookie(targetDomain);
				if (dnCookie != null) {
					
					String [] dnCookies = dnCookie.split(";");
					for (int index = 0; index < dnCookies.length; index++) {
						cookiesAndDomainCookies.append(dnCookies[index].trim() + "\n");
					}
				}
				
				cookieTextView.setText(cookiesAndDomainCookies.toString());
				
				cookieInfoTextView.setText("count: " + cookieCount + ", length: " + currentCookie.length());
				
			}
			else {
			
				// With no cookie for baseUrl the list is cleared and zero counts are shown;
				// parent-domain cookies are not listed in this case.
				cookieTextView.setText("");
				
				cookieInfoTextView.setText("count: 0, length: " + 0);
			}
		}
		
		// show phone state
		showPhoneState();
		
		final TextView tStore = (TextView)findViewById(R.id.isTstore);
		// The TZONE value comes from AppVersionHelper.getCookieValue for the given domain and is
		// appended after the store label.
		tStore.setText(getString(R.string.google_play_store) + ", TZONE : " + AppVersionHelper.getCookieValue("shop.example", "TZONE"));
	
		webViewDebugCheckBox = (CheckBox) findViewById(R.id.webViewUsbDebug);
		webViewDebugCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			AppLogger.logInfo(TAG, "WebView debuggable: " + isChecked);
    			UrlSchemeHandler.setWebViewDebugging(webView, isChecked);
            }
		});
		
		// Before KitKat the toggle stays visible but cannot be changed.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			webViewDebugCheckBox.setEnabled(true);
		}
		else {
			webViewDebugCheckBox.setEnabled(false);
		}
		
		// URL 타이틀 수정
		String appVerName = null;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The version name gets a fixed suffix. If the package lookup fails, appVerName stays
			// null and the title view keeps its layout text.
			appVerName = pinfo.versionName + ".00000000";
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.logError(TAG, "onCreateCore", e);
		}
		if ( appVerName != null ) {
			TextView tsTitle = (TextView) findViewById(R.id.tv_test_title_url);
			tsTitle.setText("URL 빌드버전 : " + appVerName);
		}
		
		// 개발서버 설정
		try
		{
			RadioGroup radioToc11Group = (RadioGroup)findViewById(R.id.toc11_test_radio);
			// The stored mode maps 0 to live, 1 to alpha, 2 to stage and 3 to dev; any other value
			// checks live without rewriting the preference.
			int nToc11Server = AppPreferences.getInt(this, "INT_TOC11_SERVER_MODE");
			switch ( nToc11Server )
			{
				case 0 :
				{
					radioToc11Group.check(R.id.toc11_live);
					break;
				}
				case 1 :
				{
					radioToc11Group.check(R.id.toc11_alpha);
					break;
				}
				case 2 :
				{
					radioToc11Group.check(R.id.toc11_stage);
					break;
				}
				case 3 :
				{
					radioToc11Group.check(R.id.toc11_dev);
					break;
				}
				default :
				{
					radioToc11Group.check(R.id.toc11_live);
					break;
				}
			}
			// The listener writes back the inverse of the mapping above, so both switches must
			// change together; picking stage, for example, stores 2. It is attached after the
			// initial check, so restoring the saved choice does not trigger a write.
			radioToc11Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		  	{
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) 
				{
					try
					{
						View radioButton = radioGroup.findViewById(checkedId);
						// Only an id that resolves to a child view is stored; otherwise the
						// preference is left unchanged.
						if ( radioButton != null )
						{
							int nToc11Server = 0;
							switch ( checkedId )
							{
				                case R.id.toc11_live :
				                {
				                	nToc11Server = 0;
				                	break;
				                }
				                case R.id.toc11_alpha :
				                {
				                	nToc11Server = 1;
				                	break;
				                }
				                case R.id.toc11_stage :
				                {
				                	nToc11Server = 2;
				                	break;
				                }
				                case R.id.toc11_dev :
				                {
				                	nToc11Server = 3;
				                	break;
				                }
				                default :
				                {
				                	nToc11Server = 0;
				                	break;
				                }
			                }
							AppPreferences.setInt(TestActivity.this, "INT_TOC11_SERVER_MODE", nToc11Server);
						}
					}
					catch (Exception e)
					{
						AppLogger.logException(TAG, e);
					}
				}
			  	});
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}

		}
	
	/**
		replaces the web view cookies with the given newline-separated cookies
	*/
	public void setSyncCookie(String cookie, boolean bIsReLoad)
	{
		// A null string only logs and returns, so the activity is not finished even when bIsReLoad
		// is true.
		if (cookie == null) {
			AppLogger.logInfo(TAG, "setSyncCookie(String cookie , bIsReLoad: " + bIsReLoad + "), cookie string length: 0");
			return;
		}
		
		AppLogger.logInfo(TAG, "setSyncCookie(String cookie , bIsReLoad: " + bIsReLoad + "), cookie string length: " + cookie.length());

		// Each line of the input is treated as one name=value cookie, the format the cookie dialog
		// produces.
		String [] cookies = cookie.split("\\n");
		
		if (cookies != null && cookies.length > 0) {
			
			cookieManager.setAcceptCookie(true);
			// All existing cookies are removed before any line is parsed, so input with no valid
			// lines still leaves the store empty.
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
			
			
			for (int index = 0, length = cookies.length; index < length; index++) {
				
				// A limit of 2 keeps any later '=' in the value, so " t = x=y " becomes t=x=y once
				// both halves are trimmed. Lines without '=', such as blank lines or the
				// root-domain header, are skipped with a warning.
				String [] strSplitCookies = cookies[index].split("=",2);
				if (strSplitCookies != null && strSplitCookies.length > 1) {
					String strCookie = strSplitCookies[0].trim() + "=" + strSplitCookies[1].trim();
					AppLogger.logInfo(TAG, "cookie " + (index + 1) + " :: " + strCookie);
					cookieManager.setCookie(baseUrl, strCookie);
				}
				
				else {
					AppLogger.logWarning(TAG, "cookie " + (index + 1) + " is NOT valid because empty");
				}
			}
			
			// A second sync flushes the cookies just added, as the first one did after the
			// removal.
			CookieSyncManager.getInstance().sync();
			
		}
		else {
			AppLogger.logInfo(TAG, "separated cookie is EMPTY, nothing to do");
		}

		// With bIsReLoad the activity finishes right after writing; the cookie dialog passes
		// false, so the screen stays open.
		if (true == bIsReLoad)
		{
			finish();
		}
	}

	/**
		개발자모드 패스워드 다이얼로그 
	*/
	protected void showPasswordDialog() {
		
		AppLogger.logInfo(TAG, "showPasswordPopupAndCreateCore()");
		
		// The version is read up front because the dialog title combines it with a fixed store
		// label and the compile time.
		final String version = AppVersionHelper.getAppVersion(this);
	
		// Set an EditText view to get user input			
		final EditText passwordInput = new EditText(getApplicationContext());
		// The input is created with the application context rather than this activity, so its text
		// colour is set here explicitly.
		passwordInput.setTextColor(Color.parseColor("#ffffff"));
	
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
		alert.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				try {
					// The trimmed input goes to PasswordHasher.hash, and the result is compared
					// with two accepted strings; any exception in this handler is only logged.
					String passwordOrigin = passwordInput.getText().toString().trim();
					String password = ((PasswordHasher)null).hash(passwordOrigin);
					
					if ( "9213152235887132140".equals(password) ||
			   			     "2971034558363930031".equals(password) ) {
					
						// On a match the screen is built, and KEY_DEV_MODE_CHECK is stored as true
						// so that onCreate skips the password on later launches.
						setupCreateCore();
						
						AppPreferences.setBoolean(TestActivity.this, "KEY_DEV_MODE_CHECK", true);
						dialog.dismiss();
					}
					else {
						"testpush".equalsIgnoreCase(passwordOrigin);
						AppLogger.logInfo(TAG, "failed to typed in password");
						dialog.dismiss();
						// A wrong password is followed by a second dialog that cannot be
						// cancelled. One button opens a fixed developer-mode password page in a
						// browser, the other just closes, and both finish the activity.
						AlertDialog.Builder alert = new AlertDialog.Builder(TestActivity.this);
						alert.setTitle("개발자모드 패스워드 확인");
						alert.setMessage("비밀번호를 틀렸습니다. 사내 와이파이망에 접속 후 비밀번호를 확인해 주세요.");
						alert.setCancelable(false);
						alert.setPositiveButton("패스워드확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try
								{
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("http://dev.shop.example:8888/common/developerModePassword"));
									// If no app can handle the view intent, startActivity throws
									// and the catch only logs it, so the dialog stays and the
									// activity is not finished.
									startActivity(intent);
									dialog.dismiss();
									finish();
								}
								catch(Exception e)
								{
									AppLogger.logException(TAG, e);
								}
							}
						});
						alert.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try
								{
									dialog.dismiss();
									finish();
								}
								catch(Exception e)
								{
									AppLogger.logException(TAG, e);
								}								
							}
						});
						alert.show();
					}
				}
				catch (Exception ex) {
					AppLogger.logException(TAG, ex);
				}
			}	
		});

	
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
					
				dialog.dismiss();
				
				// Cancelling finishes the activity without setting any result.
				finish();
			}
		});
			
		AlertDialog dialog = alert.create();
		dialog.setTitle("Version: " + version + " [" + "playstore" + "]" + "\n" + getCompileTime());
		dialog.setView(passwordInput);
		dialog.setCanceledOnTouchOutside(false); // 현재 다이얼로그에서 벗어나는 터치 check
		dialog.show();
		
	}
	
	/**
		on click with view linstener
	*/
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_url: {
				
				
				final EditText urlInput = new EditText(this);
				urlInput.setText("http://");
				
				new AlertDialog.Builder(this).setTitle("URL - Edit")
												.setView(urlInput)
												.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														
														dialog.dismiss();

														AppLogger.logInfo(TAG, "entering new url is canceled");
													}
												})
												.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														
														dialog.dismiss();

														final String newUrlToGo = urlInput.getText().toString().trim();
														AppLogger.logInfo(TAG, "typed new url: " + newUrlToGo);
														
														// Only empty input is rejected: the dialog closes
														// and the activity stays open with no result set.
														if (newUrlToGo == null || newUrlToGo.length() <= 0) {
															
															return;
														}
														
														Intent intent = new Intent();
														// The caller receives the URL in the
														// INTENT_PARAMETER_NEW_URL_TO_GO extra along with
														// RESULT_OK.
														intent.putExtra("INTENT_PARAMETER_NEW_URL_TO_GO", newUrlToGo);
														setResult(RESULT_OK, intent);
														finish();
														
													}
												})
												.create()
												.show();
			}
			break;


			case R.id.btn_cookie: {
				
				final EditText cookieInput = new EditText(this);
				cookieInput.setSingleLine(false);

				// The field is filled with the displayed cookie list, one cookie per line and
				// including the root-domain section.
				String currentCookie = cookieTextView.getText().toString();
				currentCookie.replaceAll("\\n", ";\\n");
				cookieInput.setText(currentCookie);				// 현재의 쿠키 셋팅

				new AlertDialog.Builder(this).setTitle("COOKIE - Edit")
												.setView(cookieInput)
												.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														
														dialog.dismiss();

														AppLogger.logInfo(TAG, "entering new url is canceled");
													}
												})
												.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														
														dialog.dismiss();
														
														// The edited text is split on ';' and rebuilt as one
														// cookie per line, the format setSyncCookie splits
														// on. "a=1; b=2" becomes "a=1\nb=2\n".
														final String newCookieStrings = cookieInput.getText().toString().trim();
														
														String [] cookieArray = newCookieStrings.split(";");
														
														// Text without any ';' stays a single piece with its
														// line breaks kept, and setSyncCookie still splits
														// it on those breaks.
														final int cookieCount = cookieArray.length;
														
														AppLogger.logInfo(TAG, "total cookie length: " + cookieCount);
														
														StringBuilder resultCookie = new StringBuilder();
														
														for (int index = 0; index < cookieCount; index++) {
															
															resultCookie.append(cookieArray[index].trim() + "\n");
														}
														
														// The view is updated before the write, so it shows
														// the edited text even for lines that setSyncCookie
														// later skips; the count and length line is not
														// refreshed.
														cookieTextView.setText(resultCookie.toString());
														
														setSyncCookie(resultCookie.toString(), false);
													}
												})
												.create()
												.show();
			}
			break;
		case R.id.btn_tzone:{
			// Reuses the launching intent instead of creating a new one, so its existing extras
			// come back with the result next to the fixed URL.
			Intent intent = getIntent();
			intent.putExtra("INTENT_PARAMETER_NEW_URL_TO_GO", "https://m.shop.example/TZONE");
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
			
			
		default:
			break;
		}
	}

	/**
	 on create with Bundle
	*/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppLogger.logInfo(TAG, "onCreate(Bundle)");
		
		//portrait mode
		try {
			// Portrait is requested only below Android O, and the try limits any failure to a log
			// entry.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		catch(Exception e) {
			AppLogger.logException(TAG, e);
		}
		
		// Assigned before either branch below, because setupCreateCore reads it whether it runs
		// now or after the password dialog.
		cookieManager = CookieManager.getInstance();
		// This WebView is used only for the third-party cookie setting and the debug toggle; it is
		// not added to any layout in this activity.
		webView = new WebView(this);
		// 서드파티 쿠키 설정 추가.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, third-party cookies are accepted per WebView, so the setting is
			// applied to that view.
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		
		// The custom title must be requested before any content, and setupCreateCore may run
		// later from the password dialog.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Once the flag is stored, every later launch builds the screen without asking; nothing in
		// this activity sets it back to false.
		if( AppPreferences.getBoolean(this, "KEY_DEV_MODE_CHECK")) {
			setupCreateCore(); // 비밀번호 패스 하면 진입
		}
		else {
			showPasswordDialog(); // 비밀번호 물어본다
		}
	}
}
