// Stand-in for Gusavila92's WebSocket client (tech.gusavila92.websocketclient, which no registry
// here serves): the same callbacks, handed on to Java-WebSocket 1.6.0's client
// (org.java_websocket.client.WebSocketClient). A ping asked for before the socket opens is not
// sent, and the connection ends in exactly one of onException or onCloseReceived.
package tech.gusavila92.websocketclient;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class WebSocketClient {
    private final URI uri;
    private final Object lock = new Object();
    /** Counted down when the socket opens or the connection ends, whichever comes first. */
    private final CountDownLatch settled = new CountDownLatch(1);

    private int connectTimeoutMs;
    private Connection connection;
    private boolean opened;
    private boolean closeCalled;
    /** onException or onCloseReceived has been told. */
    private boolean finished;

    public WebSocketClient(URI uri) {
        this.uri = uri;
    }

    /** The socket is opened. Called on the socket's thread, as are all the callbacks. */
    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    /** The server sent a ping; the pong is sent back by itself. */
    public abstract void onPingReceived(byte[] data);

    /** The server answered a ping. */
    public abstract void onPongReceived(byte[] data);

    /**
     * The connection failed: it was refused, it did not open within the connect timeout, or it
     * broke. Nothing else is told after this.
     */
    public abstract void onException(Exception e);

    /**
     * The connection closed, after it opened or after close() was called. Nothing else is told
     * after this.
     */
    public abstract void onCloseReceived();

    /**
     * How long connect() may take to open the socket, handshake included; 0 (the default) waits
     * as long as the system does. Set it before connect().
     */
    public void setConnectTimeout(int milliseconds) {
        connectTimeoutMs = milliseconds;
    }

    /**
     * Starts opening the socket on other threads and returns at once. Called once per client.
     */
    public void connect() {
        final Connection started;
        synchronized (lock) {
            if (connection != null) {
                throw new IllegalStateException("connect() was already called");
            }
            connection = new Connection(uri, connectTimeoutMs);
            started = connection;
        }
        started.connect();
        if (connectTimeoutMs > 0) {
            Thread waiter = new Thread(() -> awaitOpen(started), "WebSocketClient-connect-timeout");
            waiter.setDaemon(true);
            waiter.start();
        }
    }

    /**
     * Ends the connection in onException if it neither opened nor ended within the connect
     * timeout.
     */
    private void awaitOpen(Connection started) {
        try {
            if (settled.await(connectTimeoutMs, TimeUnit.MILLISECONDS)) {
                return;
            }
        } catch (InterruptedException e) {
            return;
        }
        synchronized (lock) {
            if (opened || finished) {
                return;
            }
        }
        finish(new SocketTimeoutException("No answer from " + uri + " within " + connectTimeoutMs + " ms"));
        // Closing the socket stops both the TCP connect and a handshake still waiting.
        Socket socket = started.getSocket();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
        started.close();
    }

    /**
     * Sends a ping carrying the data (none when null). Before the socket opens, and after the
     * connection ended, nothing is sent.
     */
    public void sendPing(byte[] data) {
        synchronized (lock) {
            if (finished || !opened) {
                return;
            }
        }
        PingFrame frame = new PingFrame();
        if (data != null) {
            frame.setPayload(ByteBuffer.wrap(data));
        }
        try {
            connection.sendFrame(frame);
        } catch (WebsocketNotConnectedException e) {
            // Closing already: the end is told by onClose.
        }
    }

    /** Closes the connection, or stops opening it. */
    public void close() {
        Connection toClose;
        synchronized (lock) {
            closeCalled = true;
            toClose = connection;
        }
        if (toClose != null) {
            toClose.close();
        }
    }

    /** Tells onException (error not null) or onCloseReceived, only for the first end. */
    private void finish(Exception error) {
        synchronized (lock) {
            if (finished) {
                return;
            }
            finished = true;
        }
        settled.countDown();
        if (error != null) {
            onException(error);
        } else {
            onCloseReceived();
        }
    }

    private static byte[] bytesOf(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }

    /** Java-WebSocket's client, telling the outer client's callbacks. */
    private class Connection extends org.java_websocket.client.WebSocketClient {

        Connection(URI uri, int connectTimeoutMs) {
            super(uri, new Draft_6455(), Collections.<String, String>emptyMap(), Math.max(0, connectTimeoutMs));
            // No pings of its own, so every pong the app sees answers one of its pings.
            setConnectionLostTimeout(0);
            setDaemon(true);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            synchronized (lock) {
                opened = true;
            }
            settled.countDown();
            WebSocketClient.this.onOpen();
        }

        @Override
        public void onMessage(String message) {
            onTextReceived(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            onBinaryReceived(bytesOf(bytes));
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata frame) {
            // Read before the pong is sent, which uses up the payload.
            byte[] data = bytesOf(frame.getPayloadData());
            super.onWebsocketPing(conn, frame);
            onPingReceived(data);
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata frame) {
            onPongReceived(bytesOf(frame.getPayloadData()));
        }

        @Override
        public void onError(Exception e) {
            finish(e);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            boolean expected;
            synchronized (lock) {
                expected = opened || closeCalled;
            }
            finish(expected ? null : new IOException("Closed before opening: " + code + " " + reason));
        }
    }
}
