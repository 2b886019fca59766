/*
 * Tests the launch screen. It posts device data to the start endpoint, shows an advert with a
 * countdown, then opens Register and stores the install id from the reply. If the start request
 * fails, it shows an error toast and starts nothing. Connectivity broadcasts show or hide an
 * offline banner, and coming back online finishes the screen and starts a new StartActivity.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends AppTestBase {

    @Test
    public void launchPostsDeviceDataShowsAdvertThenOpensRegister() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView timer = start.findViewById(R.id.timerField);
        // The countdown starts asynchronously, so its label is polled instead of read once.
        waitUntil(() -> timer.getText().toString().startsWith("Wait.."));
        assertEquals(View.VISIBLE, start.findViewById(R.id.advertContainer).getVisibility());

        Intent next = nextStarted();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        JSONObject sent = backend.received("startAppUrl").get(backend.received("startAppUrl").size() - 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.getString("appToken"));
        // A fresh install has no stored id, so installId is sent as "0".
        assertEquals("0", sent.getString("installId"));
        assertEquals("1", sent.getString("phoneOS"));
        String stored = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("appInstallId", "0");
        // The install_id from the reply, kept in sessionData, is saved under appInstallId.
        assertEquals(new JSONObject(start.sessionData).getString("install_id"), stored);
    }

    @Test
    public void failedRequestShowsToastAndStays() throws Exception {
        // With the backend stopped the start request fails; finally starts it again on the same
        // ports and replaces the shared backend field, so later tests still have one.
        backend.stop();
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Error"));
            assertNull(shadowOf(start).getNextStartedActivity());
        } finally {
            backend = Backend.start(8080, 8081);
        }
    }

    @Test
    public void offlineShowsBannerAndOnlineRestarts() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // The active network, Wi-Fi and mobile are all set disconnected, so whichever of them the
        // screen checks reports no network.
        shadowOf(cm).setActiveNetworkInfo(off);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, off);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the screen's receiver before the banner is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.findViewById(R.id.connectionIssue).getVisibility());

        NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Reconnecting hides the banner, finishes this activity and starts a new StartActivity.
        assertEquals(View.GONE, start.findViewById(R.id.connectionIssue).getVisibility());
        assertTrue(start.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
