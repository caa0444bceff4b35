/*
 * Chooses how a browse screen is built, based on the flow path of the object it opens. The music,
 * video and picture paths named in the switch get an RmmsBrowseAdapter. Every other path,
 * including a null one, gets a MediaListController. Both receive the same five arguments.
 */
package com.selteza.android.mediaplayer.ui.browse;

import android.content.Context;

import com.selteza.android.mediaplayer.MediaListController;
import com.selteza.android.mediaplayer.interfaces.BrowseViewListener;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.structure.MediaObject;

public class BrowseHelper {
  public static BrowseView create(Context context, MediaObject initialState, BrowseViewListener activityLifecycle, int browseEvent, PlaybackController pc) {

    boolean isGrid = false;
    // Checked first because switching on a null enum would throw a NullPointerException.
    if (initialState.getFlowPath() != null) {
      switch (initialState.getFlowPath()) {
        case ROOT_MUSIC_ALL:
        case ROOT_MUSIC_ALL_ALBUMS:
        case ROOT_MUSIC_ALL_ARTISTS:
        case ROOT_MUSIC_ALL_ARTISTS_ARTIST:
        case ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL:
        case ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM:
        case ROOT_MUSIC_ALL_ALBUMS_ALBUM:
        case ROOT_MUSIC_ALL_GENRES:
        case ROOT_MUSIC_ALL_GENRES_GENRE_ALL:
        case ROOT_MUSIC_ALL_GENRES_GENRE:
        case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST:
        case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL:
        case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM:
        case ROOT_VIDEO_ALL:
        case ROOT_PICTURE_ALL:
        case ROOT_PICTURE_ALBUMS:
        case ROOT_PICTURE_ALBUMS_ALBUM:
        case ROOT_PICTURE_BY_DATE:
        case ROOT_VIDEO_BY_DATE:
          // Any path not listed here leaves isGrid false, which leads to the list controller.
          isGrid = true;
          break;
      }
    }

    BrowseView browser;

    if (isGrid) {
      browser = new RmmsBrowseAdapter(context, initialState, activityLifecycle, browseEvent, pc);
    } else {
      browser = new MediaListController(context, initialState, activityLifecycle, browseEvent, pc);
    }
    return browser;
  }
}
