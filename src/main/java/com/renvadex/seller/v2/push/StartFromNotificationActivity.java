/*
 * Tapping a push notification or following a deep link opens this activity. It sets no layout:
 * onCreate reads the extras and data URI, starts the chosen activity and finishes itself.
 * getTaskStatus checks whether the app already has a task. With none, it restarts through
 * SplashActivity. Otherwise it opens MainV2Activity with the URL, or with the message ID and room
 * type for types 40 and 300, or routes a deep-link URI to MainV2Activity, ViewPCVersionActivity or
 * SettingActivity.
 */
package com.renvadex.seller.v2.push;

import app.util.UrlValidator;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renvadex.seller.activity.SplashActivity;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.v2.activity.MainV2Activity;
import com.renvadex.seller.v2.activity.SettingActivity;
import com.renvadex.seller.v2.activity.ViewPCVersionActivity;

import java.util.List;

public class StartFromNotificationActivity extends Activity {
    private static final String TAG = StartFromNotificationActivity.class.getSimpleName();

    /**
     * -1: no task of this app besides this activity, 0: another activity of this app is the first task, 1: otherwise
     */
    public int getTaskStatus(Context context) {
        AppLogger.logInfo(TAG,  "getTaskStatus(Context)");
        // Scans up to 100 running tasks; tasks of other apps are passed over but still counted in
        // i. The first task based on another activity of this app ends the scan, returning 0 if it
        // is the first counted task, else 1. Tasks based on this activity are not counted, since i
        // is decremented before the shared increment; e.g. [this activity, MainV2Activity] yields
        // 0. Since API 21 getRunningTasks returns only the caller's own tasks.
        int taskStatus = 1;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
        if (taskList != null) {
            int i = 0;
            for (ActivityManager.RunningTaskInfo info : taskList) {
                String packageNM = info.baseActivity.getPackageName();
                if (getApplication().getPackageName().equals(packageNM)) {

                    String className = info.baseActivity.getClassName();
                    if (!className.equals(StartFromNotificationActivity.class.getName())) {
                        if (i == 0) {
                            taskStatus = 0;
                        }
                        return taskStatus;
                    }
                    else {
                        AppLogger.logInfo(TAG,  "this StartFromNotificationActivity is running .. of course ? .. what is the logic ?");
                        --i;
                    }
                }

                i++;
            }
        }

        return -1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent pushTypeIntent = getIntent();
        // Each extra is read only if present, so absent keys give null. The names match those
        // CustomNotificationManager puts on the tap intent.
        String url = pushTypeIntent.hasExtra("INTENT_EXTRA_WEBVIEW_URL") ? pushTypeIntent.getStringExtra("INTENT_EXTRA_WEBVIEW_URL") : null;
        String notificationMsgType = pushTypeIntent.hasExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE") ? pushTypeIntent.getStringExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE") : null;
        String msgId = pushTypeIntent.hasExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID") ? pushTypeIntent.getStringExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID") : null;
        String roomType = pushTypeIntent.hasExtra("roomType") ? pushTypeIntent.getStringExtra("roomType") : null;

        // The notification's tap intent sets no data, so moveUrl is non-empty only when another
        // launch supplies a URI. null becomes empty so the contains checks need no null test.
        String moveUrl = pushTypeIntent.getDataString();
        if (moveUrl == null) {
            moveUrl = "";
        }

        int taskStatus = getTaskStatus(this);
        AppLogger.logWarning(TAG,  "taskStatus = " + taskStatus);
        // With no other app task running, SplashActivity is restarted with all four values instead
        // of going straight to MainV2Activity.
        if (taskStatus == -1) {
            SplashActivity.restartActivity(this, url, notificationMsgType, msgId, roomType);
        }
        else if (url!= null && url.trim().length() > 0){
            AppLogger.logInfo(TAG, "moveUrl: " + url);
            Intent startIntent = new Intent(this, MainV2Activity.class);
            if (UrlValidator.isAllowedUrl(url)) {
                startIntent.putExtra("INTENT_EXTRA_WEBVIEW_URL", url);
            }
            startIntent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", notificationMsgType);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startIntent);
        }
        else {
            // Types 40 and 300 open MainV2Activity with the message ID, which for these types is
            // the room ID set by PushNotificationUtil.
            if ("40".equals(notificationMsgType) || "300".equals(notificationMsgType)) {
                final Intent intent = new Intent(this, MainV2Activity.class);
                intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID", msgId);
                intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", notificationMsgType);
                intent.putExtra("roomType", roomType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else if(moveUrl.contains("mselleroffice://inAppLayer/open/") || moveUrl.contains("mselleroffice://alrimiSetup/open")
                    || moveUrl.contains("mselleroffice://webview/open/") || moveUrl.contains("mselleroffice://barcodeScanner/open")
                    || moveUrl.contains("mselleroffice://pcViewer/open/")) {
                //deeplink로 진입하는 경우. 메인액티비티 띄우고 intent로 uri 전달한다.
                final Intent intent = new Intent(this, MainV2Activity.class);
                try{
                    // A URI that fails to parse is logged, and MainV2Activity still opens without
                    // data.
                    intent.setData(Uri.parse(moveUrl));
                }catch(Exception e){
                    AppLogger.logException(TAG, e);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else if (moveUrl.contains("sowebview://")) {
                //PC버전 보기
                Intent pcViewIntent = new Intent(this, ViewPCVersionActivity.class);
                try {
                    pcViewIntent.setData(Uri.parse(moveUrl));
                }
                catch(Exception e){
                    AppLogger.logException(TAG, e);
                }
                pcViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(pcViewIntent);
            }
            else if (moveUrl.contains("seller_office_setting://")) {
                //설정페이지 이동
                final Intent settingIntent = new Intent(this, SettingActivity.class);
                // Unlike the other targets, settings opens with only NEW_TASK, so existing
                // activities are kept.
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingIntent);
            }
            else {
                // Any other URI, including an empty one, opens nothing.
                AppLogger.logWarning(TAG, "*** moveUrl is null or empty");
            }
        }

        // finish is reached on every branch that completes normally, so this activity does not
        // stay on the back stack.
        finish();
    }
}
