// Stand-in for WebRTC's RendererCommon (part of Ant Media's WebRTC client, which needs a camera, a
// native media engine and a media server): only the scaling type the app picks.
package org.webrtc;

public final class RendererCommon {

    private RendererCommon() {
    }

    /** How video is scaled into its view. */
    public enum ScalingType {
        SCALE_ASPECT_FIT
    }
}
