// Stand-in for the live stream server (a media server that can't be had here): a WebSocket on any
// path. Java-WebSocket answers ping frames with pongs by itself (GoLiveActivity and
// LivePreviewFragment probe with one); a text {"command":"ping"} is answered with {"command":"pong"}.
package backend;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import org.json.JSONException;
import org.json.JSONObject;

class StreamServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    StreamServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    /** Starts and waits until the port is bound; throws what binding threw. */
    void begin() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("stream server did not start");
        }
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            if (new JSONObject(message).optString("command").equals("ping")) {
                conn.send(new JSONObject().put("command", "pong").toString());
            }
        } catch (JSONException e) {
            // not a command: nothing to answer
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
