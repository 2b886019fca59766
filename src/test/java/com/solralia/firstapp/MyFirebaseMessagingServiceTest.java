/*
 * Feeds data messages to MyFirebaseMessagingService and inspects the notification it posts.
 * notfType picks the channel and target activity, and title and body land in the notification
 * extras. dataObject passes unchanged as the content intent's purExtraData. The liveTv test also
 * opens that intent, to show the player works from push data alone.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    @Test
    public void liveTvPushNotifiesAndOpensThePlayer() throws Exception {
        launch();
        // launch saves start data whose first slideShowData entry is a live TV item, so the push
        // carries the same JSON the app got from start; without stored data the "0" default fails
        // to parse.
        String start = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("jsonStartData", "0");
        String liveTv = new JSONObject(start).getJSONArray("slideShowData").getJSONObject(0).toString();

        Notification n = push("liveTv", "Live now", "Solralia TV One is on", liveTv);
        assertEquals("my_channel_01", n.getChannelId());
        assertEquals("Live now", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Solralia TV One is on", n.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MediaPlayer.class.getName(), opens.getComponent().getClassName());
        assertEquals(liveTv, opens.getStringExtra("purExtraData"));

        // The content intent is opened directly, as tapping the notification would.
        MediaPlayer player = open(opens);
        waitUntil(() -> player.findViewById(R.id.sdvImage3).getVisibility() == View.GONE);
        assertEquals("Solralia TV One", text(player, R.id.mediaTitle));
        assertEquals("109-6-7", last("urlsGetMedia").getString("mediaDetails"));
    }

    @Test
    public void habariAndOtherPushesUseTheirChannelsAndScreens() {
        // habari uses channel 02 and opens NewsArticleOpen; promo, which is neither liveTv nor
        // habari, uses channel 03 and opens the web client with dataObject as the page address.
        Notification habari = push("habari", "Habari", "A new article", "{\"blog_id\":\"310\"}");
        assertEquals("my_channel_02", habari.getChannelId());
        Intent article = shadowOf(habari.contentIntent).getSavedIntent();
        assertEquals(NewsArticleOpen.class.getName(), article.getComponent().getClassName());
        assertEquals("{\"blog_id\":\"310\"}", article.getStringExtra("purExtraData"));

        Notification other = push("promo", "Offer", "Half price today", "http://localhost:8080/site/pay");
        assertEquals("my_channel_03", other.getChannelId());
        assertEquals("Half price today", other.extras.getString(Notification.EXTRA_TEXT));
        Intent page = shadowOf(other.contentIntent).getSavedIntent();
        assertEquals(WebClientActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8080/site/pay", page.getStringExtra("purExtraData"));
    }

    /** Delivers a data message as Firebase would and returns the notification it posts. */
    private Notification push(String type, String title, String body, String dataObject) {
        // A new service is built for each push, with create running onCreate before the message is
        // delivered.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("notfType", type, "title", title,
                        "body", body, "dataObject", dataObject)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One test can post several notifications, so this push's notification is found by title;
        // get throws if none matches.
        return shadowOf(nm).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
    }

    private static JSONObject last(String endpoint) {
        List<JSONObject> all = backend.received(endpoint);
        return all.get(all.size() - 1);
    }
}
