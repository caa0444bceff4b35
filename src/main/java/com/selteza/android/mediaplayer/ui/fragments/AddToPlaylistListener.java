/*
 * Applies the application's pending playlist action to the item now playing in the audio playback
 * fragment when a view is clicked. The edited playlist and the action are both read from the
 * application singleton at click time. On success the "In Playlist?" checkbox is synced to whether
 * the playlist holds the item, and the playlist adapter is refreshed. On failure a short toast is
 * shown.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.storage.PlaylistBase;

class AddToPlaylistListener implements View.OnClickListener {
    final AudioPlaybackFragment fragment;

    AddToPlaylistListener(AudioPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            MediaItem item = fragment.audioInterface.getCurrentMediaItem();
            // When no playlist is being edited, the click does nothing at all.
            PlaylistBase key = AviaTheApp.getInstance().getEditedPlaylist();
            PlaylistAction action = AviaTheApp.getInstance().getPlaylistAction();
            if (key != null) {
                // applyAction reports success; only then are the checkbox and list updated,
                // otherwise the user gets the failure toast.
                if (key.applyAction(item, action)) {
                    //Update the checkbox status of "In Playlist?"
                    fragment.inPlaylistCheckBox.setChecked(key.containsItem(item));
                    // The adapter is optional and is skipped when it has not been set.
                    if (fragment.playlistAdapter != null) {
                        fragment.playlistAdapter.refreshAndNotify();
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.playlist_fail_to_add, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Logger.logError(" remote exception in onCreateView", e);
        }
    }
}
