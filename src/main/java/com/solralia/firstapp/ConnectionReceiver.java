/*
 * Reports whether mobile or Wi-Fi data is connected or connecting, either to the registered
 * listener whenever a broadcast arrives or on demand through isConnected; both paths apply the
 * same test.
 */
package com.solralia.firstapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionReceiver extends BroadcastReceiver {
    /**
     * Single static slot: setting it replaces any earlier listener, and while it is null
     * broadcasts are read but not reported.
     */
    public static ConnectionReceiverListener connectionReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null on devices without that network type
        NetworkInfo
                mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE),
                wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean
                vodacom = mobileInfo != null && mobileInfo.isConnectedOrConnecting(),
                wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        // Either network counts, and one that is still connecting counts as connected.
        boolean isConnected = (vodacom || wifi);
        if (connectionReceiverListener != null) {
            connectionReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    /**
     * Synchronous check that needs no broadcast, using the application context obtained from
     * NetworkApplication.
     */
    public static boolean isConnected(){
        ConnectivityManager cm = (ConnectivityManager)NetworkApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo
                mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE),
                wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean
                vodacom = mobileInfo != null && mobileInfo.isConnectedOrConnecting(),
                wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        return vodacom || wifi;
    }
}
