package com.selteza.android.dlnaserver;

import android.net.NetworkInfo;

/**
 * The interface that all classes implementing notifications for {@link ConnectivityNotifier} must implement.
 * 
 */
public interface ConnectivityListener
{
    /**
     * Called when connectivity changes.
     */
    void onConnectivityChanged(NetworkInfo previousNetworkInfo, NetworkInfo newNetworkInfo);
}
