/*
 * Receives a push broadcast, takes the "message" field from the JSON string in the com.parse.Data
 * extra, and re-sends it inside the app as a local NOTIFICATION_INTENT broadcast carrying
 * EXTRA_MESSAGE. If no local receiver matches that action, it posts a system notification instead,
 * and tapping it opens SplashActivity. If the JSON can't be parsed, the receiver logs the error
 * and shows nothing.
 */
package com.lanvavel.swp.d2caccounts.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.SplashActivity;
import com.lanvavel.swp.d2caccounts.utils.QLog;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class D2CPushReceiver extends BroadcastReceiver {

    private static final String MESSGAE_KEY = "message";
    private static final String EXTRA_DATA = "com.parse.Data";
    public static final String EXTRA_MESSAGE = "com.lanvavel.swp.d2caccounts.EXTRA_MESSAGE";
    public static final String NOTIFICATION_INTENT = "com.lanvavel.swp.d2caccounts.NOTIFICATION_INTENT";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // The payload is a JSON string. For example, {"message":"Hi"} yields "Hi". If the
            // "message" key is missing, getString throws a JSONException, which the catch below
            // handles.
            final String data = intent.getExtras().getString(EXTRA_DATA);
            final JSONObject json = new JSONObject(data);
            final String message = json.getString(MESSGAE_KEY);
            QLog.v("Got push message: "+message);
            final Intent localBroadcastIntent = new Intent(NOTIFICATION_INTENT);
            localBroadcastIntent.putExtra(EXTRA_MESSAGE, message);
            // LocalBroadcastManager.sendBroadcast returns true only if at least one registered
            // local receiver matched the action. That result decides between showing the message
            // in the app and posting a system notification.
            final boolean received = LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcastIntent);
            //if the message is not received by a foreground activity, show a notification
            if (!received){
                showNotifcation(context,message);
                QLog.v("Broadcast not received");
            }
        }
        catch (final JSONException e){
            QLog.e("failed to parse json from push notification");
        }
    }

    private void showNotifcation(final Context context, final String message){
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(message);
        // DEFAULT_ALL asks for the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);

        // The big-text style lets a long message expand past the single collapsed line set by
        // setContentText.
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);
        // With auto-cancel, tapping the notification also removes it.
        builder.setAutoCancel(true);

        final Intent notificationIntent = new Intent(context, SplashActivity.class);
        // If SplashActivity is already in the task, the activities above it are cleared and the
        // existing instance receives the intent, so no second copy is created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no extras give every notification an equivalent PendingIntent. The
        // message text is not passed on to the activity.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        builder.setContentIntent(pendingIntent);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(makeNotificationId(), builder.build());
    }

    /**
     * Returns any random int, negatives included. Posting with a fresh id normally adds a new
     * notification, while reusing an id would replace the earlier one.
     */
    private int makeNotificationId(){
        Random rand = new Random();
        return rand.nextInt();
    }



}
