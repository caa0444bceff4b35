package com.selteza.android.mediaplayer.ui.fragments;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.storage.PlaylistBase;

/**
 * on click select the particular item
 */
class PlaylistItemClickListener implements AdapterView.OnItemClickListener {

    final AudioPlaybackFragment audioFragment;

    /**
     * Create the listener
     *
     * @param fragment parent fragment
     */
    PlaylistItemClickListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (audioFragment.audioInterface == null)
            Logger.logError("Audio Interface is null.");
        else {
            // Any exception is logged and swallowed, including one from a null mediaKey or a
            // missing item.
            try {
                PlaylistBase mediaKey = AviaTheApp.getInstance().getEditedPlaylist();
                // The pending playlist action comes from getPlaylistAction(). With NONE, a tap plays
                // the item at that position.
                PlaylistAction action = AviaTheApp.getInstance().getPlaylistAction();

                // without a pending playlist action play the item, else apply the action to it
                if (action == PlaylistAction.NONE) {
                    audioFragment.audioInterface.playAt(position);
                } else {
                    // Otherwise the tapped item's media is handed to the current playlist key with
                    // the pending action. True refreshes the playlist view. False shows a short
                    // failure toast.
                    MediaItem mediaToAdd = audioFragment.audioInterface.getEntry(position).getItem();
                    boolean added = mediaKey.applyAction(mediaToAdd, action);
                    if (added) {
                        if (audioFragment.playlistAdapter != null) audioFragment.playlistAdapter.refreshAndNotify();
                    } else {
                        Context context = audioFragment.getActivity();
                        Toast.makeText(context, R.string.playlist_fail_to_add, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Logger.logError("Generic exception in mPlaylist.onItemClicked", e);
            }
        }
    }
}
