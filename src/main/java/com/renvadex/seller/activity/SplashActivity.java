/*
 * Runs the launch sequence that gates entry to MainV2Activity. Each onResume starts a chain of
 * asynchronous steps in which each callback triggers the next: a network check with retries,
 * fetching and storing the FCM token, registering that token (which also saves the etiquette
 * times), a server status check, a login check, and then fetching the version and menu. The
 * version result can stop the chain at an update dialog. Otherwise goMainActivity shows a one-time
 * permission dialog and a one-time push agreement dialog, whose answers re-enter goMainActivity,
 * before it starts the main screen with the push extras that onCreate captured in fields.
 */
package com.renvadex.seller.activity;

import app.chat.room2.EtiquetteTimer;
import app.util.NotificationHelper;
import app.util.UrlValidator;
import useragent.NetworkChecker;
import app.useragent.UserAgentHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.permission.VolleySingleton;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.support.AppVersionHelper;
import com.renvadex.seller.url.UrlDefines;
import com.renvadex.seller.data.JSON_Menu_And_Version_Info;
import com.renvadex.seller.v2.activity.MainV2Activity;
import com.renvadex.seller.v2.activity.PermissionAgreeDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen activity. It keeps the four push-related values from the launch intent in fields,
 * so they outlive the asynchronous steps and are still available when goMainActivity builds the
 * main-screen intent.
 */
public class SplashActivity extends Activity {
	
	/** push 메세지를 통해서 전달된 화면 URL */
	private String webViewUrl = null;
	
	/** push 메세지 타입 (예: 고객문의) */
	private String notificationMsgType = null;
	
	/** push 메세지 ID */
	private String notificationMsgId = null;
	
	/**
	 * Chat room type from the "roomType" extra. Like the other push fields, it stays null when the
	 * extra is absent and is forwarded unchanged, without validation, to MainV2Activity.
	 */
	private String roomType = null;

	
	
