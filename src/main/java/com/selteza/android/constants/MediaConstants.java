package com.selteza.android.constants;

import java.util.Hashtable;

import org.jupnp.support.model.SortCriterion;

import android.location.Criteria;

import com.selteza.android.webdata.PipeRecord;

/**
 * The app's media enums and shared constants. Older imports name the same family as
 * media.MediaConstants, media.MediaEnums, media.browse.* and common.Constants; they point here.
 */
public final class MediaConstants {

    private MediaConstants() {
    }

    /** Ordinals are stored (metadata.subset_table, item JSON "mediatype", tab arguments). */
    public enum MediaType {
        AUDIO, VIDEO, PICTURE, PLAYLIST, ALL, UNKNOWN, DISC
    }

    /**
     * Ordinals are stored in rmms.db (sources.device_type, json_md) and in item JSON
     * ("devicetype"), so new values go at the end.
     */
    public enum SourceType {
        USB, USB_BROWSE, DLNA, FACEBOOK, PICASA, DROPBOX, YOUTUBE, NON_USB
    }

    /** The kind of a browse node; ContainerType, NodeKind and BrowseCategory were its other names. */
    public enum ItemKind {
        ALL, ALBUM, ARTIST, GENRE, DATE, FOLDER, PLAYLIST, DIRECTORY, UNKNOWN
    }

    /** Where a browse node sits in the browse tree; FlowPath was its other name. */
    public enum BrowseRoot {
        ROOT_MUSIC, ROOT_MUSIC_ALL, ROOT_MUSIC_ALL_ALBUMS,
        ROOT_MUSIC_ALL_ALBUMS_ALBUM, ROOT_MUSIC_ALL_ARTISTS, ROOT_MUSIC_ALL_ARTISTS_ARTIST,
        ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM, ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL, ROOT_MUSIC_ALL_FOLDERS,
        ROOT_MUSIC_ALL_GENRES, ROOT_MUSIC_ALL_GENRES_GENRE, ROOT_MUSIC_ALL_GENRES_GENRE_ALL,
        ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST, ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM, ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL,
        ROOT_MUSIC_ALL_PLAYLISTS, ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST, ROOT_MUSIC_RATINGS,
        ROOT_MUSIC_RATINGS_1_STAR_OR_MORE, ROOT_MUSIC_RATINGS_2_STAR_OR_MORE, ROOT_MUSIC_RATINGS_3_STAR_OR_MORE,
        ROOT_MUSIC_RATINGS_4_STAR_OR_MORE, ROOT_MUSIC_RATINGS_5_STAR, ROOT_PICTURE,
        ROOT_PICTURE_ALBUMS, ROOT_PICTURE_ALBUMS_ALBUM, ROOT_PICTURE_ALL,
        ROOT_PICTURE_BY_DATE, ROOT_PICTURE_BY_DATE_ALL, ROOT_PICTURE_BY_DATE_BY_YEAR,
        ROOT_PICTURE_BY_DATE_BY_YEAR_ALL, ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH, ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL,
        ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY, ROOT_PICTURE_FOLDERS, ROOT_PICTURE_PLAYLISTS,
        ROOT_PICTURE_PLAYLISTS_PLAYLIST, ROOT_PICTURE_RATINGS, ROOT_PICTURE_RATINGS_1_STAR_OR_MORE,
        ROOT_PICTURE_RATINGS_2_STAR_OR_MORE, ROOT_PICTURE_RATINGS_3_STAR_OR_MORE, ROOT_PICTURE_RATINGS_4_STAR_OR_MORE,
        ROOT_PICTURE_RATINGS_5_STAR, ROOT_SOURCE, ROOT_SOURCE_MUSIC,
        ROOT_SOURCE_MUSIC_ALL, ROOT_SOURCE_MUSIC_ALL_ALBUMS, ROOT_SOURCE_MUSIC_ALL_ALBUMS_ALBUM,
        ROOT_SOURCE_MUSIC_ALL_ARTISTS, ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST, ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM,
        ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALL, ROOT_SOURCE_MUSIC_ALL_GENRES, ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE,
        ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ALL, ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST, ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM,
        ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL, ROOT_SOURCE_MUSIC_BY_FOLDER, ROOT_SOURCE_MUSIC_PLAYLISTS,
        ROOT_SOURCE_MUSIC_PLAYLISTS_PLAYLIST, ROOT_SOURCE_PICTURE, ROOT_SOURCE_PICTURE_ALBUMS,
        ROOT_SOURCE_PICTURE_ALBUMS_ALBUM, ROOT_SOURCE_PICTURE_ALL, ROOT_SOURCE_PICTURE_BY_DATE,
        ROOT_SOURCE_PICTURE_BY_DATE_ALL, ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR, ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_ALL,
        ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH, ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL, ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY,
        ROOT_SOURCE_VIDEO, ROOT_SOURCE_VIDEO_ALBUMS, ROOT_SOURCE_VIDEO_ALBUMS_ALBUM,
        ROOT_SOURCE_VIDEO_ALL, ROOT_SOURCE_VIDEO_BY_DATE, ROOT_SOURCE_VIDEO_BY_DATE_ALL,
        ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR, ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_ALL, ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH,
        ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL, ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY, ROOT_VIDEO,
        ROOT_VIDEO_ALBUMS, ROOT_VIDEO_ALBUMS_ALBUM, ROOT_VIDEO_ALL,
        ROOT_VIDEO_BY_DATE, ROOT_VIDEO_BY_DATE_ALL, ROOT_VIDEO_BY_DATE_BY_YEAR,
        ROOT_VIDEO_BY_DATE_BY_YEAR_ALL, ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH, ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL,
        ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY, ROOT_VIDEO_PLAYLISTS, ROOT_VIDEO_PLAYLISTS_PLAYLIST,
        ROOT_VIDEO_RATINGS, ROOT_VIDEO_RATINGS_1_STAR_OR_MORE, ROOT_VIDEO_RATINGS_2_STAR_OR_MORE,
        ROOT_VIDEO_RATINGS_3_STAR_OR_MORE, ROOT_VIDEO_RATINGS_4_STAR_OR_MORE, ROOT_VIDEO_RATINGS_5_STAR,
        ROOT_VIDEO_TUTORIAL, SOURCES
    }

