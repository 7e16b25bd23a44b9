package com.huawei.ahdp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Connectivity receiver of the session screens (registered for CONNECTIVITY_CHANGE): when the
 * active network becomes mobile data, every listener is told, so the session can warn that it
 * now uses mobile data.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";

    private static final ArrayList<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

    /**
     * The type seen last by this receiver; -1 before the first broadcast.
     */
    private int lastType = -1;

    public interface NetworkChangeListener {
        void onMobileNetwork();
    }

    public static void addListener(NetworkChangeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Makes listener the only one.
     */
    public static void setListener(NetworkChangeListener listener) {
        synchronized (listeners) {
            listeners.clear();
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int type = info != null && info.isConnected() ? info.getType() : -1;
        boolean toMobile = type == ConnectivityManager.TYPE_MOBILE && lastType != type;
        lastType = type;
        Log.i(TAG, "network type: " + type + (toMobile ? ", changed to mobile" : ""));
        if (!toMobile) {
            return;
        }
        ArrayList<NetworkChangeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<NetworkChangeListener>(listeners);
        }
        for (NetworkChangeListener listener : copy) {
            listener.onMobileNetwork();
        }
    }
}
