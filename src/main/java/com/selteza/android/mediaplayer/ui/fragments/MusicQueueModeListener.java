/*
 * Handles the user's choice in the first-run music queue dialog. Each option stores its playlist
 * mode under the music_queue_preference key in the default shared preferences, then enqueues the
 * item in that mode when a playback service is available. The two handlers differ only in the mode
 * they use.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selteza.android.mediaplayer.ui.activities.FirstRunMusicQueueDialog;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

class MusicQueueModeListener implements FirstRunMusicQueueDialog.QueueChoiceListener {

    final BrowserFragment fragment;
    final MediaObject item;

    MusicQueueModeListener(BrowserFragment fragment, MediaObject item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onJukeboxSelected() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit();
        editor.putString("music_queue_preference",
                PlaylistMode.JUKEBOX_MODE.toString());
        // apply updates the preferences in memory at once and writes them to disk asynchronously.
        editor.apply();
        PlaybackService playbackService = fragment.getCallback().getPlaybackService();
        // With no playback service, the choice is still saved but nothing is queued.
        if (playbackService != null) {
            // The item is cast to MediaItem, so any other kind of MediaObject throws
            // ClassCastException here.
            playbackService.enqueue((MediaItem) item, true, PlaylistMode.JUKEBOX_MODE);
        }
    }

    @Override
    public void onDjSelected() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit();
        editor.putString("music_queue_preference",
                PlaylistMode.DJ_MODE.toString());
        editor.apply();
        PlaybackService playbackService = fragment.getCallback().getPlaybackService();
        if (playbackService != null) {
            playbackService.enqueue((MediaItem) item, true, PlaylistMode.DJ_MODE);
        }
    }
}
