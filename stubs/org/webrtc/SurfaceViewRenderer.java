// Stand-in for WebRTC's SurfaceViewRenderer (part of Ant Media's WebRTC client, which needs a
// camera, a native media engine and a media server): a plain SurfaceView for the layouts; no video
// is drawn on it.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
