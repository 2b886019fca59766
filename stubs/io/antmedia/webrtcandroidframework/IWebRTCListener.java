// Stand-in for Ant Media's IWebRTCListener (its WebRTC client needs a camera, a native media engine
// and a media server): the callbacks the app implements. WebRTCClient calls them on the main
// thread.
package io.antmedia.webrtcandroidframework;

import de.tavendo.autobahn.WebSocket;

public interface IWebRTCListener {

    /** The stream is being published ("publish" mode). */
    void onPublishStarted();

    /** Publishing stopped. */
    void onPublishFinished();

    /** The stream is being played ("play" mode). */
    void onPlayStarted();

    /** Playing stopped. */
    void onPlayFinished();

    /** The server has no stream of the asked id to play. The stand-in never calls it. */
    void noStreamExistsToPlay();

    /** The server's list of streams. The stand-in never calls it. */
    void onTrackList(String[] tracks);

    /** The signalling channel closed. The stand-in has none and never calls it. */
    void onSignalChannelClosed(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code);

    /** Connected to the server, before publishing starts. */
    void onConnected();

    /** Disconnected, after a stream stopped. */
    void onDisconnected();

    /** Something went wrong, described for the user. */
    void onError(String description);
}
