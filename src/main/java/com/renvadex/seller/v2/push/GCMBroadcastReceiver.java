/*
 * Routes push intents to the service that handles them. FCMListenerService calls forwardIntent on
 * pre-API-26 devices. onReceive handles broadcasts delivered to the receiver directly and ignores
 * them when an FCM token is saved. Both paths start PushIntentService with startWakefulService,
 * except onReceive on API 26 and later, which enqueues PushJobIntentService.
 */
package com.renvadex.seller.v2.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.support.AppLogger;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = GCMBroadcastReceiver.class.getSimpleName();

    public void forwardIntent(Context context, Intent pushIntent) {
        try {
            // setComponent retargets the same Intent object at PushIntentService and returns it,
            // so all push extras go along.
            ComponentName comp = new ComponentName(context.getPackageName(), PushIntentService.class.getName());
            // Start the service, keeping the device awake while it is launching.
            Intent intent = pushIntent.setComponent(comp);
            // startWakefulService holds a wake lock that PushIntentService releases through
            // completeWakefulIntent after handling.
            startWakefulService(context, intent);
            setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onReceive(Context context, Intent pushIntent) {
        AppLogger.logInfo(TAG, "onReceive(Context, Intent)");

        try {

            // FCM token present: the message is handled by FCMListenerService
            String fcmToken = AppPreferences.getString(context,"KEY_FCM_PUSH_KEY_VALUE");
            // A saved token means FCMListenerService already takes these messages, so returning
            // here avoids a second notification for the same push.
            if(fcmToken != null && !"".equals(fcmToken)) {return;}

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //26 OREO BY FCM
                PushJobIntentService.enqueue(context, pushIntent);
            }
            else {
                //BY LEGACY
                ComponentName comp = new ComponentName(context.getPackageName(), PushIntentService.class.getName());
                // Start the service, keeping the device awake while it is launching.
                Intent intent = pushIntent.setComponent(comp);
                startWakefulService(context, intent);
                setResultCode(Activity.RESULT_OK);
            }
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
