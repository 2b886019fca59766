/*
 * Publishes the device camera and microphone as a live stream through a WebRTC client, and ends
 * the screen when a server-side reservation lapses. onCreate reads the stream settings from the
 * launch extras and wires the buttons. onResume either asks for permissions, and granting them
 * creates the client, or rebuilds and restarts a stream that had been published before. Pressing
 * publish first opens a short WebSocket probe to SERVER_URL, and only its pong triggers
 * startStream. onPublishStarted then starts the on-screen timer and a repeating progress report,
 * and each report's answer either closes the activity or postpones the exit deadline held by
 * honourReserveRunnable. A disconnect runs finishLive, which throws the client away, builds a
 * fresh one and stops the timer and reports.
 */
package com.solralia.firstapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.tavendo.autobahn.WebSocket;

import io.antmedia.webrtcandroidframework.IWebRTCListener;
import io.antmedia.webrtcandroidframework.WebRTCClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

import tech.gusavila92.websocketclient.WebSocketClient;

/**
 * Registered as the listener of the WebRTC client it creates, so publish, connect and disconnect
 * events arrive in the callbacks below.
 */
public class GoLiveActivity extends GlobalActivity implements IWebRTCListener {
    private WebSocketClient webSocketClient;
    private Button startPublishButton, stopPublishBtn, flipCamBtn, toggleflashBtn,closeCameraBtn;
    private TextView livelabel,chanelName;
    private long startTime = 0;
    /**
     * Becomes true once a publish has started. From then on onResume skips the permission check
     * and restarts publishing instead.
     */
    private Boolean ResumeVideoStream = false;
    private FragmentTransaction transaction;
    private FragmentManager fragManager;
    public FrameLayout inComingFragFrame;
    public String streamLiveMedia,streamLiveChanId,streamLiveChanName,streamId;
    public String InComingStreamId,InComingTokenId;
    public Button swAudio, swVideo, swMergeCall;

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private int PERMISSION_ALL = 1;
    /**
     * All four must be granted. If any is missing after the permission dialog, the activity
     * finishes.
     */
    private String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.BLUETOOTH
    };

    //Live Server variables
    public String SERVER_URL;
    public String tokenId;
    public String webRTCMode;
    /**
     * Set only by the stop branch of startStreaming, so finishLive can tell a user stop from any
     * other disconnect.
     */
    private Boolean stopPublishClicked = false;

    //WebRTC
    private WebRTCClient webRTCClient;
    private SurfaceViewRenderer cameraViewRenderer;
    private SurfaceViewRenderer pipViewRenderer;

    //Check live has not expired
    private int refreshInterVal;
    /**
     * Both intervals are in milliseconds, converted in onCreate from the minute values
     * liveExitInterval and liveRefreshToken.
     */
    private int exitInterVal;
    Handler liveProgressHandler = new Handler();
    Handler timerHandler = new Handler();
    Handler honourReserveHandler = new Handler();

    /**
     * Sends one progress report, then reschedules itself every refreshInterVal. It is first run
     * directly from onPublishStarted and removed in finishLive.
     */
    Runnable liveProgressRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("RunnableLogs", "Update Reservation Secs:" + refreshInterVal);
            registerLiveProgress();
            liveProgressHandler.postDelayed(liveProgressRunnable, refreshInterVal);
        }
    };

    /**
     * The exit deadline: when it fires, the activity finishes. It is posted in onResume and
     * removed in onPause, and every progress response that is not "00" pushes it back by
     * exitInterVal.
     */
    Runnable honourReserveRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("RunnableLogs", "Finish Activity");
            finish();
            honourReserveHandler.postDelayed(honourReserveRunnable, exitInterVal);
        }
    };

    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Elapsed time since onPublishStarted. For example, 125000 ms gives 125 s, which is 2
            // minutes and 5 seconds, shown as "LIVE 2:05".
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            livelabel.setText("LIVE " + String.format("%d:%02d", minutes, seconds));
            // Ticks every half second so the seconds display never falls a full second behind.
            timerHandler.postDelayed(this, 500);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. Android rejects window features requested after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on during a broadcast and lets the activity show over, and dismiss, the
        // lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_go_live);


        Intent intent = getIntent();
        // Puts the capture-to-texture option into this activity's own intent. initStream later
        // passes getIntent() to webRTCClient.init, so the client sees the option.
        intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            SERVER_URL = bundle.getString("streamServerUrl");
            streamId = bundle.getString("streamLiveKeyId");
            tokenId = bundle.getString("streamLiveToken");
            InComingStreamId = bundle.getString("streamLiveBroadcaster");
            InComingTokenId = bundle.getString("streamLiveBroadToken");
            streamLiveMedia = bundle.getString("streamLiveMedia");
            streamLiveChanId = bundle.getString("streamLiveChanId");
            streamLiveChanName = bundle.getString("streamLiveChanName");
        } else {
            // finish() only schedules the close. The rest of onCreate still runs, with the stream
            // fields left null.
            finish();
        }


        cameraViewRenderer = findViewById(R.id.camera_view_renderer);
        pipViewRenderer = findViewById(R.id.pip_view_renderer);
        inComingFragFrame = findViewById(R.id.inComingPreviewFragContainer);
        startPublishButton = findViewById(R.id.publish);
        stopPublishBtn = findViewById(R.id.stop);
        flipCamBtn = findViewById(R.id.swCam);
        toggleflashBtn = findViewById(R.id.swLight);
        closeCameraBtn = findViewById(R.id.closeActivity);
        livelabel = findViewById(R.id.live_label);
        swAudio = findViewById(R.id.swAudio);
        swVideo = findViewById(R.id.swVideo);
        swMergeCall = findViewById(R.id.swMergeCall);
        chanelName = findViewById(R.id.chanelName);
        fragManager = getSupportFragmentManager();

        chanelName.setText(streamLiveChanName);

        //Set Refresh and Exit Interval
        exitInterVal = Integer.parseInt(liveExitInterval) * 60000;
        refreshInterVal = Integer.parseInt(liveRefreshToken) * 60000;

        startPublishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStreaming();
            }
        });

        stopPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopStreaming();
            }
        });

        flipCamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on webRTCClient already existing, which happens only after the permission
                // check has passed in onResume.
                webRTCClient.switchCamera();
            }
        });

        toggleflashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        closeCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Note the WebRTCLive Client is Initialized after Permissions check on Resume
                finish();
            }
        });
        swVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOffVideo();
            }
        });
        swAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOffAudio();
            }
        });
        swMergeCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's tag holds the toggle state. An unset tag reads as "null" through
                // String.valueOf, so unless the layout sets "showPreview", the first click takes
                // the hiding branch.
                if (String.valueOf(v.getTag()).equals("showPreview")) {

                    swMergeCall.setTag("hidePreview");
                    swMergeCall.setBackgroundResource(R.mipmap.baseline_call_split_white_24);


                    //show preview Layout
                    inComingFragFrame.setVisibility(View.VISIBLE);

                    LivePreviewFragment livePreviewFragment = new LivePreviewFragment();
                    transaction = fragManager.beginTransaction();
                    // Adding the preview to the back stack is what lets the hiding branch remove
                    // it with popBackStack.
                    transaction.replace(R.id.inComingPreviewFragContainer, livePreviewFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    inComingFragFrame.setVisibility(View.VISIBLE);

                    // setBackgroundTintList exists only from API 21, hence the version check
                    // around each tint change.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        swMergeCall.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorOrangeLight));
                    }

                } else {
                    swMergeCall.setTag("showPreview");
                    swMergeCall.setBackgroundResource(R.mipmap.baseline_call_merge_white_24);

                    //kill current fragment
                    fragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    //hide preview Layout
                    inComingFragFrame.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        swMergeCall.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorWhite));
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Paired with activityPaused in onPause. The progress-report response acts only while
        // MyApplicationClass.isActivityVisible() is true.
        MyApplicationClass.activityResumed();

        //Start honour Reserve
        honourReserveHandler.postDelayed(honourReserveRunnable, exitInterVal);

        // onPause stopped any running stream. So once a publish has happened, a resume re-creates
        // the client if needed (initStream is a no-op when one exists) and goes through the probe
        // again via startStreaming.
        if (!ResumeVideoStream) {
            permisionChecks();
        } else {
            initStream();
            startStreaming();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplicationClass.activityPaused();
        honourReserveHandler.removeCallbacks(honourReserveRunnable);

        // If exists, Stop Streaming
        if (webRTCClient!=null) {
            // The stream is stopped whenever the activity leaves the foreground. onStop repeats
            // the call in case onPause found no client.
            webRTCClient.stopStream();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        //Stop Stream
        if (webRTCClient!=null) {
            webRTCClient.stopStream();
        }
    }

    /**
     * Builds the client only when none exists, so repeated calls are harmless. finishLive nulls
     * the field first to force a rebuild.
     */
    public void initStream() {
        if (webRTCClient == null) {
            webRTCClient = new WebRTCClient( this, this);
            // The small picture-in-picture renderer is passed first and the full-screen camera
            // view second. setOpenFrontCamera(false) starts on the back camera.
            webRTCClient.setVideoRenderers(pipViewRenderer, cameraViewRenderer);
            webRTCClient.setOpenFrontCamera(false);
            webRTCMode = "publish";
            webRTCClient.init(SERVER_URL, streamId, webRTCMode, tokenId, getIntent());
        }
    }

    /**
     * Works as a toggle. While not streaming it only starts the server probe, and startStream runs
     * later from onPongReceived. While streaming it stops, and it marks stopPublishClicked so
     * finishLive makes the button clickable again. The button stays unclickable until
     * onPublishStarted or finishLive enables it, or the server probe fails. webRTCClient must
     * already exist.
     */
    public void startStreaming() {
        // Blocks repeated taps while the probe or the stop is in flight.
        startPublishButton.setClickable(false);
        livelabel.setVisibility(View.VISIBLE);

        if (!webRTCClient.isStreaming()) {

            livelabel.setText("Starting...");
            //Test for disconnected state
            createWebSocketClient();
        } else {

            livelabel.setText("Stopping...");
            stopPublishClicked = true;
            webRTCClient.stopStream();
        }
    }

    /**
     * Unlike the stop branch of startStreaming, this leaves stopPublishClicked false. The publish
     * button is already clickable here, having been enabled in onPublishStarted.
     */
    public void stopStreaming() {
        if (webRTCClient.isStreaming()) {
            webRTCClient.stopStream();
        }
    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayFinished() {
    }

    /**
     * The icon shows the action the next tap will take. After video is turned off, the camera-on
     * icon appears with an orange tint marking the muted state, and turning it back on restores
     * the camera-off icon in white.
     */
    public void onOffVideo() {
        if (webRTCClient.isVideoOn()) {
            webRTCClient.disableVideo();
            swVideo.setBackgroundResource(R.mipmap.baseline_videocam_white_24);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                swVideo.setBackgroundTintList(ContextCompat.getColorStateList(GoLiveActivity.this, R.color.colorOrangeLight));
            }
        } else {
            webRTCClient.enableVideo();
            swVideo.setBackgroundResource(R.mipmap.baseline_videocam_off_white_24);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                swVideo.setBackgroundTintList(ContextCompat.getColorStateList(GoLiveActivity.this, R.color.colorWhite));
            }
        }
    }

    /**
     * Mirrors onOffVideo for the microphone: orange mic icon while muted, white mic-off icon while
     * live.
     */
    public void onOffAudio() {

        if (webRTCClient.isAudioOn()) {
            webRTCClient.disableAudio();
            swAudio.setBackgroundResource(R.mipmap.baseline_mic_white_24);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                swAudio.setBackgroundTintList(ContextCompat.getColorStateList(GoLiveActivity.this, R.color.colorOrangeLight));
            }
        } else {
            webRTCClient.enableAudio();
            swAudio.setBackgroundResource(R.mipmap.baseline_mic_off_white_24);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                swAudio.setBackgroundTintList(ContextCompat.getColorStateList(GoLiveActivity.this, R.color.colorWhite));
            }
        }
    }

    /**
     * Besides answering, this creates the stream client as a side effect once every permission is
     * granted. It returns true without creating a client when context or permissions is null.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            initStream();
        }
        return true;
    }

    /**
     * When everything is already granted, the hasPermissions call itself creates the client and no
     * dialog is shown. Otherwise creation waits for onRequestPermissionsResult.
     */
    public void permisionChecks() {
        if (!hasPermissions(GoLiveActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(GoLiveActivity.this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_ALL) {
            // Re-checking here both detects a refusal and, when everything was granted, creates
            // the client through hasPermissions.
            if (!hasPermissions(GoLiveActivity.this, PERMISSIONS)) {
                finish();
            }
        }
    }


    /**
     * Runs on disconnect. The client is rebuilt either way, and the publish button made clickable
     * again when the stop came from the publish toggle. The timer and the progress reports stop.
     */
    public void finishLive() {
        //Clear WebRTCclient
        webRTCClient = null;
        // A fresh client is needed because the disconnected one is not reused for the next
        // publish.
        initStream();

        // Re-enables publishing only after a user-initiated stop. The flag is then cleared so the
        // next disconnect starts from the default again.
        if (stopPublishClicked) {
            startPublishButton.setClickable(true);
        }
        stopPublishClicked = false;

        // Resets the publish button from the maroon tint it gets while live. This call has no
        // version guard, which is why onDisconnected calls finishLive only on API 21 and up.
        startPublishButton.setBackgroundTintList(ContextCompat.getColorStateList(GoLiveActivity.this, R.color.colorWhite));

        livelabel.setVisibility(View.GONE);
        // Stops the LIVE clock and the repeating progress reports. The exit deadline keeps running
        // until onPause or a progress response changes it.
        timerHandler.removeCallbacks(timerRunnable);

        //stop checking if still live
        liveProgressHandler.removeCallbacks(liveProgressRunnable);

    }



    //Implementations from the IWebRTCListener interface
    @Override
    public void onPublishStarted() {
        Toast.makeText(GoLiveActivity.this, "Publish started",Toast.LENGTH_LONG).show();
        // Ends the lock set by startStreaming, so the same button can now stop the broadcast.
        startPublishButton.setClickable(true);
        startTime = System.currentTimeMillis();
        // Zero delay puts the first clock tick on the next pass of the main loop. The clock counts
        // from startTime set just above.
        timerHandler.postDelayed(timerRunnable, 0);

        //Start Live reservation countdown
        liveProgressRunnable.run();

        startPublishButton.setBackgroundTintList(ContextCompat.getColorStateList(GoLiveActivity.this, R.color.colorMaroon));
        livelabel.setVisibility(View.VISIBLE);

        // Marks the session as published, so later resumes restart publishing automatically.
        ResumeVideoStream = true;
    }

    @Override
    public void onPublishFinished() {
        Toast.makeText(GoLiveActivity.this, "Publish finished", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTrackList(String[] tracks)  {
    }

    @Override
    public void noStreamExistsToPlay() {
     Toast.makeText(GoLiveActivity.this, "No stream exist to play", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSignalChannelClosed(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code) {
        Toast.makeText(GoLiveActivity.this, "Signal channel closed with code " + code,Toast.LENGTH_LONG).show();
    }


    @Override
    public void onConnected() {
        Toast.makeText(GoLiveActivity.this, "Connected",Toast.LENGTH_LONG).show();
        livelabel.setText("Connected");
    }

    @Override
    public void onDisconnected() {
        Toast.makeText(GoLiveActivity.this, "Disconnected",Toast.LENGTH_LONG).show();
        livelabel.setText("Disconnected");
        // finishLive sets a tint without its own version check, so it runs only where that call
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishLive();
        }
    }

    @Override
    public void onError(String description) {
        Toast.makeText(GoLiveActivity.this, "Error: " + description,Toast.LENGTH_LONG).show();
    }

    private void registerLiveProgress() {

        // Identifies the app session, the install and the channel, not the WebRTC stream key.
        HashMap<String, String> postParam= new HashMap<>();
        postParam.put("appToken", loggedToken);
        postParam.put("installId",appInstallId);
        postParam.put("streamId", streamLiveChanId);

        JSONObject jsonObject = new JSONObject(postParam);
        JsonObjectRequest liveProgressRequest = new JsonObjectRequest(Request.Method.POST, goLiveUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Responses arriving while the activity is paused are ignored, so a late answer
                // neither finishes nor re-arms anything.
                if (MyApplicationClass.isActivityVisible()) {
                    try {
                        String status = response.getString("status");
                        // A status of "00" closes the activity. Any other status re-arms the exit
                        // deadline: with a 5-minute exitInterVal, each such answer moves the exit
                        // to 5 minutes from now.
                        if (status.equals("00")) {
                            finish();
                        } else {
                            //reset countdown
                            honourReserveHandler.removeCallbacks(honourReserveRunnable);
                            honourReserveHandler.postDelayed(honourReserveRunnable, exitInterVal);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Uses the shared retryPolicy and request queue. Failed requests are dropped silently, and
        // the deadline then simply runs out.
        liveProgressRequest.setRetryPolicy(retryPolicy);
        MySingleton.getInstance(this).addToRequestQueue(liveProgressRequest);

    }

    /**
     * Sends a ping to SERVER_URL once the socket opens, with a 4 s connect timeout, and the pong
     * is the signal to publish. If the URL does not parse or the probe fails, the publish button
     * is made clickable again.
     */
    private void createWebSocketClient() {

        URI uri;
        try {
            uri = new URI(SERVER_URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            startPublishButton.setClickable(true);
            return;
        }

        // The socket only checks that the server answers. It never carries stream data.
        webSocketClient = new WebSocketClient(uri) {

            @Override
            public void onOpen() {
                // Sent with an empty payload once the socket opens. The server's pong is the only
                // event this probe acts on besides a failure.
                webSocketClient.sendPing(null);
            }

            @Override
            public void onTextReceived(String s) {

            }

            @Override
            public void onBinaryReceived(byte[] data) {

            }

            @Override
            public void onPingReceived(byte[] data) {

            }

            @Override
            public void onPongReceived(byte[] data) {
                //Server answered the ping: close the probe socket and start publishing
                webSocketClient.close();

                // Moves startStream onto the main thread, the same thread that makes every other
                // client call in this activity.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webRTCClient.startStream();
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                // UI changes must happen on the main thread, so the failure path posts them there
                // before re-enabling publish.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //Unable To Connect
                        livelabel.setText("Unable To Connect.");
                        startPublishButton.setClickable(true);
                    }
                });
            }

            @Override
            public void onCloseReceived() {

            }

        };

        // The connection attempt is abandoned after 4000 ms, and a timeout is reported through
        // onException.
        webSocketClient.setConnectTimeout(4000);
        webSocketClient.connect();
    }
}
