/*
 * Maps a media type, playlist action or browse flow path to the matching cache view, lister or
 * PlaylistBase subclass. Each switch leaves its result null for values it does not list, so
 * callers get null rather than an exception for unsupported inputs.
 */
package com.selteza.android.structure.storage;

import android.content.Context;

import com.selteza.android.database.AbstractMediaCache;
import com.selteza.android.database.AudioCache;
import com.selteza.android.database.PictureCache;
import com.selteza.android.database.VideoCache;
import com.selteza.android.constants.MediaConstants;

public class PlaylistFactory {

    /**
     * For example, a media type other than AUDIO, VIDEO or PICTURE returns null.
     */
    public AbstractMediaCache createView(Context context, MediaConstants.MediaType kind) {
        AbstractMediaCache lister = null;

        switch (kind) {

            case AUDIO:
                lister = new AudioCache(context);
                break;
            case VIDEO:
                lister = new VideoCache(context);
                break;
            case PICTURE:
                lister = new PictureCache(context);
                break;
        }

        return lister;
    }

    public PlaylistLister createLister(MediaConstants.MediaType kind) {
        PlaylistLister lister =null;

        switch (kind) {

            case AUDIO:
                // These store names match the ones each PlaylistBase subclass uses, so a lister
                // made here reads the same preferences as the matching editor.
                lister = new AudioPlaylistLister("PLAYLISTS");
                break;
            case VIDEO:
                lister = new VideoPlaylistLister("VIDEO_PLAYLISTS");
                break;
            case PICTURE:
                lister = new PhotoAlbumLister("ALBUMS");
                break;
        }

        return lister;

    }


    /**
     * The create, edit and delete actions of one media kind all map to the same class, because the
     * editor itself does not depend on the action.
     */
    public PlaylistBase createActionEditor(MediaConstants.PlaylistAction action, Context context, String name) {
        PlaylistBase editor =null;

        switch (action) {


            case PLAYLIST_CREATE:
            case PLAYLIST_EDIT:
            case PLAYLIST_DELETE:
                editor=  new AudioPlaylist(context,name);
                break;
            case VIDEO_PLAYLIST_CREATE:
            case VIDEO_PLAYLIST_EDIT:
            case VIDEO_PLAYLIST_DELETE:
                editor=    new VideoPlaylist(context,name);
                break;
            case PHOTO_ALBUM_CREATE:
            case PHOTO_ALBUM_EDIT:
            case PHOTO_ALBUM_DELETE:
                editor=    new PhotoAlbumCollection(context,name);
                break;
        }

        return editor;
    }

    public PlaylistBase createRootEditor(MediaConstants.BrowseRoot flowPath, Context context, String name) {
        PlaylistBase editor =null;

        // The playlists root and a single playlist's flow path give the same editor type, and any
        // other flow path returns null.
        switch (flowPath) {

            case ROOT_PICTURE_PLAYLISTS:
                editor=   new PhotoAlbumCollection(context,name);
                break;
            case ROOT_PICTURE_PLAYLISTS_PLAYLIST:
                editor=     new PhotoAlbumCollection(context,name);
                break;
            case ROOT_MUSIC_ALL_PLAYLISTS:
                editor=    new AudioPlaylist(context,name);
                break;
            case ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST:
                editor=     new AudioPlaylist(context,name);
                break;
            case ROOT_VIDEO_PLAYLISTS:
                editor=        new VideoPlaylist(context,name);
                break;
            case ROOT_VIDEO_PLAYLISTS_PLAYLIST:
                editor=    new VideoPlaylist(context,name);
                break;

        }

        return editor;
    }

    /**
     * Media types other than AUDIO, VIDEO and PICTURE return null.
     */
    public PlaylistBase createMediaEditor(MediaConstants.MediaType mediaType, Context context, String name) {
        PlaylistBase editor =null;

        switch (mediaType) {


            case AUDIO:
                editor=  new AudioPlaylist(context,name);
                break;
            case VIDEO:
                editor=  new VideoPlaylist(context,name);
                break;
            case PICTURE:
                editor=new PhotoAlbumCollection(context,name);
                break;
        }

        return editor;
    }

}