    public enum PlaylistAction {
        NONE,
        PLAYLIST_CREATE, PLAYLIST_EDIT, PLAYLIST_DELETE,
        VIDEO_PLAYLIST_CREATE, VIDEO_PLAYLIST_EDIT, VIDEO_PLAYLIST_DELETE,
        PHOTO_ALBUM_CREATE, PHOTO_ALBUM_EDIT, PHOTO_ALBUM_DELETE,
        RENAME_PLAYLIST
    }

    public enum SortOrder {
        ASC, DESC, ALBUM, ARTIST
    }

    public enum PicasaAuthMode {
        AUTH_MANAGER, OAUTH2
    }

    /** Dialog ids, passed to showDialog as ordinals. */
    public enum ResultCode {
        CONFIRM_DELETE
    }

    /** The video zoom modes; the player steps through them in this order. */
    public enum ZoomMode {
        FIT, FILL
    }

    public enum DecoderType {
        HW, SW
    }

    /** The local source's key in a browse model's pending requests. */
    public static final String LOCAL_SOURCE_ID = "local";
    /** The local media query reports under the local source's key. */
    public static final String SOURCE_EXISTS = LOCAL_SOURCE_ID;
    public static final String PICASA_SOURCE_ID = "picasa";

    /**
     * Result tags that loaders hand to PlayerController.showError when they finish. The local
     * MediaStore loaders report under the local source's key, which BrowseRootModel waits for.
     */
    public static final String SUCCESS = "success";
    public static final String LOAD_COMPLETE = LOCAL_SOURCE_ID;
    public static final String RESULT_CODE = "result";
    public static final String resultTag = LOCAL_SOURCE_ID;
    public static final String DIRECTORY_SCANNED = LOCAL_SOURCE_ID;
    public static final String RESULT_DONE = LOCAL_SOURCE_ID;

    public static final SortCriterion DEFAULT_SORT = new SortCriterion(true, "dc:title");
    public static final SortCriterion DATE_SORT = new SortCriterion(true, "dc:date");

    /** Extra values of "com.selteza.android.mediaplayer.launch_fragment". */
    public static final String VAL_OPEN_NOW_PLAYING = "now_playing";
    public static final String NOTIFICATION_LAUNCH_FRAGMENT = VAL_OPEN_NOW_PLAYING;

    /** The Facebook permissions asked for at sign-in. */
    public static final String[] FACEBOOK_PERMISSIONS = { "user_photos", "user_videos" };

    /** Picasa web albums feed parameters: answers in JSON, which PicasaMediaSource parses. */
    public static final String[] ALBUM_KEYS = { "alt", "kind", "access" };
    public static final String[] ALBUM_VALUES = { "json", "album", "all" };
    public static final String[] PHOTO_KEYS = { "alt", "kind", "imgmax" };
    public static final String[] PHOTO_VALUES = { "json", "photo", "d" };

    /**
     * OAuth2 parameters for Picasa sign-in. The "code" and "refresh_token" values are filled in by
     * GoogleAuth; no client is registered here, so the client id and secret are empty.
     */
    public static final String[] AUTH_PARAM_NAMES = { "response_type", "client_id", "redirect_uri", "scope" };
    public static final String[] AUTH_PARAM_VALUES = { "code", "", "urn:ietf:wg:oauth:2.0:oob",
            "https://picasaweb.google.com/data/" };
    public static final String[] ACCESS_PARAM_NAMES = { "code", "client_id", "client_secret", "redirect_uri",
            "grant_type" };
    public static final String[] ACCESS_PARAM_VALUES = { "", "", "", "urn:ietf:wg:oauth:2.0:oob",
            "authorization_code" };
    public static final String[] REFRESH_PARAM_NAMES = { "refresh_token", "client_id", "client_secret",
            "grant_type" };
    public static final String[] REFRESH_PARAM_VALUES = { "", "", "", "refresh_token" };

    /** ID3v1 genre names, indexed by the numeric genre a tag may hold. */
    public static final String[] genreNames = {
        "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk",
        "Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies",
        "Other", "Pop", "R&B", "Rap", "Reggae", "Rock",
        "Techno", "Industrial", "Alternative", "Ska", "Death Metal", "Pranks",
        "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk",
        "Fusion", "Trance", "Classical", "Instrumental", "Acid", "House",
        "Game", "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass",
        "Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock",
        "Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk",
        "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta",
        "Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American", "Cabaret",
        "New Wave", "Psychadelic", "Rave", "Showtunes", "Trailer", "Lo-Fi",
        "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical",
        "Rock & Roll", "Hard Rock"
    };

    /** Ticket search regions by name, "key|name|rank|latitude|longitude". */
    public static final Hashtable<String, PipeRecord> regions = new Hashtable<String, PipeRecord>();
    public static final Hashtable<String, PipeRecord> regionRecords = regions;

    public static final Criteria locationCriteria = new Criteria();
}
