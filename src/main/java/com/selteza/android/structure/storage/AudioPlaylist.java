/*
 * Audio playlist editor whose loader, saver, lister and deleter all work on the "PLAYLISTS"
 * preferences store, keyed by playlist name.
 */
package com.selteza.android.structure.storage;

import android.content.Context;

public class AudioPlaylist extends PlaylistBase {

    public AudioPlaylist(Context context, String name) {
        super(context);
        String playlistKey = "PLAYLISTS";
        setLoader(new JsonPlaylistLoader(playlistKey));
        setSaver(new JsonPlaylistSaver(playlistKey));
        setLister(new AudioPlaylistLister(playlistKey));
        setDeleter(new PreferencesDeleter(playlistKey));
        // Called last so the deleter is already set. With no earlier name, nothing is deleted.
        super.setName(name);
    }
}
