// Stand-in for Firebase Remote Config (Google's cloud service, not reachable here): the values are
// the defaults the app gives from its XML resource, and a fetch completes with nothing new.
package com.google.firebase.remoteconfig;

import android.app.AppGlobals;
import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    /**
     * Returns the one instance of the process.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Replaces the defaults with those of an XML resource of the running application, laid out
     * as {@code <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>}. The
     * resource is read through the process's Application (AppGlobals.getInitialApplication()),
     * since the caller gives no Context.
     */
    public synchronized void setDefaults(int resourceId) {
        Application application = AppGlobals.getInitialApplication();
        if (application == null) {
            throw new IllegalStateException("No running Application to read the defaults from");
        }
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = application.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("entry")) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if (parser.getName().equals("entry") && key != null) {
                        read.put(key, value == null ? "" : value);
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot read the defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(read);
    }

    /**
     * Nothing is ever fetched, so no value is ever activated: this gives the default for the key,
     * or "" when there is none.
     */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /**
     * Completes at once, successfully and with nothing new. The cache expiration is not used.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Moves fetched values to the active ones. Nothing is ever fetched, so nothing changes and
     * this returns false.
     */
    public boolean activateFetched() {
        return false;
    }
}
