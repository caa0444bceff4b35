/*
 * Reacts to account status broadcasts. For each one it refreshes the matching account state
 * through the fragment's callback, then starts a scan for a source that was waiting on that
 * account. The pending field is cleared once the scan is requested, so a later broadcast does not
 * scan that source again.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.picasa.PicasaConnector;
import com.selteza.android.picasa.PicasaFactory;
import com.selteza.android.rmms.scan.ScanManager;

/**
 * Listens for account connection status events for the
 * relevant sources.
 */
class SourcesStatusReceiver extends  BroadcastReceiver {
    final SourcesFragment sourcesFragment;

    /**
     * Create the item.
     *
     * @param fragment parent fragment
     */
    SourcesStatusReceiver(SourcesFragment fragment) {
        sourcesFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.selteza.android.facebook.status")) {
            sourcesFragment.getCallback().refreshFacebookState();
            if (sourcesFragment.pendingDropboxSource != null) {
                // The Facebook status action is the one that releases the pending Dropbox source.
                ScanManager.getInstance(sourcesFragment.getActivity().getApplicationContext()).scanDevice(sourcesFragment.pendingDropboxSource);
                sourcesFragment.pendingDropboxSource = null;
            }
        }

        else if (intent.getAction().equals("com.selteza.android.piacsa.status")) {
            sourcesFragment.getCallback().refreshPicasaState();
            if (sourcesFragment.pendingPicasaSource != null) {
                PicasaFactory factory = new PicasaFactory();
                // The connector is built for the auth mode that MainActivity currently reports.
                PicasaConnector connector = factory.getPicasaConnector(sourcesFragment.getAppContext(), MainActivity.getAuthMode());
                // Without a valid session the Picasa source stays pending, so a later status
                // broadcast can still start its scan.
                if (connector != null && connector.isSessionValid()) {
                    ScanManager.getInstance(sourcesFragment.getActivity().getApplicationContext()).scanDevice(sourcesFragment.pendingPicasaSource);
                    sourcesFragment.pendingPicasaSource = null;
                }
            }
        }


    }



}
