/*
 * Plays an incoming WebRTC stream as a preview inside GoLiveActivity, using two
 * SurfaceViewRenderers from its own layout. onCreateView reads the server URL and merge button
 * from the host activity and builds the WebRTCClient with this fragment as its listener. Each
 * onResume attaches the renderers, initialises the client in play mode with the host's incoming
 * stream id and token, and probes the server with a WebSocket ping before starting the stream;
 * onPause and onStop stop it. When the probe fails, or play ends or finds no stream, the merge
 * button is reset and the host's inComingFragFrame is hidden.
 */
package com.solralia.firstapp;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.tavendo.autobahn.WebSocket;

import io.antmedia.webrtcandroidframework.IWebRTCListener;
import io.antmedia.webrtcandroidframework.WebRTCClient;

import java.net.URI;
import java.net.URISyntaxException;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import tech.gusavila92.websocketclient.WebSocketClient;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LivePreviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class LivePreviewFragment extends Fragment implements IWebRTCListener {

    /**
     * Built in onCreateView, which the fragment lifecycle runs before onResume, so
     * playIncomingStream always finds it set.
     */
    private WebRTCClient webRTCClient;
    private SurfaceViewRenderer cameraViewRenderer;
    private SurfaceViewRenderer pipViewRenderer;
    private String playBackUrl;
    private String webRTCMode;
    /**
     * Kept so callbacks can reach the host's server URL, incoming stream id and token, intent,
     * merge button and preview frame.
     */
    private GoLiveActivity myActivity;
    /**
     * Short-lived socket used only as a reachability probe; it is replaced on each probe and
     * closed on the first pong.
     */
    private WebSocketClient webSocketClient;
    private Button swMergeCall;

    public LivePreviewFragment() {
        // Required empty public constructor
    }

    public static LivePreviewFragment newInstance() {
        return new LivePreviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_preview, container, false);
        cameraViewRenderer = view.findViewById(R.id.camera_view_renderer);
        pipViewRenderer = view.findViewById(R.id.pip_view_renderer);

        // getActivity is cast to GoLiveActivity, so hosting this fragment in any other activity
        // throws ClassCastException here.
        myActivity = (GoLiveActivity) getActivity();
        playBackUrl = myActivity.SERVER_URL;           //Get broadcaster url
        swMergeCall = myActivity.swMergeCall;          //Get broadcaster button

        // The fragment registers itself as the IWebRTCListener, so the play callbacks below run
        // against this instance.
        webRTCClient = new WebRTCClient( this, myActivity.getApplicationContext());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the fragment reinitialises the client and
        // repeats the probe after the stopStream done on pause.
        playIncomingStream();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webRTCClient != null) {
            webRTCClient.stopStream();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webRTCClient != null) {
            webRTCClient.stopStream();
        }
    }

    private void playIncomingStream() {
        // The renderers are attached before init and before the probe can start the stream, the
        // same order on every resume.
        webRTCClient.setVideoRenderers(pipViewRenderer, cameraViewRenderer);
        webRTCMode = "play";
        // Mode "play" makes the client a viewer of the host's incoming stream id with its token;
        // the host's own intent is passed through to init.
        webRTCClient.init(myActivity.SERVER_URL, myActivity.InComingStreamId, webRTCMode, myActivity.InComingTokenId, myActivity.getIntent());
        startStreaming();
    }

    /**
     * When the client is idle the stream starts only after the WebSocket probe gets its pong; when
     * it is already streaming the same call stops it, so this method toggles.
     */
    public void startStreaming() {
        if (!webRTCClient.isStreaming()) {
            createWebSocketClient();
        }
        else {
            webRTCClient.stopStream();
        }
    }

    /**
     * Shared by every failure path (no stream, play finished, probe exception) and posted to the
     * main thread from the probe because it changes views. It sets the merge button back to its
     * "showPreview" tag and merge icon and hides the host's preview frame.
     */
    private void failedConnectionAction(){
        Toast.makeText(myActivity, "Preview: No Incoming stream exist to play", Toast.LENGTH_LONG).show();
        swMergeCall.setTag("showPreview");
        swMergeCall.setBackgroundResource(R.mipmap.baseline_call_merge_white_24);
        myActivity.inComingFragFrame.setVisibility(View.GONE);

        // setBackgroundTintList needs API 21, so older devices keep the icon without the white
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            swMergeCall.setBackgroundTintList(ContextCompat.getColorStateList(myActivity, R.color.colorWhite));
        }
    }

    @Override
    public void onPlayStarted() {
        Toast.makeText(myActivity, "Preview started", Toast.LENGTH_LONG).show();
        // Aspect-fit scaling shows the whole incoming frame, with bars when its shape differs from
        // the view.
        webRTCClient.switchVideoScaling(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    @Override
    public void onPlayFinished() {
        Toast.makeText(myActivity, "Preview: finished", Toast.LENGTH_LONG).show();
        // A finished play is handled like a failure, so the preview frame is hidden and the button
        // reset after the toast.
        failedConnectionAction();
    }

    @Override
    public void noStreamExistsToPlay() {
        failedConnectionAction();
    }

    @Override
    public void onSignalChannelClosed(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code) {
        // Only a toast with the close code is shown; the button and frame keep their current
        // state.
        Toast.makeText(myActivity, "Preview: Signal channel closed with code " + code, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks that the server is reachable before WebRTC starts: a ping goes out once the socket
     * opens, and a pong means it answered, so the socket is closed and the stream started. Any
     * exception, including the 4000 ms connect timeout, resets the preview UI instead.
     */
    private void createWebSocketClient() {

        URI uri;
        try {
            // A server URL that is not a valid URI returns here silently: no probe runs, no stream
            // starts and failedConnectionAction is not called.
            uri = new URI(myActivity.SERVER_URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen() {
                // The ping is the whole probe; text, binary, ping and close callbacks below do
                // nothing.
                webSocketClient.sendPing(null);
            }

            @Override
            public void onTextReceived(String message) {
            }

            @Override
            public void onBinaryReceived(byte[] data) {

            }

            @Override
            public void onPingReceived(byte[] data) {

            }

            @Override
            public void onPongReceived(byte[] data) {
                // The probe socket is closed once the server has answered, before streaming
                // starts.
                webSocketClient.close();

                // Socket callbacks are handed to the main looper so startStream, like the failure
                // path below, runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webRTCClient.startStream();
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        failedConnectionAction();
                    }
                });
            }

            @Override
            public void onCloseReceived() {

            }
        };
        webSocketClient.setConnectTimeout(4000);
        webSocketClient.connect();
    }

    /**
     * These callbacks, like onError, have empty bodies, so publish, connection, track list and
     * error events leave the preview UI unchanged.
     */
    @Override
    public void onPublishStarted() {

    }

    @Override
    public void onPublishFinished() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onTrackList(String[] tracks) {

    }

    @Override
    public void onError(String description) {

    }
}
