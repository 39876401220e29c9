/*
 * An IntentService that passes each queued intent to PushNotificationUtil.handlePushIntent on its
 * worker thread, then releases the wake lock taken by startWakefulService.
 */
package com.renvadex.seller.v2.push;

import android.app.IntentService;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.renvadex.seller.support.AppLogger;

public class PushIntentService extends IntentService {
    private static final String TAG = "PushIntentService";
    // Constructor
    public PushIntentService() {
        // The name is given to the service's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            PushNotificationUtil.handlePushIntent(getApplicationContext(), intent);
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
