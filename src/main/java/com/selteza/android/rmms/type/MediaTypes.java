/*
 * Groups three enums used by tasks: kinds of media, the categories tasks report as their state,
 * and metadata keys for task options.
 */
package com.selteza.android.rmms.type;

public final class MediaTypes {

	public enum MediaKind {

		AUDIO,
		VIDEO,
		PHOTO
	};

	public enum MediaCategory {

		UNKNOWN,
		MUSIC_SONG,
		MUSIC_ARTIST,
		MUSIC_ALBUM,
		MUSIC_GENRE,
		MUSIC_PLAYLIST,
		VIDEO_VIDEO,
		VIDEO_ALBUM,
		PHOTO_PHOTO,
		PHOTO_ALBUM
	};

	public enum MetadataKey {

		ARTIST,
		ALBUM,
		ALBUM_ID,
		GENRE,
		RATING,
		PHOTO_FROM_DATE,
		PHOTO_TO_DATE,
		VIDEO_FROM_DATE,
		VIDEO_TO_DATE
	}
}
