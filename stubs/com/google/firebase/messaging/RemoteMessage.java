// Stand-in for Firebase Cloud Messaging's message (Google's cloud service, not reachable here): the
// host (a test, or the README's example) makes one from a data map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Makes a message carrying a copy of the given data; null gives an empty map.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    /**
     * The message's data payload, which cannot be changed.
     */
    public Map<String, String> getData() {
        return data;
    }
}
