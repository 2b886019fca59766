// Stand-in for Autobahn's WebSocket (part of Ant Media's WebRTC client, which needs a camera, a
// native media engine and a media server): only the close-notification type that
// IWebRTCListener.onSignalChannelClosed takes. The stand-in client has no signalling channel and
// never calls it, so the enum has no constants the app uses, and none here.
package de.tavendo.autobahn;

public interface WebSocket {

    interface WebSocketConnectionObserver {

        enum WebSocketCloseNotification {
        }
    }
}
