/*
 * Handles incoming Firebase push messages and holds the code that turns a JSON payload into a
 * notification that opens the app when tapped. onMessageReceived only logs the sender and the
 * "message" data field. sendNotification parses that kind of payload into NotifyData, builds an
 * intent to MainActivity that carries the article id, and posts a notification with a custom
 * layout.
 */
package com.quanonia.baomoingaynay.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.quanonia.baomoingaynay.MainActivity;
import com.quanonia.baomoingaynay.R;
import com.quanonia.baomoingaynay.model.NotifyData;

public class MyGcmListenerService extends FirebaseMessagingService {



    private static final String TAG = "appdev";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception is printed and swallowed, so the callback never throws. A missing
        // "message" key is logged as null.
        try {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            String message = remoteMessage.getData().get("message");
            Log.d(TAG, "Message: " + message);
            Log.d(TAG,"App is running in foreground, not show notification");
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendNotification(String message) {

        // Gson returns null for a null message, so the field read below throws inside the try and
        // the method returns without notifying. Both fields must be present for a notification to
        // appear.
        NotifyData notifyData = new Gson().fromJson(message, NotifyData.class);
        try {
            if (notifyData.articleId == null || notifyData.message == null) {
                Log.d(TAG, "not correct format msg");
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The article id travels as the "arc_id" extra. CLEAR_TOP closes activities above an
        // existing MainActivity in the task instead of stacking another one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("arc_id",notifyData.articleId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the tap fire once, and setAutoCancel below removes the notification
        // on that tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_layout);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setContent(remoteViews);

        // The layout's views can be filled after the builder takes the RemoteViews, because
        // build() only runs at notify.
        remoteViews.setImageViewResource(R.id.notifyimage, R.mipmap.ic_launcher);
        remoteViews.setTextViewText(R.id.notifytext,notifyData.message);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the previous one rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
