package com.selteza.android.dlnaserver;

import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * This class takes care of notifying registered classes that implement {@link ConnectivityListener} of changes in
 * connectivity.
 */
public final class ConnectivityNotifier
{
    /**
     * Singleton instance
     */
    private static volatile ConnectivityNotifier instance = null;
    /**
     * List of {@link ConnectivityListener}'s
     */
    private ArrayList<ConnectivityListener> listeners = null;

    /**
     * Constructor
     */
    private ConnectivityNotifier()
    {
        listeners = new ArrayList<>();
    }

    /**
     * Singleton instance
     */
    public static ConnectivityNotifier getInstance()
    {
        // Double-checked creation; the field is volatile, so a thread that sees it non-null also
        // sees a fully constructed instance.
        if (instance == null)
        {
            synchronized (ConnectivityNotifier.class)
            {
                if (instance == null)
                {
                    instance = new ConnectivityNotifier();
                }
            }
        }

        return instance;
    }

    /**
     * Notify all listeners that connectivity has changed.
     */
    public void notifyConnectivityChanged(NetworkInfo previousNetworkInfo, NetworkInfo newNetworkInfo)
    {
        // Synchronize here to prevent the possibility of this collection changing while we iterate through it.
        synchronized (listeners)
        {
            // Listeners run while the lock is held. A listener that adds or removes one during
            // this call changes the list mid-iteration, which ArrayList rejects with an exception.
            for(ConnectivityListener listener : listeners)
            {
                listener.onConnectivityChanged(previousNetworkInfo, newNetworkInfo);
            }
        }
    }

    /**
     * Add a {@link ConnectivityListener} to receive notifications
     */
    public void addListener(ConnectivityListener networkListener)
    {
        synchronized (listeners)
        {
            // Duplicates are not checked; a listener added twice is notified twice.
            listeners.add(networkListener);
        }
    }

    /**
     * Remove a {@link ConnectivityListener} from receiving notifications.
     */
    public void removeListener(ConnectivityListener networkListener)
    {
        synchronized (listeners)
        {
            // Removes only the first occurrence; an absent listener is ignored.
            if (listeners.indexOf(networkListener) >= 0)
            {
                listeners.remove(networkListener);
            }
        }
    }
}
