// Stand-in for Ant Media's WebRTCClient (it needs a camera, a native media engine and a media
// server, none of which are here): a plain client that tells its listener, on the main thread, what
// a stream starting and stopping would tell. No media is sent or received.
package io.antmedia.webrtcandroidframework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class WebRTCClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IWebRTCListener listener;

    private String mode;
    private boolean streaming;
    private boolean videoOn = true;
    private boolean audioOn = true;

    /** The context is not used: there is no camera to open. */
    public WebRTCClient(IWebRTCListener listener, Context context) {
        this.listener = listener;
    }

    /**
     * The small (picture-in-picture) view first, then the full one. Nothing is drawn on them, so
     * they are not kept.
     */
    public void setVideoRenderers(SurfaceViewRenderer pipRenderer,
                                  SurfaceViewRenderer fullscreenRenderer) {
    }

    /** There is no camera, so this changes nothing. */
    public void setOpenFrontCamera(boolean openFrontCamera) {
    }

    /**
     * Keeps the mode ("publish" or "play") for startStream. There is no server to reach, so the
     * URL, stream id, token and intent are not used.
     */
    public void init(String url, String streamId, String mode, String token, Intent intent) {
        this.mode = mode;
    }

    /**
     * Starts streaming at once. Then, on the main thread, "publish" mode tells onConnected and
     * onPublishStarted, and "play" mode tells onPlayStarted; any other mode tells onError and
     * does not stream. Does nothing while already streaming.
     */
    public void startStream() {
        if (streaming) {
            return;
        }
        if ("publish".equals(mode)) {
            streaming = true;
            mainHandler.post(listener::onConnected);
            mainHandler.post(listener::onPublishStarted);
        } else if ("play".equals(mode)) {
            streaming = true;
            mainHandler.post(listener::onPlayStarted);
        } else {
            final String description = "Unknown mode: " + mode;
            mainHandler.post(() -> listener.onError(description));
        }
    }

    /**
     * Stops streaming at once. Then, on the main thread, it tells onPublishFinished ("publish"
     * mode) or onPlayFinished ("play" mode), then onDisconnected. Does nothing while not
     * streaming.
     */
    public void stopStream() {
        if (!streaming) {
            return;
        }
        streaming = false;
        if ("publish".equals(mode)) {
            mainHandler.post(listener::onPublishFinished);
        } else {
            mainHandler.post(listener::onPlayFinished);
        }
        mainHandler.post(listener::onDisconnected);
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** There is no camera, so this changes nothing. */
    public void switchCamera() {
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public void enableVideo() {
        videoOn = true;
    }

    public void disableVideo() {
        videoOn = false;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public void enableAudio() {
        audioOn = true;
    }

    public void disableAudio() {
        audioOn = false;
    }

    /** No video is drawn, so this changes nothing. */
    public void switchVideoScaling(RendererCommon.ScalingType scalingType) {
    }
}
