/*
 * Base for a registrar that reports its single source as added while the device has a connected
 * network, and as removed otherwise. The constructor subscribes to ConnectivityNotifier and
 * samples the current connection. The listener is notified when it is set, and again only when a
 * connectivity change flips the stored flag.
 */
package com.selteza.android.rmms.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selteza.android.dlnaserver.ConnectivityListener;
import com.selteza.android.dlnaserver.ConnectivityNotifier;
import com.selteza.android.mediaplayer.AviaTheApp;

public abstract class NetworkAwareDevice implements ConnectivityListener, DeviceListenerRegistrar {
    private boolean connected = false;
    /**
     * Only one listener is kept; a later addListener replaces the earlier one.
     */
    private SourceListener listener = null;

    public NetworkAwareDevice () {
        ConnectivityNotifier.getInstance().addListener(this);
        refreshConnectivity();
    }

    private void refreshConnectivity() {
        ConnectivityManager cm = (ConnectivityManager)AviaTheApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (null != activeNetwork && activeNetwork.isConnected()) {
            this.connected = true;
            return;
        }

        this.connected = false;
    }

    /**
     * Called on every notification, including inside addListener, so subclasses must be able to
     * return their source by then.
     */
    public abstract MediaDevice getSource();

    @Override
    public void addListener(SourceListener listener) {
        this.listener = listener;
        if (null != this.listener) notifyListener();
    }

    protected void notifyListener() {
        MediaDevice src = getSource();

        if (null != this.listener && this.connected) {
            this.listener.onSourceAdded(src);
        } else if (null != this.listener && !this.connected) {
            this.listener.onSourceRemoved(src);
        }
    }

    @Override
    public void onConnectivityChanged(NetworkInfo previousNetworkInfo, NetworkInfo currentNetworkInfo) {
        boolean previousState = this.connected;

        if (null != currentNetworkInfo && currentNetworkInfo.isConnected()) {
            this.connected = true;
        } else {
            this.connected = false;
        }

        // Repeated events with the same state are dropped; for example, two connected events in a
        // row produce one notification.
        if (previousState != this.connected) {
            notifyListener();
        }
    }
}
