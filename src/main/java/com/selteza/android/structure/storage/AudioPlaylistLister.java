/*
 * Builds the browse list of saved audio playlists from the preferences store named in the
 * constructor, where each key is a playlist name. Each name becomes a TypedSource that points at
 * the music playlist flow path. The list is then ordered by the app-wide
 * "playlists_sort_preference" setting.
 */
package com.selteza.android.structure.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SortOrder;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.TypedSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AudioPlaylistLister implements PlaylistLister {
    /**
     * Reassigned on every list() call, so no state carries over between calls.
     */
    private SharedPreferences preferences = null;
    private String storeName = null;


    public AudioPlaylistLister(String storeName) {
        this.storeName = storeName;
    }

  @Override
  public List<MediaObject> list(Context context) {
    preferences = context.getSharedPreferences(storeName,
            Context.MODE_PRIVATE);

    List<MediaObject> contents = new ArrayList<MediaObject>();
    // Only the keys are used and the stored JSON values are never parsed, so an empty store gives
    // an empty list.
    Set<String> playlists = preferences.getAll().keySet();

    for (String name : playlists) {

         TypedSource playlist = new TypedSource(MediaType.PLAYLIST, ItemKind.PLAYLIST);
         playlist.setSourceType(MediaType.AUDIO);
         playlist.setTitle(name);
         playlist.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST);
         contents.add(playlist);
    }

    // An unset preference defaults to ascending. A value that matches neither ASC nor DESC leaves
    // the list in the key set's order, which is not defined.
    String sortPreference = PreferenceManager.getDefaultSharedPreferences(MainActivity.getAppContext())
            .getString("playlists_sort_preference", SortOrder.ASC.toString());

    if (sortPreference.equals(SortOrder.ASC.toString())) {
      Collections.sort(contents, ResultComparators.dateAsc);
    } else if (sortPreference.equals(SortOrder.DESC.toString())) {
      Collections.sort(contents, ResultComparators.dateDesc);
    }

    return contents;
  }


}
