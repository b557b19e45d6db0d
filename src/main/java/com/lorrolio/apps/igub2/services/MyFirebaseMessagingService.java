/*
 * Turns Firebase Cloud Messaging data messages into system notifications and saves each new token
 * in Paper under PushId. onMessageReceived reads title, body, link and type from the data payload
 * and calls sendNotification only when the body is non-empty. sendNotification builds a
 * notification that opens SignInActivity2 and posts it on channel ch_1, which
 * getNotificationManagerService creates on first use. It then increments User's count_pushs and
 * may post an EventBus event for MainActivity.
 */
package com.lorrolio.apps.igub2.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.activities.MainActivity;
import com.lorrolio.apps.igub2.activities.SignInActivity2;
import com.lorrolio.apps.igub2.objects.User;

import io.paperdb.Paper;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FMS";
    /**
     * Set lazily, together with the channel, by getNotificationManagerService; read it only
     * through that method.
     */
    protected NotificationManager mNotificationManager;


    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "Refreshed token");
        // Each new token overwrites the one stored before.
        Paper.book().write("PushId", token);
    }

    protected NotificationManager getNotificationManagerService() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // From Android 8.0 a notification on a channel that does not exist is not shown, so
            // ch_1 is created before the first notify. This runs once per service instance, and
            // creating an existing channel again does not change its importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String name = getString(R.string.app_name);// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("ch_1", name, importance);

                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        return mNotificationManager;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "Message: " + remoteMessage.getFrom());
        Log.e(TAG, remoteMessage.getData().toString());

        // A missing key behaves like an empty value. Only the data payload is read, so a message
        // that carries only a notification payload leaves the body empty and shows nothing here.
        String title = "";
        String message = "";
        Uri link = null;
        String type = "";
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData().toString());

            if (remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
            }

            if (remoteMessage.getData().containsKey("body")) {
                message = remoteMessage.getData().get("body");
            }

            if (remoteMessage.getData().containsKey("link")) {
                link = Uri.parse(remoteMessage.getData().get("link"));
            }

            if (remoteMessage.getData().containsKey("type")) {
                type = remoteMessage.getData().get("type");
            }
        }

        // Example: data {body: 'Hi', type: 'purchase'} gives an empty title, later replaced by the
        // app name, and no link. That takes the no-link branch, which posts
        // MessageEvent("purchase").
        if (!TextUtils.isEmpty(message) ) {
            sendNotification(title, message, link, type);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, Uri link, String type) {
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (link != null) {
            Intent intent = new Intent(this, SignInActivity2.class);
            // PendingIntent matching ignores extras, so a unique action keeps each Intent
            // distinct. Otherwise, with the fixed request code 0, an older PendingIntent with its
            // old extras would be reused.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            Bundle extras = new Bundle();
            extras.putString("open_web", link.toString());
            intent.putExtras(extras);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // FLAG_ONE_SHOT lets the intent fire only once. Newer Android versions also require a
            // mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code*/, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            //Construïm la notificació
            Notification notification = new NotificationCompat.Builder(this, "ch_1")
                    .setSmallIcon(R.drawable.www)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[] { 0, 500 })
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentIntent(pendingIntent)
                    .build();

            //Mostrem la notificació
            getNotificationManagerService().notify(getRequestCode() /* ID of notification */, notification);
            User.getInstance().count_pushs++;

            // A linked notification always posts MessageEventNormal, whatever its type.
            EventBus.getDefault().post(new MainActivity.MessageEventNormal());
        } else {
            // Without a link, type goes in the type extra, empty if the message had none.
            // CLEAR_TOP closes any activities above an existing SignInActivity2 in the task.
            Intent intent = new Intent(this, SignInActivity2.class);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle extras = new Bundle();
            extras.putString("type", type);
            intent.putExtras(extras);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code*/, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // This matches the linked notification except for the small icon. The vibrate pattern
            // {0, 500} starts at once and lasts 500 ms. setPriority applies only before Android
            // 8.0; after that, channel importance applies.
            Notification notification = new NotificationCompat.Builder(this, "ch_1")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[] { 0, 500 })
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentIntent(pendingIntent)
                    .build();

            //Mostrem la notificació
            getNotificationManagerService().notify(getRequestCode() /* ID of notification */, notification);
            User.getInstance().count_pushs++;

            // An empty type posts MessageEventNormal and 'purchase' posts MessageEvent carrying
            // it. Any other type, such as 'promo', still shows the notification but posts nothing.
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("purchase")) {
                    EventBus.getDefault().post(new MainActivity.MessageEvent(type));
                }
            } else {
                EventBus.getDefault().post(new MainActivity.MessageEventNormal());
            }
        }
    }

    /**
     * Gives a notification ID from 100 to 900099: nextInt(900000) returns 0 to 899999, then 100 is
     * added. Different IDs stop notifications from replacing each other, though two can still get
     * the same value.
     */
    private static int getRequestCode() {
        Random rng = new Random();
        return rng.nextInt(900000) + 100;
    }
}
