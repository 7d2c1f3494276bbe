/*
 * Posts the app's single push notification. The public notify creates the low-importance channel,
 * builds the notification from the given title, body, tap target and optional action, then hands
 * it to the private overload. Every post uses the same tag and id 0, so each new notification
 * replaces the previous one, and cancel removes it.
 */
package allradio.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.blumedialab.allradio.R;

public class MessageGenreNotification {


    /**
     * Existing channel settings survive reinstalls of this id, so changes to importance, lights or
     * vibration below only take effect under a new id.
     */
    public final static String NOTIFICATION_CHANNEL_ID = "876544";
    public final static String NOTIFICATION_CHANNEL_NAME = "com.allradio.notif.NOTIFICATION_CHANNEL";
    private static final String NOTIFICATION_TAG = "MessageGenreNotification";

    public static void notify(String cancel, String button_show, PendingIntent play, PendingIntent contentIntent, Context context,String messageTitle,String messageBody) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel;

        // Calling createNotificationChannel on every post is harmless: for an existing channel it
        // leaves importance, lights and vibration as they are.
        notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(notificationChannel);

        // decodeResource returns null when the drawable cannot be decoded as a bitmap, which the
        // later null check guards against.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);

        // Create a Builder object using NotificationCompat
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLargeIcon(bm);
        notification.setSmallIcon(R.drawable.ic_stat_app);

        // A null title or body leaves that field unset instead of showing empty text.
        if (messageTitle != null) notification.setContentTitle(messageTitle);
        if (messageBody!= null) notification.setContentText(messageBody);

        notification.setPriority(Notification.PRIORITY_DEFAULT);

        if (bm != null) {
            notification.setLargeIcon(bm);
        }

        notification.setTicker(messageBody);

        // contentIntent is the tap target. play, when given, adds one action labelled button_show.
        if (contentIntent != null) {
            notification.setContentIntent(contentIntent);
        }
        if (play != null) {
            // The action shows button_show as its label and fires play; the cancel argument is not
            // read anywhere in this method.
            notification.addAction(R.drawable.ic_play_normal_w, button_show, play);
        }
        // Tapping the notification also dismisses it.
        notification.setAutoCancel(true);

        notify(context, notification.build());
    }

    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed tag and id let cancel find this notification and make each new post replace
        // the old one.
        nm.notify(NOTIFICATION_TAG,0, notification);
    }

    /**
     * Removes the notification posted under the shared tag and id 0, if one is showing.
     */
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_TAG, 0);
    }
}
