/*
 * A JobIntentService that queues push intents and passes each one to
 * PushNotificationUtil.handlePushIntent on a background thread.
 */
package com.renvadex.seller.v2.push;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.renvadex.seller.support.AppLogger;

public class PushJobIntentService extends JobIntentService {

    public static void enqueue(Context context, Intent work) {
        // Every call uses the same job ID, which has to stay constant for this service class.
        enqueueWork(context, PushJobIntentService.class, 77888910, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent pushIntent) {
        try {
            PushNotificationUtil.handlePushIntent(getApplicationContext(), pushIntent);
        }
        catch (Exception e) {
            AppLogger.logException("PushJobIntentService", e);
        }
    }
}
