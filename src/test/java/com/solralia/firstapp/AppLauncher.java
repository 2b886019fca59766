package com.solralia.firstapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here, against the backend stand-in that the README's
 * command runs on localhost. Not part of `mvn test`: run with -Dtest=AppLauncher#start or #push.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** NetworkApplication, then StartActivity as the launcher intent starts it. */
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        Intent[] next = new Intent[1];
        AppTestBase.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        System.out.println(app.getClass().getSimpleName() + " -> StartActivity -> "
                + next[0].getComponent().getShortClassName().substring(1));
    }

    /** A push message delivered as Firebase would, and the notification it posts. */
    @Test
    public void push() {
        Map<String, String> data = new HashMap<>();
        data.put("notfType", "habari");
        data.put("title", "Habari");
        data.put("body", "A new article");
        data.put("dataObject", "{\"blog_id\":\"1\"}");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        System.out.println("notification on " + n.getChannelId() + ": \""
                + n.extras.getString(Notification.EXTRA_TITLE) + "\" / \""
                + n.extras.getString(Notification.EXTRA_TEXT) + "\" -> "
                + opens.getComponent().getShortClassName().substring(1));
    }
}