	/**
	 * Sends the auto-login check request, and once any response arrives, moves on to
	 * getMenuAndAppVersionInfo. The result is never examined, so neither a failed request nor an
	 * empty body stops the launch.
	 */
	private void checkAutoLogin() {
		
		try{
			
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "checkAutoLogin()");

			final String url = UrlDefines.getLoginCheckUrl(SplashActivity.this, "select");		// check auto login info.
			
			VolleySingleton.getInstance(SplashActivity.this).getString(url, new VolleySingleton.StringRequestCallback() {
				
				@Override
				public void onStringResult(String url, boolean status, String content, String error) {
					try{
						AppLogger.logInfo(SplashActivity.class.getSimpleName(), "onReceived(success: " + status + ", String response, error: " + error + "), response length: " + (content == null ? 0 : content.trim().length()) + ", content: " + content);
						// Reached for success and failure alike; status, error and content are
						// only logged before the chain continues.
						getMenuAndAppVersionInfo();
					}catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});

			
		}catch (Exception e) {
			// If building the URL or queuing the request throws, the exception is logged and
			// nothing further is called, so the splash screen stays as it is.
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		try {
			
			int orientation = newConfig.orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				AppLogger.logInfo(SplashActivity.class.getSimpleName(), "onConfigurationChanged(Configuration newConfig) : PORTRAIT");
			} else {
				AppLogger.logInfo(SplashActivity.class.getSimpleName(), "onConfigurationChanged(Configuration newConfig) : LANDSCAPE");
			}
		} catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		// Android O 미만에서는 세로 모드로 고정한다.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			try{
				// A failure to lock the orientation is logged and setup continues with the layout
				// below.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}catch (Exception e) {
				AppLogger.logException(SplashActivity.class.getSimpleName(), e);
			}
		}
		
		//---------------------------------
		// 1. 커스텀화면 설정
		//---------------------------------
		try{
			// The layout, user agent, cookie removal, extra parsing and channel creation share one
			// try block, so an exception in an earlier step skips every step after it in this
			// block.
			setContentView(R.layout.splash);

			// init UserAgent
			UserAgentHelper.getInstance().initUserAgent(this);


			// 세션 쿠키를 제거한다.
			CookieManager.getInstance().removeSessionCookie();

			//---------------------------------
			// 2. GCM 알람용 파라미터 확인
			//---------------------------------
			Intent intent = getIntent();
	
			// Each extra is copied only if present, so a missing key leaves its field null.
			// goMainActivity later forwards the three message fields as they are, and the URL only
			// after validation.
			if(intent != null)
			{
				// 1) 알람을 통해서 이동할 화면 URL을 지정한다.
				if(intent.hasExtra("INTENT_EXTRA_WEBVIEW_URL")) {
					webViewUrl = intent.getStringExtra("INTENT_EXTRA_WEBVIEW_URL");
				}
				
				// 2) 알람 메세지 타입 (예: 고객문의)
				if(intent.hasExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE"))
					notificationMsgType = intent.getStringExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE");
				
				// 3) 알람 메세지 ID
				if(intent.hasExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID")) {
					notificationMsgId = intent.getStringExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID");
				}
				
				// 4) 채팅방 타입
				if(intent.hasExtra("roomType")) {
					roomType = intent.getStringExtra("roomType");
				}
				
			}

			//NOTIFICATON CHANNEL 생성
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// NotificationChannel and getNotificationChannel exist only from API 26, hence the
			// version guard. The channel is created only when no channel with this id is
			// registered yet.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try{
					if(manager.getNotificationChannel("SOFFICE_NOTIFICATION_ID") == null) {
						String channelName = "예시마켓 모바일 셀러센터 알림";
						String channelDescription = "예시마켓 모바일 셀러센터 알림";
						int importance = NotificationManager.IMPORTANCE_DEFAULT;
						android.app.NotificationChannel mChannel = new NotificationChannel("SOFFICE_NOTIFICATION_ID", channelName, importance);
						mChannel.setDescription(channelDescription);
						manager.createNotificationChannel(mChannel);
					}
				} catch(Exception e) {
					AppLogger.logException(SplashActivity.class.getSimpleName(), e);
				}
			}

			// 3) PUSH ALARM CHANNEL 생성
			NotificationHelper.createChannel(manager);
			
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "*** sMsgType: "+notificationMsgType + ", sInitUrl: "+ webViewUrl + ", " );
	
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}

	
	@Override
	protected void onResume() {
		// Restarts the whole launch chain every time the activity returns to the foreground. For
		// example, returning from the update page opened by a forced-update dialog, which does not
		// finish this activity, runs every check again.
		super.onResume();

		try{
			retryNetworkCheck(3);
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}


	/**
	 * 네트워크 상태를 체크하고, 네트워크연결이 되었으면 다음 단계 (푸시 상태 확인, 서버 체크 및 버전 체크)를 수행한다.
	 * 네트워크 연결이 없으면, 다시 네트워크 연결을 확인하고, 네트워크 연결 실패가 반복된다면 네트워크 설정 안내 다이얼로그를 표시한다.
	 */
	private void retryNetworkCheck(final int iRetryCount){

		try{

			// With iRetryCount 3 the network is checked up to four times, one second apart. If
			// every check fails, the settings dialog appears about four seconds after the first
			// check. A success on any attempt continues with checkPushStatus.
			if(!NetworkChecker.isNetworkAvailable(this)){
				// 1) 네트워크 연결이 되지 않았다면, 다시 확인한다.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						try{

							// The count goes 3, 2, 1, 0 across failed checks, so the dialog
							// replaces a further retry only once a check has failed with the count
							// at zero. The runnable is posted to the main looper, so the dialog
							// and the next check run on the UI thread.
							if(iRetryCount<=0){
								// 2-1) retry networkcheck 실패시, 네트워크 안내 및 설정 화면 이동 다이얼로그를 표시한다.
								showNetworkSettingsDialog();
							}else{
								// 2-2) retry to check the network connection.
								retryNetworkCheck(iRetryCount-1);
							}
						}catch (Exception e) {
							AppLogger.logException(SplashActivity.class.getSimpleName(), e);
						}
					}
				}, 1000);

			}else{

				// 3) retry check success, 푸시 상태를 확인한다.
				checkPushStatus();
			}
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}


	}


	/**
	 * Fetches the Firebase instance ID token. A usable token is stored in preferences and handed
	 * to registerPushToken, the next step in the chain.
	 */
	private void checkPushStatus() {
		try {
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "checkPushStatus()");
			// The listener is tied to this activity, so Play services removes it once the activity
			// stops. Only a successful result advances the chain; a failure ends at the error
			// dialog.
			FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(SplashActivity.this, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					showNetworkErrorDialog();
				}
			}).addOnSuccessListener(SplashActivity.this, new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult instanceIdResult) {
					try{
						String iid = instanceIdResult.getToken();

						// A token of two or fewer characters after trimming, such as " ab ",
						// counts as a failure and ends at the error dialog, which finishes the
						// activity. The trimmed token is the one stored in preferences.
						if(iid == null || iid.trim().length() <= 2) {
							//실패
							showNetworkErrorDialog();

						} else {

							// 토큰 저장 정상 완료
							AppPreferences.setString(SplashActivity.this, "KEY_FCM_PUSH_KEY_VALUE", iid.trim());

							// registry fcm push token to server..
							registerPushToken(iid);

						}

					}catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});

		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}


	/**
	 * Queries the server status endpoint. A blocking answer shows a notice whose only button
	 * finishes the activity; every other outcome continues to checkAutoLogin.
	 */
	private void checkServerStatus() {
		
		try{
			
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "checkServerStatus()");
			
			final String url = UrlDefines.getServerCheckUrl();		// check the status of the app server.
			VolleySingleton.getInstance(this).getString(url, new VolleySingleton.StringRequestCallback() {
				@Override
				public void onStringResult(String url, boolean status, String content, String error) {
					try{
						
						AppLogger.logInfo(SplashActivity.class.getSimpleName(), "onReceived(success: " + status + ", String response, error: " + error + "), response length: " + (content == null ? 0 : content.trim().length()) + ", content: " + content);

						JSONObject jsonObj;
						String sCheckContent = null;
						
						boolean bUserNotAllowedToUseService = false;
						
						if (status) {
							if (content != null) {
								try {
									jsonObj = new JSONObject(content);
									
									if (jsonObj.has("serverStatus")) {
										final String sServerStatus = jsonObj.getString("serverStatus");
										if (sServerStatus != null) {
											// The content message is read only when the status
											// blocks the service. For any other status,
											// sCheckContent stays null and the blocking condition
											// below cannot hold.
											if ("N".equalsIgnoreCase(sServerStatus)) {
												
												if (jsonObj.has("content"))
													sCheckContent = jsonObj.getString("content");
												
												bUserNotAllowedToUseService = true;
											}
										}
									}
									
									// Only serverStatus "N" (any case) with non-blank content
									// blocks the app: the dialog finishes the activity and auto
									// login is skipped. "N" without content, any other status, a
									// failed request or unparseable JSON all fall through to
									// checkAutoLogin.
									if (bUserNotAllowedToUseService && sCheckContent != null && sCheckContent.trim().length() > 0) {
										// setCancelable(false) leaves the OK button as the only
										// way to close this notice, and that button always
										// finishes the activity.
										new AlertDialog.Builder(SplashActivity.this).setIcon(R.drawable.logo).setTitle(R.string.message_info).setMessage(sCheckContent).setCancelable(false).setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												try{
													AppLogger.logInfo(SplashActivity.class.getSimpleName(), "onClick(...), server check dialog is confirmed");
													finish();
												}catch (Exception e) {
													AppLogger.logException(SplashActivity.class.getSimpleName(), e);
												}
											}
										}).create().show();
										// Returning here stops the chain: checkAutoLogin is not
										// called, and only the dialog's button can act next.
										return;
									}
									
								} catch (JSONException e1) {
									AppLogger.logError(SplashActivity.class.getSimpleName(), "checkServerStatus", e1);
								}
							}
						}
						
						checkAutoLogin();

					}catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});;
			
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * 네트워크 연결 오류를 안내하고, 확인 시 화면을 종료한다.
	 */
	private void showNetworkErrorDialog() {
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
			builder.setIcon(R.drawable.logo);
			builder.setTitle(getString(R.string.title_notice));
			builder.setMessage(R.string.message_network_disconnect);
	
			// "확인" 버튼 클릭 시.
			builder.setPositiveButton(R.string.title_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					try{
						dialog.dismiss();
						finish();
					}catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});
			builder.setCancelable(false);
			
			// An activity that is already finishing cannot host a new window, so in that case the
			// dialog is skipped and the activity simply ends.
			if(!isFinishing())
				builder.show();
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * 앱 버전 정보 및 좌측메뉴 정보를 읽어온다.
	 */
	private void getMenuAndAppVersionInfo() {
		
		try{
			
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "getMenuAndAppVersionInfo()");

			//---------------------------------
			// App 업데이트 여부 확인을 위한 App 버전 정보를 불러온다.
			// 및 좌측 메뉴 정보를 받아온다.
			//---------------------------------
			final String url = UrlDefines.getAppVersionAndSideMenuUrl(this);
			// Result routing: a successful, non-null response is passed to checkAppVersionUpgrade.
			// If that shows an update dialog and returns true, the dialog's buttons decide the
			// next step; otherwise, and for a failed request or null body, goMainActivity runs.
			VolleySingleton.getInstance(this).getString(url, new VolleySingleton.StringRequestCallback() {
				@Override
				public void onStringResult(String url, boolean status, String content, String error) {
					try{
						AppLogger.logInfo(SplashActivity.class.getSimpleName(), "onReceived(success: " + status + ", String response, error: " + error + "), response length: " + (content == null ? 0 : content.trim().length()) + ", content: " + content);

						// 2. version check and move to the main screen of the app.
						if (status && content != null && checkAppVersionUpgrade(url, SplashActivity.this, content)) {
							return;
						}

						goMainActivity();

					}catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});;
			
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * Records today's date as yyyy-MM-dd, so the "dailychoice" update prompt is offered at most
	 * once per calendar day. If formatting failed, the empty string is stored.
	 */
	private void saveUpdateChoiceDate(){
		
		try{
			
			final String sTodayFormattedDate = getTodayFormattedDate();
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "saveUpdateChoiceDate() : "+sTodayFormattedDate);

			AppPreferences.setString(this, "KEY_LAST_CHOICE_UPDATE_DATE", sTodayFormattedDate);
			
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}
	
	/**
	 * Formats the current time in the device's default time zone. Locale.US keeps the digits
	 * ASCII, so the stored and compared strings match whatever the device language is.
	 */
	private String getTodayFormattedDate(){
		String sTodayDate = "";
		
		try{

			// A new formatter is created on each call, so no SimpleDateFormat instance is shared
			// between calls.
			SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
			sTodayDate = dateFormat.format(new Date(System.currentTimeMillis()));
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "getTodayFormattedDate() :: " + sTodayDate);
			
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
			sTodayDate = "";
		}
		return sTodayDate;
	}

	/**
	 * Static entry point for relaunching the splash flow. It calls MainV2Activity.forceExit()
	 * first, then starts this activity in a fresh task carrying the same four extras that onCreate
	 * reads.
	 */
	public static void restartActivity(final Context context, final String moveUrl, final String msgType, final String msgId, final String roomType){
		
		try{
			
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "restartActivity(Context, moveUrl: " + moveUrl + ", msgType: " + msgType + ")");

			MainV2Activity.forceExit();
			
			Intent intent = new Intent(context, SplashActivity.class);
			// CLEAR_TASK only takes effect together with NEW_TASK, which also lets a non-activity
			// context start this. moveUrl is not validated here; goMainActivity checks it before
			// forwarding. Null extras read back in onCreate as null, the same as absent ones.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			
			// 2) URL이 넘어왔다면 저장한다.
			if (moveUrl != null && moveUrl.length() > 0)
				intent.putExtra("INTENT_EXTRA_WEBVIEW_URL", moveUrl);

			// 3) 알람메세지 타입 저장
			intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", msgType);

			// 4) 알람메세지 아이디 저장
			intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID", msgId);

			// 5) 채팅방 타입 저장
			intent.putExtra("roomType", roomType);

			// Any exception, including a failed start, is logged and swallowed; the caller gets no
			// signal.
			context.startActivity(intent);

			
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}
	

	/**
	 * 에티켓 설정 시간을 파싱하여 저장한다.
	 */
	private void saveEtiquetteTime(final String sEtiquetteTime){
	
		try {
			// The registration response body is parsed as a JSON object. A non-JSON body throws
			// before the timer is touched, so the previously stored times are kept.
			final JSONObject jsonObj = new JSONObject(sEtiquetteTime);

			EtiquetteTimer timer = EtiquetteTimer.getInstance();
			// init runs before either setPref call, and it is given the application context rather
			// than this activity.
			timer.init(getApplicationContext());

			// optString returns an empty string for a missing key, so an absent time is stored as
			// empty rather than skipped. Key names are case-sensitive and are read exactly as
			// written here.
			final String NotiEtiqBgnTm = jsonObj.optString("NotiEtiqBgnTm");
			timer.setPref("ETIQUETTE_FROM_TIME", NotiEtiqBgnTm);
			final String NotiEtiqEndTm = jsonObj.optString("notiEtiqEndTm");
			timer.setPref("ETIQUETTE_TO_TIME", NotiEtiqEndTm);

		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}
	

	/**
	 * Sends the FCM token to the server. Whatever the outcome of the request, the callback
	 * continues to checkServerStatus, and a successful body is also used to save the etiquette
	 * times.
	 */
	private void registerPushToken(final String sRegistrationID){
		
		try{
			//---------------------------------
			// 푸시 토큰(GCM Registration ID 값)을 서버로 전달한다.
			//---------------------------------

			String sUrl = UrlDefines.getGcmRegistrationUrl(this, sRegistrationID);
			// A null URL returns here, and checkServerStatus is not reached.
			if(sUrl==null) {
				return;
			}

			VolleySingleton.getInstance(this).getString(sUrl, new VolleySingleton.StringRequestCallback() {
				@Override
				public void onStringResult(String url, boolean status, String content, String error) {
					try{
						AppLogger.logInfo(SplashActivity.class.getSimpleName(), "onReceived(success: " + status + ", String response, error: " + error + "), response length: " + (content == null ? 0 : content.trim().length()) + ", content: " + content);

						if (status) {
							try {
								// Any exception from saving is caught here, so checkServerStatus
								// below still runs after a malformed body.
								if (content != null)
									saveEtiquetteTime(content);
							} catch (Exception e) {
								AppLogger.logException(SplashActivity.class.getSimpleName(), e);
							}
						}

						// 4. 서버 체크 및 버전 체크(다음 단계)를 진행한다.
						checkServerStatus();
					}catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * Reports the user's push choice as "Y" or "N" and shows the server's confirmation text before
	 * entering the main screen. An empty response goes straight to goMainActivity.
	 */
	private void sendPushAgreement(final boolean bPushAgreement) {
		
		try{
			
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "sendPushNotificationAgreement("+bPushAgreement+")");
		
			String sUrl = UrlDefines.getPushSettingUrl(this, "update", null, (bPushAgreement?"Y":"N"));
			// A null URL returns here without reaching goMainActivity.
			if(sUrl==null) {
				return;
			}

			VolleySingleton.getInstance(this).getString(sUrl, new VolleySingleton.StringRequestCallback() {

				@Override
				public void onStringResult(final String url, final boolean status, final String content, final String error) {

					try{
						final int iContentSize = (content==null?0:content.trim().length());
						AppLogger.logInfo(SplashActivity.class.getSimpleName(), "onReceived(success: " + status + ", String response, error: " + error + "), response length: " + (content == null ? 0 : content.trim().length()) + ", content: " + content);

						if (iContentSize > 0) {

							// Any exception while parsing or building the message lands in the
							// outer catch, which also calls goMainActivity, so a bad response
							// still leads on to the main screen.
							final JSONObject pushAgreeInfo = new JSONObject(content).optJSONObject("pushAgreeInfo");
							final String msgTitle = pushAgreeInfo.optString("title");

							//1. 수신 일시: 수신일시 : -> 수신일시 : 
							final String pushDate = pushAgreeInfo.optString("date").replaceAll("수신 일시: 수신일시 : ", "수신일시 : ");
							

							//2. condition 확인 --> {{result}}-> 수신/거부
							final String suffix = bPushAgreement?"수신":"수신거부";
							// Four fields are joined: sender, date and text on separate lines,
							// then a blank line and desc1. The pattern is escaped because braces
							// are regex syntax in replaceAll; each literal {{result}} becomes the
							// suffix chosen by bPushAgreement.
							final String senderTimeText = (pushAgreeInfo.optString("sender")+"\n"+pushDate+"\n"+pushAgreeInfo.optString("text")+"\n\n"+pushAgreeInfo.optString("desc1")).replaceAll("\\{\\{result\\}\\}", suffix) ;
							
							final AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
							builder.setIcon(R.drawable.logo);
							builder.setTitle(msgTitle);
							builder.setMessage(senderTimeText);
							builder.setCancelable(false);

							// "확인" 버튼 클릭 시.
							builder.setPositiveButton(getString(R.string.title_confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg1) {
											// By this point KEY_FIRST_TIME_RUN is set, so
											// goMainActivity passes its first-run check and starts
											// the main screen.
											goMainActivity();
										}
									});
							builder.show();
						} else {
							goMainActivity();
						}

					} catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
						goMainActivity();
					}
				}

			});
		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * Asks the push question once. Both buttons store KEY_FIRST_TIME_RUN before sending the
	 * choice, and the dialog cannot be cancelled, so one of the two answers is required.
	 */
	private void showPushAgreementDialog(){
		
		try{
			
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "showDialogToAcceptPushNotification()");
		
			final AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
			builder.setIcon(R.drawable.logo);
			builder.setTitle(R.string.title_notice);
			builder.setMessage(R.string.message_push_request_confirmation);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.message_approval), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					try {
						// goMainActivity checks only whether this key exists, so storing true for
						// either answer marks the question as answered.
						AppPreferences.setBoolean(SplashActivity.this, "KEY_FIRST_TIME_RUN", true);
						sendPushAgreement(true);
					} catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});

			builder.setNegativeButton(getString(R.string.message_not_allow), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					try {
						AppPreferences.setBoolean(SplashActivity.this, "KEY_FIRST_TIME_RUN", true);
						sendPushAgreement(false);
					} catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});

			// If the activity is finishing, no dialog appears and no choice is sent, so the key
			// stays unset and the question is asked again on a later launch.
			if (!isFinishing()) {
				builder.show();
			}
		} catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}
	
	/**
	 * 네트워크 연결 오류를 안내하고, 확인 시 Wi-Fi 설정 화면으로 이동한다.
	 */
	private void showNetworkSettingsDialog(){

		try{
			// Shown after every network retry has failed. Both buttons finish this activity;
			// confirming also opens the Wi-Fi settings in a new task, so coming back from there
			// does not return to this finished splash screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
			builder.setIcon(R.drawable.logo);
			builder.setTitle(getString(R.string.title_notice));
			builder.setMessage(R.string.message_network_disconnect);
			
			// "확인" 버튼 클릭 시.
			builder.setPositiveButton(R.string.title_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					try{
						dialog.dismiss();
						finish();

						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});
			
			// "취소" 버튼 클릭 시.
			builder.setNegativeButton(R.string.title_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					try{
						dialog.dismiss();
						finish();
					}catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			});
			
			builder.setCancelable(false);
			if (!isFinishing())
				builder.show();

		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}
	
	private void showPermissionAgreeDialog() {
		try {
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "showPermissionAgreeDialog()");
			
			// If the stored flag is already true, return with no dialog and without continuing to
			// goMainActivity.
			final boolean isPermissionAgree = AppPreferences.getBoolean(this, "KEY_PERMISSION_AGREE");
			
			if(isPermissionAgree)
				return;
			
			final PermissionAgreeDialog dialog = new PermissionAgreeDialog(this);
			
			// The button listener only dismisses the dialog. The dismiss listener below does the
			// real work, so the button and an outside touch both lead to the same path.
			final View.OnClickListener oc = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
				}
			};
			
			dialog.findViewById(R.id.dialog_permission_agree).setOnClickListener(oc);
			// Closing the dialog by its button or by a touch outside ends here. It stores the
			// agreement and re-enters goMainActivity, which now passes the permission check.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog1) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						AppLogger.logException(SplashActivity.class.getSimpleName(), e);
					}
					
					AppPreferences.setBoolean(SplashActivity.this, "KEY_PERMISSION_AGREE", true);
					
					//다음 액티비티로 이동
					goMainActivity();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}
	
	/**
	 * this method starts the main activity and finishes this activity
	 */
	protected void goMainActivity() {
		
		try{
			
			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "goMainActivity()");
			// Acts as a gatekeeper before the main screen. If KEY_PERMISSION_AGREE is absent, the
			// permission dialog is shown; if KEY_FIRST_TIME_RUN is absent, the push question is
			// shown. Both dialogs call back into this method once answered, and only when both
			// keys exist is MainV2Activity started.
			final boolean isPermissionExist =  AppPreferences.contains("KEY_PERMISSION_AGREE");
			
			//권한 동의를 하지 않았을 경우
			if(!isPermissionExist) {
				//동의 다이얼로그를 닫으면 다시 이 메소드가 호출된다.
				showPermissionAgreeDialog();
				return;
			}
			
			//최초 실행 확인
			final boolean isKeyFirstTimeRunExist = AppPreferences.contains("KEY_FIRST_TIME_RUN");

			if(!isKeyFirstTimeRunExist){
				showPushAgreementDialog();
				return;
			}

			try{
				Intent intent = new Intent(this, MainV2Activity.class);
				// Clearing the task, together with finish() below, means the back key on the main
				// screen cannot return to the splash screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				// The URL is forwarded only if it is non-blank and accepted by
				// UrlValidator.isAllowedUrl; otherwise the main screen opens without it. The three
				// message fields below are forwarded even when null.
				if(webViewUrl!=null && webViewUrl.trim().length()>0 && UrlValidator.isAllowedUrl(webViewUrl)) {
					//URL 이 지정되어 있다면, 해당 페이지로 이동한다.
					intent.putExtra("INTENT_EXTRA_WEBVIEW_URL", webViewUrl);
				}

				intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", notificationMsgType);
				intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID", notificationMsgId);
				intent.putExtra("roomType", roomType);


				startActivity(intent);

				finish();
			} catch (Exception e) {
				AppLogger.logException(SplashActivity.class.getSimpleName(), e);
			}

		}catch (Exception e) {
			AppLogger.logException(SplashActivity.class.getSimpleName(), e);
		}
	}
	
	/**
	 * Checks whether an app version upgrade is needed and, if so, shows the update dialog.
	 * Returns true when the update dialog is shown.
	 */
	public boolean checkAppVersionUpgrade(final String sUrl, final Context ctx, final String content) {
		
		try{
			// An empty or blank body returns false at once, and the caller then goes to the main
			// screen.
			final int iJSONStringLength = (content==null?0:content.trim().length());
			
			if(iJSONStringLength < 1){
				AppLogger.logWarning(SplashActivity.class.getSimpleName(), "isThereAnyAppVersionUpgrade(final Context, String json), iJSONStringLength is NULL or empty");
				return false;
			}

			AppLogger.logInfo(SplashActivity.class.getSimpleName(), "parseReturnJSONData(final Context, String json), iJSONStringLength: " + iJSONStringLength + ", content: " + content);


			JSON_Menu_And_Version_Info jsonObj = null;

			if(iJSONStringLength>0){

				AppLogger.logInfo(SplashActivity.class.getSimpleName(), "isThereAnyAppVersionUpgrade(String url, final Context ctx, String json), json: "+content);

				try {
					// A Gson failure is reported to Crashlytics together with the URL and body.
					// jsonObj then stays null, and the method falls through to return false.
					jsonObj = new Gson().fromJson(content, JSON_Menu_And_Version_Info.class);
				} catch (Exception ee) {
					FirebaseCrashlytics.getInstance().recordException(ee);
					FirebaseCrashlytics.getInstance().log("E/isThereAnyAppVersionUpgrade: url: "+sUrl + ", content: " + content);
				}

			}else{
				AppLogger.logWarning(SplashActivity.class.getSimpleName(), "isThereAnyAppVersionUpgrade(String url, final Context ctx, String json), json is empty or null");
			}
				
			if(jsonObj != null && jsonObj.versionInfo != null) {	
				
				AppLogger.logInfo(SplashActivity.class.getSimpleName(), "versionInfo: "+jsonObj.versionInfo.toString());

				//
				// 1. 업데이트가 필요 없는 경우를 체크한다.
				//
				if (jsonObj.versionInfo.updateWy != null) {
					// Either updateWy "none" or updateYn "N" turns the prompt off before any
					// version comparison.
					if ("none".equals(jsonObj.versionInfo.updateWy)) {
						return false;
					}
				}

				if (jsonObj.versionInfo.updateYn != null) {
					if ("N".equals(jsonObj.versionInfo.updateYn)) {
						return false;
					}
				}
				
				//version check
				final int iRecentVersion = Integer.parseInt(jsonObj.versionInfo.recentVersion);
				// recentVersion is compared as an integer with the installed version code. A
				// non-numeric value throws, and the outer catch turns that into a false return.
				// For example, installed 40 and recent 42 goes on to the prompt; installed 42 and
				// recent 42 logs and returns false.
				final int iCurrentVersionCode = AppVersionHelper.getCurrentVersionCode(this);
				
				if(iCurrentVersionCode < iRecentVersion) {

					// "dailychoice", matched ignoring case, limits the prompt by date string. If
					// the stored date equals today's yyyy-MM-dd, no dialog is shown; otherwise
					// today is saved before the dialog appears, whichever button the user then
					// picks.
					if ("dailychoice".equalsIgnoreCase(jsonObj.versionInfo.updateWy)){
						final String sLastChoiceUpdateDate = AppPreferences.getString(this, "KEY_LAST_CHOICE_UPDATE_DATE");
						final String sTodayDate = getTodayFormattedDate();
						AppLogger.logInfo(SplashActivity.class.getSimpleName(), "sLastChoiceUpdateDate: "+sLastChoiceUpdateDate+", sTodayDate: "+sTodayDate);
						if(sLastChoiceUpdateDate.equalsIgnoreCase(sTodayDate)){
							AppLogger.logInfo(SplashActivity.class.getSimpleName(), "today date is the same like last choice update, so do NOT show update dialog");
							return false;
						}else{
							saveUpdateChoiceDate();
						}
					} else {
							//업데이트 다이얼로그를 표시할지 말지 체크한다.
						final long iPopupShownVersion = AppPreferences.getInt(this, "INT_UPDATE_POPUP_VERSION");
						// Other modes show the prompt once per server version unless updateWy is
						// "force". For example, stored 41 and recent 42 stores 42 and shows the
						// dialog; on the next launch, 42 >= 42 skips it, while "force" shows it
						// every time.
						if(iPopupShownVersion >= iRecentVersion && !"force".equals(jsonObj.versionInfo.updateWy)){
							//현재 서버 버전이 팝업이 보여진 버전과 같다면, 다시 보여주지 않는다. 단 강제 업데이트는 계속 보여줘야 한다.
							AppLogger.logInfo(SplashActivity.class.getSimpleName(), "Do NOT show update dialog because shown="+iPopupShownVersion+" >= updateVersion="+iRecentVersion+", or updateWy is not 'force'.");
							return false;
						}else{
							//업데이트 버전이 기존에 보여줬던 버전 보다 크다면 새롭게 그 버전으로 업데이트를 해주어야하기 때문에, 값을 업데이트 해준다.
							AppPreferences.setInt(this, "INT_UPDATE_POPUP_VERSION", iRecentVersion);
						}
					}

					// The dialog is built on ctx, so ctx must be able to show windows;
					// getMenuAndAppVersionInfo passes this activity.
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setIcon(R.drawable.logo).setTitle(R.string.message_info).setMessage(jsonObj.versionInfo.notice).setCancelable(false);

					// "업데이트" 버튼 클릭 시.
					builder.setNegativeButton(R.string.update, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							try {
								// The update button opens the update page and finishes this
								// activity, so the launch chain ends here.
								dialog.dismiss();
								AppVersionHelper.openUpdatePage(SplashActivity.this);
								finish();
							} catch (Exception e) {
								AppLogger.logException(SplashActivity.class.getSimpleName(), e);
							}
						}
					});

					//업데이트 방법에 따라서 닫기대상이 달라짐
					final String updateWy = jsonObj.versionInfo.updateWy;
					builder.setPositiveButton("force".equals(updateWy) ? R.string.navigation_close : R.string.later,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							//팝업 우측버튼 클릭 시
							try {
								arg0.dismiss();
								//강제 업데이트일 경우
								//강제 업데이트를 거부할 경우 MainActivity 로 갈 수 없다
								if ("force".equals(updateWy)) {
								    // This activity is not finished in this branch, so coming back
								    // to it runs onResume and the whole chain again, reaching this
								    // dialog for as long as the installed version is still behind.
								    AppVersionHelper.openUpdatePageFromContext(ctx.getApplicationContext());
								} else {
									goMainActivity();
								}
							} catch (Exception e) {
								AppLogger.logException(SplashActivity.class.getSimpleName(), e);
							}
						}
					});

					builder.create().show();

					// Returning true tells getMenuAndAppVersionInfo not to call goMainActivity,
					// because the dialog's buttons now own the next step.
					return true;
				}else{
					AppLogger.logInfo(SplashActivity.class.getSimpleName(), "### THERE IS UPDATE, BUT server version (" + iRecentVersion + ") is EQUAL or LESS THAN this App version ("+ iCurrentVersionCode+")");
				}
			}
		}catch (Exception e) {
			AppLogger.logError(SplashActivity.class.getSimpleName(), "isThereAnyAppVersionUpgrade", e);
		}
		
		// Reached when there is no version info, when the installed version is not older, or after
		// any exception, and the caller then proceeds to goMainActivity.
		return false;
	}
}
