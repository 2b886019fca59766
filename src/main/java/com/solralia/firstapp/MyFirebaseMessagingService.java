/*
 * Turns each incoming FCM data message into a system notification. onMessageReceived takes body,
 * title, dataObject, image and notfType from the data map, and sendNotification chooses the target
 * activity and channel from notfType. It downloads the large icon on the calling thread and posts
 * the notification with a PendingIntent carrying dataObject as the purExtraData extra.
 */
package com.solralia.firstapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Only seeds the builder; on API 26 and later setChannelId replaces it with the channel chosen
     * from notfType.
     */
    private static final String default_notification_channel_id = "default" ;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (   remoteMessage.getData() != null) {

            Map<String, String> data = remoteMessage.getData();

            // Map.get returns null for absent keys; sendNotification calls notfType.equals, so a
            // message without notfType throws NullPointerException there.
            sendNotification(data.get("body"), data.get("title") , data.get("dataObject"), data.get("image"), data.get("notfType"));
        }
    }

    private void sendNotification(String messageBody, String messageTitle, String dataObject , String imageUrl, String notfType) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notifyIntent;
        String channelName;
        // The millisecond clock cast to int keeps its low 32 bits, so the value may be negative
        // but differs for messages posted in different milliseconds. It serves as both the
        // PendingIntent request code and the notification id, so with FLAG_UPDATE_CURRENT a new
        // notification does not overwrite an earlier one's extras.
        int notificationId = (int) System.currentTimeMillis();
        String channelId = null;

        // Blocking download done before anything is built; on IOException the round launcher icon
        // is used instead.
        Bitmap bitmap = getBitmapFromURL(imageUrl);

        if ( notfType.equals("liveTv")){
            // MediaPlayer resolves to the class of that name in this package, since
            // android.media.MediaPlayer is not imported.
            notifyIntent = new Intent( getApplicationContext(), MediaPlayer.class);
            notifyIntent.putExtra("purExtraData", dataObject);
            channelId = "my_channel_01";
            channelName = "Video On Demand";
        }
        else if ( notfType.equals("habari")) {
            notifyIntent = new Intent(getApplicationContext(), NewsArticleOpen.class);
            notifyIntent.putExtra("purExtraData", dataObject);
            channelId = "my_channel_02";
            channelName = "Habari News Feed";
        }
        else {
            notifyIntent = new Intent(getApplicationContext(), WebClientActivity.class);
            notifyIntent.putExtra("purExtraData", dataObject);
            channelId = "my_channel_03";
            channelName = "Notification";
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing instance of the target in
        // its task instead of stacking a new one on top of them.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, default_notification_channel_id )
                        .setSmallIcon(R.mipmap.ic_launcher_star)
                        .setLargeIcon(bitmap)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);


        // Notification channels exist only from API 26; calling createNotificationChannel again
        // with an existing id does not add a duplicate, so this runs for every message. Below API
        // 26 the builder's PRIORITY_HIGH is what applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationBuilder.setChannelId(channelId);
                    notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());


    }

    /**
     * Returns a string of 0 to 14 characters, since nextInt(15) gives 0..14, each with a code from
     * 32 to 127, since nextInt(96)+32 gives 32..127.
     */
    private static String random() {
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = generator.nextInt(15);
        char tempChar;
        for (int i = 0; i < randomLength; i++){
            tempChar = (char) (generator.nextInt(96) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

    /**
     * MalformedURLException is an IOException, so a bad URL also falls back to the launcher icon.
     * A body that is not a decodable image makes decodeStream return null, and the notification
     * then has no large icon.
     */
    private Bitmap getBitmapFromURL( String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher_round);
        }
    }
}
