/*
 * Covers going live: LiveDefaultActivity posts a stream key to goLiveUrl and starts GoLiveActivity
 * with the stream details from the reply, or shows the reply's error; GoLiveActivity publishes,
 * reports progress, toggles mic and camera, ends on an expired or unrenewed reservation, asks for
 * permissions and shows an incoming preview. goLiveIntent repeats the key flow without signing in,
 * and openGoLive grants the permissions first so the screen does not stop at the prompt. The
 * backend's stream port serves the WebSocket, except in one test that points at a closed port.
 */
package com.solralia.firstapp;

import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class LiveTest extends AppTestBase {
    /**
     * Order matters: the permission test compares the requested array with this list element by
     * element.
     */
    private static final String[] PERMISSIONS = {CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, BLUETOOTH};

    @Test
    public void streamKeyFromMoreMenuOpensGoLiveWithStreamDetails() throws Exception {
        HomeActivity home = signIn();
        MoreMenuActivity more = tab(home, R.id.bott_more);
        // The go-live entry is shown for the seed's user.
        assertEquals(View.VISIBLE, more.findViewById(R.id.moreMenuGoLive).getVisibility());
        click(more, R.id.moreMenuGoLive);
        LiveDefaultActivity setup = open(nextStarted());
        type(setup, R.id.liveStreamKey, Seed.STREAM_KEY);
        // The WebRTC button posts the key; the reply's stream server, key id, channel id and
        // channel name are passed on as extras.
        click(setup, R.id.liveWebRTC);

        Intent live = nextStarted();
        assertEquals(GoLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(Seed.STREAM_KEY, last("goLiveUrl").getString("streamKey"));
        // The stream server address uses the backend's own stream port.
        assertEquals("ws://localhost:" + backend.streamPort() + "/WebRTCAppEE/websocket",
                live.getStringExtra("streamServerUrl"));
        assertEquals("sol901", live.getStringExtra("streamLiveKeyId"));
        assertEquals("901", live.getStringExtra("streamLiveChanId"));
        assertEquals("Solralia Live One", live.getStringExtra("streamLiveChanName"));
        assertEquals(View.GONE, setup.findViewById(R.id.liveStreamError).getVisibility());
    }

    @Test
    public void unknownStreamKeyShowsMessageInMaroon() throws Exception {
        // StartActivity runs first, then the setup screen is opened directly, without signing in.
        launch();
        LiveDefaultActivity setup = Robolectric.buildActivity(LiveDefaultActivity.class).setup().get();
        type(setup, R.id.liveStreamKey, "SOL-LIVE-NONE");
        click(setup, R.id.liveWebRTC);
        TextView error = setup.findViewById(R.id.liveStreamError);
        // The text is the server's message; the reply arrives later, hence the wait.
        waitUntil(() -> error.getText().toString().equals("Unknown stream key."));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(setup.getColor(R.color.colorMaroon), error.getCurrentTextColor());
        // After a failed key the button is enabled again and no screen is started.
        assertTrue(setup.findViewById(R.id.liveWebRTC).isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void replyWithoutStreamDetailsShowsTheErrorAndEnablesTheButton() throws Exception {
        launch();
        LiveDefaultActivity setup = Robolectric.buildActivity(LiveDefaultActivity.class).setup().get();
        // This address answers with a reply that has neither status nor msg.
        setup.goLiveUrl = setup.urlsWebView;
        type(setup, R.id.liveStreamKey, Seed.STREAM_KEY);
        click(setup, R.id.liveWebRTC);
        View button = setup.findViewById(R.id.liveWebRTC);
        // The button enabled again shows the reply was handled; the error text then names the
        // missing status field.
        waitUntil(button::isEnabled);
        assertTrue(text(setup, R.id.liveStreamError).contains("status"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void publishGoesLiveReportsProgressTogglesMicAndCloses() throws Exception {
        GoLiveActivity live = openGoLive(goLiveIntent());
        assertEquals("Solralia Live One", text(live, R.id.chanelName));
        // Reports are counted from here, so posts made while getting the intent are left out.
        int reports = backend.received("goLiveUrl").size();
        click(live, R.id.publish);
        TextView label = live.findViewById(R.id.live_label);
        waitUntil(() -> label.getText().toString().startsWith("LIVE "));
        // "LIVE 0:0" plus one digit, so under ten seconds had passed at the first check.
        assertTrue(label.getText().toString().matches("LIVE 0:0\\d"));
        waitUntil(() -> backend.received("goLiveUrl").size() > reports);
        assertEquals("901", last("goLiveUrl").getString("streamId"));
        // Moves the main clock 60 s so a further timed report is due; two reports after publish,
        // with the screen still open, show reports on a valid reservation keep it live.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitUntil(() -> backend.received("goLiveUrl").size() >= reports + 2);
        assertFalse(live.isFinishing());

        Button mic = live.findViewById(R.id.swAudio);
        mic.performClick();
        // Each tap flips the icon: the first mic tap shows the mic-on icon with an orange tint,
        // the second the mic-off icon; the camera works the same way.
        assertEquals(R.mipmap.baseline_mic_white_24, shadowOf(mic.getBackground()).getCreatedFromResId());
        assertEquals(live.getColor(R.color.colorOrangeLight), mic.getBackgroundTintList().getDefaultColor());
        mic.performClick();
        assertEquals(R.mipmap.baseline_mic_off_white_24, shadowOf(mic.getBackground()).getCreatedFromResId());
        Button camera = live.findViewById(R.id.swVideo);
        camera.performClick();
        assertEquals(R.mipmap.baseline_videocam_white_24, shadowOf(camera.getBackground()).getCreatedFromResId());
        camera.performClick();
        assertEquals(R.mipmap.baseline_videocam_off_white_24, shadowOf(camera.getBackground()).getCreatedFromResId());

        click(live, R.id.stop);
        // Stop hides the label, and a second publish must bring it back.
        waitUntil(() -> label.getVisibility() == View.GONE);
        click(live, R.id.publish);
        waitUntil(() -> label.getText().toString().startsWith("LIVE "));

        click(live, R.id.closeActivity);
        assertTrue(live.isFinishing());
    }

    @Test
    public void progressReportOnExpiredReservationEndsLive() throws Exception {
        // A 1 ms reservation has expired by the first progress report, so the screen finishes;
        // finally restores 600000 ms for later tests on the shared backend.
        backend.setReservationMillis(1);
        try {
            GoLiveActivity live = openGoLive(goLiveIntent());
            click(live, R.id.publish);
            waitUntil(live::isFinishing);
            assertEquals("901", last("goLiveUrl").getString("streamId"));
        } finally {
            backend.setReservationMillis(600000);
        }
    }

    @Test
    public void reservationRunsOutWithoutRenewal() throws Exception {
        GoLiveActivity live = openGoLive(goLiveIntent());
        // 5 * 60 - 2 = 298 s leaves the screen open and 3 s more, 301 s in all, finishes it, so
        // the unrenewed limit lies between 298 and 301 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5 * 60 - 2));
        assertFalse(live.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(live.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedAndDenialFinishes() throws Exception {
        // Opened without granting, so the screen requests the permissions itself.
        GoLiveActivity live = open(goLiveIntent());
        PermissionsRequest request = shadowOf(live).getLastRequestedPermission();
        assertEquals(List.of(PERMISSIONS), List.of(request.requestedPermissions));
        // One result per requested permission, all denied.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        live.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(live.isFinishing());
    }

    @Test
    public void mergeButtonShowsIncomingPreviewAndHidesItAgain() throws Exception {
        GoLiveActivity live = openGoLive(goLiveIntent());
        View container = live.findViewById(R.id.inComingPreviewFragContainer);
        click(live, R.id.swMergeCall);
        // The button's tag holds the preview state: "hidePreview" while shown, "showPreview" when
        // hidden.
        assertEquals("hidePreview", live.swMergeCall.getTag());
        assertEquals(View.VISIBLE, container.getVisibility());
        waitUntil(() -> "Preview started".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(live.getSupportFragmentManager().findFragmentById(R.id.inComingPreviewFragContainer)
                instanceof LivePreviewFragment);

        click(live, R.id.swMergeCall);
        // Lets the fragment removal complete before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("showPreview", live.swMergeCall.getTag());
        assertEquals(View.GONE, container.getVisibility());
        assertNull(live.getSupportFragmentManager().findFragmentById(R.id.inComingPreviewFragContainer));
    }

    @Test
    public void unreachableStreamServerResetsMergeAndPublishButtons() throws Exception {
        Intent intent = goLiveIntent();
        int closedPort;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
        // the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        intent.putExtra("streamServerUrl", "ws://localhost:" + closedPort + "/WebRTCAppEE/websocket");
        GoLiveActivity live = openGoLive(intent);
        click(live, R.id.swMergeCall);
        assertEquals(View.VISIBLE, live.inComingFragFrame.getVisibility());
        // A failed connection sets the tag back, hides the frame and shows a toast.
        waitUntil(() -> "showPreview".equals(live.swMergeCall.getTag()));
        assertEquals(View.GONE, live.inComingFragFrame.getVisibility());
        assertEquals("Preview: No Incoming stream exist to play", ShadowToast.getTextOfLatestToast());

        click(live, R.id.publish);
        TextView label = live.findViewById(R.id.live_label);
        waitUntil(() -> label.getText().toString().equals("Unable To Connect."));
        // After the failed publish the button stays clickable for another try.
        assertTrue(live.findViewById(R.id.publish).isClickable());
    }

    /** The GoLiveActivity intent that LiveDefaultActivity starts for the seed's stream key. */
    private Intent goLiveIntent() throws Exception {
        launch();
        LiveDefaultActivity setup = Robolectric.buildActivity(LiveDefaultActivity.class).setup().get();
        type(setup, R.id.liveStreamKey, Seed.STREAM_KEY);
        click(setup, R.id.liveWebRTC);
        // The intent LiveDefaultActivity starts once the backend accepts the seed's key.
        return nextStarted();
    }

    private GoLiveActivity openGoLive(Intent intent) throws Exception {
        // Granted first so GoLiveActivity finds the permissions and does not stop to request them.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return open(intent);
    }

    private static JSONObject last(String endpoint) {
        List<JSONObject> all = backend.received(endpoint);
        // Latest body recorded for the endpoint; throws IndexOutOfBoundsException when none was
        // received.
        return all.get(all.size() - 1);
    }
}
