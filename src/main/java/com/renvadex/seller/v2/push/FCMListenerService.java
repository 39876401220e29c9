/*
 * Receives Firebase data messages and drops them unless an FCM token is saved in preferences and
 * the payload has both msgID and msgType. It copies a fixed set of payload keys into an Intent's
 * extras and hands that Intent on. On API 26 and later it goes to PushJobIntentService; before
 * that it goes to GCMBroadcastReceiver.forwardIntent. Any exception is logged and the message is
 * dropped.
 */
package com.renvadex.seller.v2.push;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.support.AppLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try{
            // A missing or empty saved token makes this service ignore every message.
            // GCMBroadcastReceiver checks the same key the opposite way, so only one path handles
            // a given message.
            String fcmToken = AppPreferences.getString(this.getApplicationContext(),"KEY_FCM_PUSH_KEY_VALUE");
            //FCM ID 가 없으면 푸시를 받지 않음
            if(fcmToken == null || "".equals(fcmToken)){return;}

            Map<String, String> map = remoteMessage.getData();
            if(map == null){ return;}
            // Messages without msgID or msgType stop here. Optional keys absent from the map are
            // stored below as null extras.
            if(map.get("msgID") == null || map.get("msgType")==null) {return;}

            // These key names must match those read in PushNotificationUtil.handlePushIntent;
            // appXsiteCd is copied but not read there.
            Bundle data = new Bundle();
            data.putString("msgID", map.get("msgID"));
            data.putString("msgType", map.get("msgType"));
            data.putString("appXsiteCd", map.get("appXsiteCd"));
            data.putString("writerNo", map.get("writerNo"));
            data.putString("roomType", map.get("roomType"));
            data.putString("notiTitle", map.get("notiTitle"));
            data.putString("notiMessage", map.get("notiMessage"));
            data.putString("detailUrl", map.get("detailUrl"));
            data.putString("errCode", map.get("errCode"));
            data.putString("errMsg", map.get("errMsg"));
            data.putString("bannerUrl", map.get("bannerUrl"));
            data.putString("thumbnailUrl", map.get("thumbnailUrl"));
            data.putString("warnMessage" , map.get("warnMessage"));
            data.putString("memNo", map.get("memNo"));
            data.putString("pushNotiCallToLog", map.get("pushNotiCallToLog"));
            data.putString("roomId", map.get("roomId"));
            data.putString("istalktoast", map.get("istalktoast"));

            Intent pushIntent = new Intent();
            pushIntent.putExtras(data);

            // JobIntentService is used from API 26, where apps may not start background services
            // freely; older versions take the wakeful-service path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //26 OREO BY FCM
                PushJobIntentService.enqueue(this.getApplicationContext(), pushIntent);
            }else{
                //BY LEGACY
                GCMBroadcastReceiver gcmBroadcastReceiver = new GCMBroadcastReceiver();
                gcmBroadcastReceiver.forwardIntent(this.getApplicationContext(),pushIntent);
            }
        }catch (Exception e){
            AppLogger.logException("FcmListenerService", e);
        }
    }

}
