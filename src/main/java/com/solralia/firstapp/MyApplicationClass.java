package com.solralia.firstapp;

import android.app.Application;

/**
 * The running application: hands the connection listener to ConnectionReceiver and keeps whether
 * one of the app's screens is in the foreground.
 */
public class MyApplicationClass extends Application {

    private static MyApplicationClass mInstance;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplicationClass getInstance() {
        return mInstance;
    }

    public void setConnectionListener(ConnectionReceiverListener listener) {
        ConnectionReceiver.connectionReceiverListener = listener;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
