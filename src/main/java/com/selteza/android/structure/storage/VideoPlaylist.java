/*
 * Video playlist editor whose loader, saver, lister and deleter all work on the "VIDEO_PLAYLISTS"
 * preferences store, keyed by playlist name.
 */
package com.selteza.android.structure.storage;

import android.content.Context;

public class VideoPlaylist extends PlaylistBase {


    public VideoPlaylist(Context context, String name) {
        super(context);
        String videoPlaylistKey = "VIDEO_PLAYLISTS";
        setLoader(new JsonPlaylistLoader(videoPlaylistKey));
        setSaver(new JsonPlaylistSaver(videoPlaylistKey));
        setLister(new VideoPlaylistLister(videoPlaylistKey));
        setDeleter(new PreferencesDeleter(videoPlaylistKey));
        // Called after setDeleter. Because the name is still null, no stored entry is removed.
        super.setName(name);
    }


}
