/*
 * Turns a push intent into either an in-app toast or a system notification. handlePushIntent
 * copies the extras into a JSON_Push_Message, requests the optional logging URL, then branches.
 * Types 40 and 300 arriving while MainV2Activity is live and not paused refresh its unread count,
 * notify Toc11Manager and show a toast on the main thread. Everything else refreshes the count
 * and, unless addressed to another member, goes through sendNotification to
 * CustomNotificationManager. Failures at each step are caught and logged.
 */
package com.renvadex.seller.v2.push;

import app.res.ToastManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renvadex.seller.data.JSON_Push_Message;
import com.renvadex.seller.permission.VolleySingleton;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.support.AppVersionHelper;
import com.renvadex.seller.toc.Toc11Manager;
import com.renvadex.seller.v2.activity.MainV2Activity;

public class PushNotificationUtil {
    /**
     * For types 40 and 300 the room ID goes in the message-ID slot instead of msgID, so the tap
     * intent's message ID extra holds the room. A null message only logs a warning.
     */
    private static void sendNotification(Context context, JSON_Push_Message pjo) {
        try {
            if (pjo == null) {
                AppLogger.logWarning("PushNotificationUtil", "failed to parse JSON data from API");
            }
            else {
                AppLogger.logInfo("PushNotificationUtil", "parsed: " + pjo.toString());
                CustomNotificationManager pm = new CustomNotificationManager(context);
                if( "40".equals(pjo.msgType) || "300".equals(pjo.msgType) ) {
                    pm.setPushMessage(pjo.notiTitle, pjo.notiMessage, pjo.warnMessage, pjo.detailUrl, pjo.roomId, pjo.thumbnailUrl, pjo.bannerUrl, pjo.msgType, pjo.roomType);
                }
                else {
                    pm.setPushMessage(pjo.notiTitle, pjo.notiMessage, pjo.warnMessage, pjo.detailUrl, pjo.msgID, pjo.thumbnailUrl, pjo.bannerUrl, pjo.msgType, pjo.roomType);
                }
                pm.showNotification();
            }
        }
        catch (Exception e) {
            AppLogger.logException("PushNotificationUtil", e);
        }
    }

    /**
     * Returns at once on a null intent or missing extras. Any field may be null, since extras are
     * read without defaults.
     */
    public static void handlePushIntent(Context context, Intent pushIntent) {
        if (pushIntent == null) {
            return;
        }

        JSON_Push_Message pjo;
        try {
            Bundle data = pushIntent.getExtras();
            if(data == null){return;}

            pjo = new JSON_Push_Message();
            pjo.msgID = data.getString("msgID");
            pjo.msgType = data.getString("msgType");
            pjo.notiTitle = data.getString("notiTitle");
            pjo.notiMessage = data.getString("notiMessage");
            pjo.detailUrl = data.getString("detailUrl");
            pjo.errCode = data.getString("errCode");
            pjo.errMsg= data.getString("errMsg");
            pjo.bannerUrl = data.getString("bannerUrl");
            pjo.thumbnailUrl = data.getString("thumbnailUrl");
            pjo.warnMessage = data.getString("warnMessage");
            pjo.memNo = data.getString("memNo");
            pjo.pushNotiCallToLog = data.getString("pushNotiCallToLog");
            pjo.istalktoast = data.getString("istalktoast");
            pjo.roomId = data.getString("roomId");
            pjo.roomType = data.getString("roomType");
            pjo.writerNo = data.getString("writerNo");

            try {
                // The logging request is made for every parsed message, before either branch. Its
                // failure is logged without stopping the rest.
                callPushNotiUrl(context, pjo);
            }
            catch (Exception e) {
                AppLogger.logException("PushNotificationUtil", e);
            }

            // The toast branch needs type 40 or 300 and a non-paused MainV2Activity instance. It
            // returns early, so no system notification is posted for it.
            if( ("40".equals(pjo.msgType) || "300".equals(pjo.msgType)) && MainV2Activity.instance != null && !MainV2Activity.paused) {
                try {
                    if(MainV2Activity.instance != null) {
                        // true marks the toast path; the notification path below passes false.
                        MainV2Activity.instance.updateTocUnreadMessageCount(true, "push");
                    }
                }
                catch (Exception e) {
                    AppLogger.logException("PushNotificationUtil", e);
                }

                Toc11Manager.getInstance().notifyClosed();

                //To C 알림 Toast에 뿌려주기
                showToast(context, pjo);
                return;
            }
        }
        catch (Exception e) {
            // A parse failure ends handling here, so pjo is always set when the code below runs.
            AppLogger.logException("PushNotificationUtil", e);
            return;
        }

        try {
            try {
                if(MainV2Activity.instance != null) {
                    MainV2Activity.instance.updateTocUnreadMessageCount(false, "push");
                }
            }
            catch (Exception e){
                AppLogger.logException("PushNotificationUtil", e);
            }
            // push for another member is ignored
            if(pjo.memNo != null && !"".equals(pjo.memNo) && !pjo.memNo.equals(AppVersionHelper.getMemberNo())) {
                return;
            }
            // Reached only when memNo is empty or equals AppVersionHelper.getMemberNo(); e.g.
            // memNo 123 while member 456 is signed in returns before this.
            sendNotification(context, pjo);
        }
        catch (Exception e) {
            try {
                AppLogger.logError("PushNotificationUtil", "FAILED to receive JSON or JSON is empty string", e);
            }
            catch (Exception e2) {
                AppLogger.logException("PushNotificationUtil", e2);
            }
        }
    }

    /**
     * 푸시 메시지를 받았을 때 URL 호출 이벤트 로깅
     */
    private static void callPushNotiUrl(Context context, JSON_Push_Message pjo) {
        // Requests pushNotiCallToLog through VolleySingleton only when it is non-empty. The result
        // comes back in a callback that only logs it, and nothing here waits for it.
        if (pjo == null) {
            return;
        }

        try {
            String callToLog = pjo.pushNotiCallToLog;
            if (callToLog == null || callToLog.length() == 0) {
                return;
            }
            VolleySingleton.getInstance(context).getString(callToLog, new VolleySingleton.StringRequestCallback() {
                @Override
                public void onStringResult(String url, boolean success, String result, String errorMsg) {
                    AppLogger.logInfo("PushNotificationUtil", "PushNotiCallUrl url=" + url + ", success=" + success
                            + ", response=" + result + ", error=" + errorMsg );
                }
            });
        }
        catch (Exception e) {
            AppLogger.logError("PushNotificationUtil", "", e);
        }
    }

    /**
     * Posts to the main looper so ToastManager runs on the UI thread rather than the service
     * worker thread that calls this. The member number is read when the runnable runs.
     */
    private static void showToast(final Context context, final JSON_Push_Message message) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastManager.getInstance().showToast(context, message.roomType, message.roomId, message.notiTitle,
                            message.writerNo, AppVersionHelper.getMemberNo(), message.notiMessage);
                }
            });

        }
        catch (Exception e) {
            AppLogger.logError("PushNotificationUtil", "11 Toc toast failed", e);
        }
    }
}
