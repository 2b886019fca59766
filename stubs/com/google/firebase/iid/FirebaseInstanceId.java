// Stand-in for Firebase Instance ID (Google's cloud service, not reachable here): the token is a
// random UUID made once on the device, a second after it is first asked for, and kept in the app's
// SharedPreferences.
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFS = "stand_in_firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    /** The application for which the token is being made. */
    private Application making;

    private FirebaseInstanceId() {
    }

    /**
     * Returns the one instance of the process.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Gives null until the token is made: the first call starts making it, and it is kept a second
     * later, on the main thread. From then on it gives the same token on every call, and after a
     * restart of the process with the same data directory. Gives null when no Application is
     * running.
     */
    public synchronized String getToken() {
        Application application = AppGlobals.getInitialApplication();
        if (application == null) {
            return null;
        }
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null && making != application) {
            making = application;
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> prefs.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).commit(), 1000);
        }
        return token;
    }
}
