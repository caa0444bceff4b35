/*
 * Updates the playback fragment on three broadcast actions. A playback update refreshes the
 * playlist, the screen sections and the selected row. A finish request pops the back stack, and a
 * completed fast-forward or rewind refreshes the sections. Each action string is tested
 * separately, so an intent runs only the branch whose string it matches.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.selteza.android.logging.Logger;

/**
 * broadcast receiver for intents
 */
class PlaybackBroadcastReceiver extends BroadcastReceiver {

    final AudioPlaybackFragment audioFragment;

    PlaybackBroadcastReceiver(AudioPlaybackFragment fragment) {
        super();
        audioFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.selteza.android.playback.updated")) {
            // update the currently active playlist if possible
            if (audioFragment.playlistAdapter != null) audioFragment.playlistAdapter.refreshAndNotify();
            // grab state info from intent
            if (intent.getExtras() != null) {
                // A missing "update_metadata" extra counts as true, so a sender must pass false to
                // skip the metadata refresh.
                boolean updateMeta = intent.getBooleanExtra("update_metadata", true);
                audioFragment.refreshSections(updateMeta, true, true);
            }
            // select the current track in the playlist if it is known
            if (audioFragment.audioInterface != null && audioFragment.audioInterface.getPlayingIndex() != -1)
                audioFragment.playlistView.setSelection(audioFragment.audioInterface.getPlayingIndex());
        }
        if (intent.getAction().equals("com.selteza.android.finish.nowplaying")) {
            FragmentActivity activity = audioFragment.getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                if (manager != null) {
                    try {
                        // Popping after the activity has saved its state throws
                        // IllegalStateException. It is logged so the receiver does not crash, and
                        // the fragment stays on the stack.
                        manager.popBackStack();
                    } catch (IllegalStateException ie) {
                        Logger.logError("Can not perform this action after onSaveInstanceState");
                    }
                }
            }
        }
        if (intent.getAction().equals("com.selteza.android.media.ffwd.rew.completed")) {
            // Uses the same flags that PlaybackHandler passes on its refresh message.
            audioFragment.refreshSections(false, true, false);
        }
    }

}
