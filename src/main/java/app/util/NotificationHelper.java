/*
 * Posts a notification that opens one of several companion apps, each method targeting its own
 * package and falling back to a .beta variant of that package. Every show method first ensures the
 * shared channel exists and builds the notification. It then resolves the launch intent and
 * returns silently if neither package is installed. Otherwise it attaches the target app's extras,
 * picks sound or vibration from the ringer mode and posts under id 11, so a newer notification
 * from any of the three replaces the previous one.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.res.DrawableRes2;
import app.res.ResourceIds;

public class NotificationHelper {

    /**
     * Creates the shared channel once on API 26 and later. A null manager or an existing channel
     * makes this a no-op, and older versions need no channel. The name and description come from
     * app strings, which are empty if no app context is set.
     */
    static public void createChannel(NotificationManager manager) {
        if(manager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(manager.getNotificationChannel("TALK11_NOTIFICATION_ID") == null) {
                String name = TextHelper.getAppString(ResourceIds.tp_notification_channel_name);
                String description = TextHelper.getAppString(ResourceIds.tp_notification_channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("TALK11_NOTIFICATION_ID", name, importance);
                channel.setDescription(description);
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Returns null when the package is not installed or the lookup throws; callers treat that as
     * nothing to open.
     */
    private static Intent getLaunchIntent(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = null;
        try {
            intent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static void showRenvadexNotification(Context context, String msgId, String title, String message) {
        createChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The builder is bound to the shared channel id, which createChannel on the line above has
        // just ensured exists.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TALK11_NOTIFICATION_ID");

        builder.setContentTitle(title);
        builder.setSmallIcon(DrawableRes2.tp_ic_s_11st_ec2);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setTicker(title + ":" + message);

        final PackageManager packageManager = context.getPackageManager();
        Intent intent = getLaunchIntent(context, "com.renvadex");
        // Falls back to the package name with .beta appended. If neither resolves, the method
        // returns and nothing is posted.
        if(intent == null) {
            intent = getLaunchIntent(context, "com.renvadex" + ".beta");
        }
        if(intent == null) {
            return ;
        }
        // addFlags keeps whatever flags the launch intent already carries. CLEAR_TOP together with
        // SINGLE_TOP lets an existing instance of the target activity receive the extras instead
        // of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_option", "push");
        intent.putExtra("msgID", msgId);
        intent.putExtra("msgType", "40");
        // FLAG_CANCEL_CURRENT cancels a matching PendingIntent with request code 11 before
        // creating this one, so this message's extras are the ones delivered.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 11, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        final Notification notification = builder.build();
        // Set after build, this overrides the builder's timestamp with the current time.
        notification.when = System.currentTimeMillis();
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode gets vibration. Normal mode gets the default sound plus the default
        // notification ringtone. Silent or any other mode also falls back to vibration.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.sound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(11, notification);
    }

    public static void showSellerNotification(Context context, String msgId, String msgType, String title, String message, String roomType) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(manager);

        // This builder gets no channel at construction; the channel id is set just below, and only
        // on API 26 and later.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(title);
        builder.setSmallIcon(DrawableRes2.tp_ic_s_seller_ec2);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setTicker(title + ":" + message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("TALK11_NOTIFICATION_ID");
        }

        final PackageManager packageManager = context.getPackageManager();
        Intent intent = getLaunchIntent(context, "com.renvadex.seller");
        if(intent == null) {
            intent = getLaunchIntent(context, "com.renvadex.seller" + ".beta");
        }
        if(intent == null) {
            return ;
        }
        intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", msgType);
        intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID", msgId);
        intent.putExtra("roomType", roomType);
        // setFlags replaces the launch intent's own flags. CLEAR_TASK with NEW_TASK clears the
        // target app's existing task, so it starts fresh with these extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 11, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        final Notification notification = builder.build();
        notification.when = System.currentTimeMillis();
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.sound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        manager.notify(11, notification);
    }

    public static void showDealNotification(Context context, String msgId, String msgType, String title, String message, String roomType) {
        createChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TALK11_NOTIFICATION_ID");

        builder.setContentTitle(title);
        builder.setSmallIcon(DrawableRes2.tp_ic_s_deal11st_ec2);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setTicker(title + ":" + message);

        final PackageManager packageManager = context.getPackageManager();
        Intent intent = getLaunchIntent(context, "com.renvadex.deals");
        if(intent == null) {
            intent = getLaunchIntent(context, "com.renvadex.deals" + ".beta");
        }
        if(intent == null) {
            return ;
        }
        // No flags are added here, so the launch intent keeps its own. The extras carry an action
        // value plus the message id, type and room type.
        intent.putExtra("ON_NEW_INTENT_ACTION", "ACTION_SHOW_11_TOC");
        intent.putExtra("PUSHED_MESSAGE_MSG_ID", msgId);
        intent.putExtra("PUSHED_MESSAGE_MSG_TYPE", msgType);
        intent.putExtra("PUSHED_MESSAGE_MSG_ROOM_TYPE", roomType);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 11, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        final Notification notification = builder.build();
        notification.when = System.currentTimeMillis();
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.sound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(11, notification);
    }

}
