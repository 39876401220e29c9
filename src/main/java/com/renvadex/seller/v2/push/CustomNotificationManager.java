/*
 * Builds and posts one system notification from push fields stored by setPushMessage, so
 * setPushMessage has to be called before showNotification. The worker thread reads those fields
 * only when it runs. showNotification fetches the optional thumbnail and large images through
 * VolleySingleton. It then builds a tap intent for StartFromNotificationActivity carrying the
 * click URL, message type, message ID and room type, and posts the notification under a fresh ID
 * taken from a static counter shared by all instances. A big-picture style is used when the large
 * image loads and a big-text style otherwise; errors on the worker thread are logged and not
 * rethrown.
 */
package com.renvadex.seller.v2.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.VolleySingleton;
import com.renvadex.seller.support.AppLogger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CustomNotificationManager {
    /**
     * Shared by all instances and only incremented under a lock on the class, so each notification
     * gets a distinct ID and request code, starting at 1.
     */
    private static int notificationId;

    private Context context = null;
    private String title = null;
    private String message = null;
    private String summary = null;

    /**
     * Like the other push fields, this is written by setPushMessage and read later on the worker
     * thread, so calling setPushMessage again before that thread runs changes what is shown.
     */
    private String urlClickGoto = null;
    private String msgId = null;
    private String urlImageThumbnail = null;
    private String urlImageLarge = null;
    private String msgType = null;
    private String roomType = null;

    public CustomNotificationManager(Context context) {
        this.context = context;
        AppLogger.logInfo("CustomNotificationManager", "CustomNotificationManager(Context context)");
    }

    /**
     * All work runs on a new thread because VolleySingleton.getImage returns the bitmap directly
     * to this code. The call returns at once and reports nothing back to the caller.
     */
    public void showNotification() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.logInfo("CustomNotificationManager", "createAndDisplayNotificationWithCustomView()");
                    long curTime = System.currentTimeMillis();
                    String notiMsg = message;
                    String notiWarn = summary;

                    Bitmap imgFromUrlThumbnail = null;
                    // A null or empty thumbnail URL skips the fetch. A fetched thumbnail is scaled
                    // to the platform's large-icon width and height so it fits the icon slot.
                    if ( urlImageThumbnail != null && urlImageThumbnail.length() > 0) {
                        imgFromUrlThumbnail = VolleySingleton.getInstance(context).getImage(urlImageThumbnail,  false);
                        if (imgFromUrlThumbnail != null) {
                            int h= (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
                            int w= (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
                            imgFromUrlThumbnail = Bitmap.createScaledBitmap(imgFromUrlThumbnail, w, h, true);
                        }
                    }

                    Bitmap imgFromUrlLarge = null;
                    // The large image keeps its fetched size for the big-picture style.
                    if (urlImageLarge != null && urlImageLarge.length() > 0) {
                        imgFromUrlLarge = VolleySingleton.getInstance(context).getImage(urlImageLarge, false);
                    }

                    Intent notificationIntent = new Intent(context,StartFromNotificationActivity.class);

                    // The URL extra is added only when present, and trimmed;
                    // StartFromNotificationActivity checks it with hasExtra, so an absent URL
                    // reads as null there.
                    if (urlClickGoto != null){
                        notificationIntent.putExtra("INTENT_EXTRA_WEBVIEW_URL", urlClickGoto.trim());
                    }
                    notificationIntent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", msgType);
                    notificationIntent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID", msgId);    // 알림 수신 시 해당 알림 ID  전달
                    notificationIntent.putExtra("roomType", roomType);
                    // These flags make the tap open StartFromNotificationActivity in a fresh task,
                    // clearing any existing one.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    final int currentId;
                    // The lock stops two notification threads running at the same moment from
                    // taking the same ID.
                    synchronized (CustomNotificationManager.class) {
                        currentId = ++notificationId;
                    }
                    AppLogger.logInfo("CustomNotificationManager", "*** NOTIFICATION_ID: " + currentId);
                    // The unique request code keeps the PendingIntents of separate notifications
                    // distinct, since extras are ignored when matching them. FLAG_CANCEL_CURRENT
                    // replaces any earlier PendingIntent with the same code.
                    PendingIntent pIntent = PendingIntent.getActivity(context, currentId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    // From API 26 the system shows a notification only on an existing channel, so
                    // this ID has to match a channel registered with NotificationManager.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //chennelId
                        String NOTIFICATION_CHANNEL_ID = "SOFFICE_NOTIFICATION_ID";
                        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    }
                    if (imgFromUrlThumbnail != null) {
                        builder.setLargeIcon(imgFromUrlThumbnail);
                    }
                    builder.setSmallIcon(R.drawable.ic_s_seller);
                    builder.setTicker(notiMsg); // Full message
                    builder.setAutoCancel(true);
                    builder.setContentIntent(pIntent);
                    // After setPushMessage, title is already non-blank. A blank or null title
                    // still falls back to the app name here.
                    if (title != null && title.trim().length() >= 1) {
                        builder.setContentTitle(title);
                    }
                    else {
                        builder.setContentTitle(context.getString(R.string.app_name));
                    }
                    builder.setContentText(notiMsg); // Push Message Text area
                    // The expanded text is the message plus, on a new line, the summary when
                    // non-empty; e.g. "Order shipped" with summary "Check stock" gives two lines.
                    String bigText = notiMsg;
                    if (notiWarn != null && !"".equals(notiWarn)) {
                        bigText += ("\n" + notiWarn); // Bigtext (multi-line) area
                    }

                    // Push text area
                    if (imgFromUrlLarge != null) {
                        NotificationCompat.BigPictureStyle imgNotiStyle = new NotificationCompat.BigPictureStyle();
                        // The expanded title uses title as stored, not the app-name fallback
                        // chosen above.
                        imgNotiStyle.setBigContentTitle(title);
                        imgNotiStyle.setSummaryText(bigText);
                        imgNotiStyle.bigPicture(imgFromUrlLarge);
                        builder.setStyle(imgNotiStyle);
                    }
                    else {
                        NotificationCompat.BigTextStyle bigtextNotiStyle = new NotificationCompat.BigTextStyle();
                        bigtextNotiStyle.setBigContentTitle(title);
                        bigtextNotiStyle.bigText(bigText);
                        builder.setStyle(bigtextNotiStyle);
                    }
                    Notification notification = builder.build();
                    // Priority and timestamp are set on the built Notification; when is the time
                    // captured at the start of the run, before the images were fetched.
                    notification.priority = Notification.PRIORITY_MAX;
                    notification.when = curTime;
                    // Posting under the unique ID keeps earlier notifications instead of replacing
                    // them.
                    notificationManager.notify(currentId, notification);
                }
                catch (Exception e) {
                    AppLogger.logException("CustomNotificationManager", e);
                }
            }
        }).start();
    }

    /**
     * Stores the fields read by the next showNotification call. A null or blank title falls back
     * to the app name, and a null or blank message to the navigation_title string. The other
     * values are stored as given, nulls included. PushNotificationUtil passes a room ID as msgId
     * for types 40 and 300.
     */
    public void setPushMessage(String pushTitle, String pushMessage, String pushWarnMsg, String pushTypeUrl, String msgId,  String urlImageThumnail, String urlImageLarge, String msgType, String roomType) {

        AppLogger.logInfo("CustomNotificationManager", "setPushMessage(title: " + pushTitle + ", message: " + pushMessage + ", urlClickGoto: " + pushTypeUrl + ", msgId: " + msgId
                + ", urlImageThumbnail: " + urlImageThumnail + ", urlImageLarge: " + urlImageLarge + ", msgType: " + msgType + ")");

        if (pushTitle != null && pushTitle.trim().length() > 0) {
            title = pushTitle;
        }
        else {
            title = context.getString(R.string.app_name);
        }

        if (pushMessage != null && pushMessage.trim().length() > 0) {
            message = pushMessage;
        }
        else {
            message = context.getString(R.string.navigation_title);
        }


        summary = pushWarnMsg;
        urlClickGoto = pushTypeUrl; // 클릭했을때 이동하는 Url
        this.msgId = msgId; // 알림 수신 시 해당 알림 ID  전달
        this.urlImageThumbnail = urlImageThumnail; // bitmap type url
        this.urlImageLarge = urlImageLarge; // bitmap type url
        this.msgType = msgType;
        this.roomType = roomType;

    }
}
