/*
 * Callback from ConnectionReceiver, given true when mobile or Wi-Fi is connected or connecting.
 */
package com.solralia.firstapp;

public interface ConnectionReceiverListener {
    void onNetworkConnectionChanged(boolean isConnected);
}
