/*
 * Models a USB media container that holds its grouping key, secondary key and album art, and loads
 * its children by choosing a loader runnable from its flow path. The two-argument PopulateChildren
 * starts that loader on a background thread and returns at once. PopulateChildrenSynchronous
 * passes a null callback and joins the thread, so the caller blocks until loading ends. Loaders
 * report back through sourceCompleted or sourceCancelled, which notify the status listener and set
 * the completed flag. getDefaultImageResource picks an icon from the container type and media
 * type, falling back to the superclass.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.constants.Constants.MEDIA_CONTAINER_TYPE;
import com.selteza.android.constants.Constants.MEDIA_PATHS;
import com.selteza.android.constants.Constants.MEDIA_TYPE;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.IUSBContainer;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.threads.MediaContentsSourceAll;
import com.selteza.android.threads.MediaContentsSourceAllAlbums;
import com.selteza.android.threads.MediaContentsSourceAllArtists;
import com.selteza.android.threads.MediaContentsSourceAllGenres;
import com.selteza.android.threads.MediaContentsSourceByDate;
import com.selteza.android.threads.MediaContentsSourceByFolder;
import com.selteza.android.threads.MediaContentsUSBPlaylistAudio;

public class MediaContainerUSB extends MediaContainer implements IUSBContainer {
	
	/**
	 * Null until setUSBGroupingKey is called; returned unchanged by getUSBGroupingKey.
	 */
	private String mGroupingKey = null;
	private String mSecondaryKey = null;
	/**
	 * Path or URI string handed out as the thumbnail; null until setAlbumArt runs, in which case
	 * getThumbnail returns null.
	 */
	private String mAlbumArt = null;
	
	public MediaContainerUSB(MEDIA_TYPE type, String name, MEDIA_CONTAINER_TYPE containerType) {
		super();
		setMediaType(type);
		setDisplayName(name);
		setMediaContainerType(containerType);
	}
	
	@Override
	public String getThumbnail() {
		return mAlbumArt;
	}
	public void setAlbumArt(String art) {
		mAlbumArt = art;
	}
	
	@Override
	public String getUSBSecondaryKey() {
		return mSecondaryKey;
	}
	@Override
	public void setUSBSecondaryKey(String secondaryKey) {
		mSecondaryKey = secondaryKey;
	}

	/**
	 * Falls back to UNKNOWN media and container types with an empty display name.
	 */
	public MediaContainerUSB() {
		this(MEDIA_TYPE.UNKNOWN, "", MEDIA_CONTAINER_TYPE.UNKNOWN);
	}
	public MediaContainerUSB(MEDIA_TYPE type, MEDIA_CONTAINER_TYPE containerType) {
		this(type, "", containerType);
	}

	@Override
	public void setUSBGroupingKey(String key) {
		mGroupingKey = key;
	}
	@Override
	public String getUSBGroupingKey() {
		return mGroupingKey;
	}

	/**
	 * Passes a null callback and asynchronous=false, so the loader gets no callback and this call
	 * does not return until the loader thread has finished.
	 */
	@Override
	public void PopulateChildrenSynchronous(Context context) {
			PopulateChildren(context, null, false);
	}
	
	@Override
	public void PopulateChildren(Context context, AudioSInterface callback) {
		PopulateChildren(context, callback, true);
	}
	
	
	/**
	 * Dispatches on getFlowPath() by enum identity, one loader per group of paths. For example
	 * ROOT_SOURCE_MUSIC_PLAYLISTS goes to MediaContentsSourceAll, while a single playlist path
	 * such as ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST goes to MediaContentsUSBPlaylistAudio. A flow path
	 * outside every list leaves pThread null, so nothing is loaded and this method triggers no
	 * completion notice. Adding a new flow path needs a matching entry here.
	 */
	public void PopulateChildren(Context context, AudioSInterface callback, boolean asynchronous) {

		// The resolver is taken on the calling thread and handed to the loader, which runs on its
		// own thread.
		ContentResolver cr = context.getContentResolver();
		Thread pThread = null;
		
		if ( getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_PLAYLISTS					
				){
			pThread = new Thread(new MediaContentsSourceAll(this, cr, context, callback, asynchronous));
		}
		else if ( getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ALBUMS ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ALBUMS_ALBUM ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_ALBUMS_ALBUM ||
				getFlowPath() == MEDIA_PATHS.ROOT_PICTURE_ALBUMS ||
				getFlowPath() == MEDIA_PATHS.ROOT_PICTURE_ALBUMS_ALBUM ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM ||
				getFlowPath() == MEDIA_PATHS.ROOT_VIDEO_ALBUMS ||
				getFlowPath() == MEDIA_PATHS.ROOT_VIDEO_ALBUMS_ALBUM ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM
			) {
			pThread = new Thread (new MediaContentsSourceAllAlbums(this, cr, context, callback, asynchronous));
			
		} else if (	getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM) {
			pThread = new Thread (new MediaContentsSourceAllArtists(this, cr, context, callback, asynchronous));
		} else if (	getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM) {
			pThread = new Thread (new MediaContentsSourceAllGenres(this, cr, context, callback, asynchronous));
		} else if (	getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_BY_FOLDER ) {
			// Unlike the other loaders, this one is not given the asynchronous flag; in
			// synchronous mode it is still joined below, but it receives the null callback.
			pThread = new Thread (new MediaContentsSourceByFolder(this, cr, context, callback));
		} else if (	getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_PICTURE_BY_DATE_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR ||
				getFlowPath() == MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH ||
				getFlowPath() == MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY ||
				getFlowPath() == MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_VIDEO_BY_DATE_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR ||
				getFlowPath() == MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH ||
				getFlowPath() == MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY ||
				getFlowPath() == MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR_ALL ||
				getFlowPath() == MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL) { 
			pThread = new Thread(new MediaContentsSourceByDate(this, cr, context, callback, asynchronous));
		} else if ( getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_PLAYLISTS_PLAYLIST ||
				getFlowPath() == MEDIA_PATHS.ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST) {
			pThread = new Thread(new MediaContentsUSBPlaylistAudio(this,  cr, context, callback, asynchronous));
		}
		// The thread is created only after a branch has chosen a loader, so exactly one loader or
		// none runs per call.
		if (pThread != null) {
			pThread.start();
			// in synchronous mode, wait for the loader to finish
			if (!asynchronous) {
				try {
					// Blocks until the loader's run method returns; if the wait is interrupted,
					// the stack trace is printed and the method returns while the loader may still
					// be running.
					pThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getDLNAGroupingKey() {
		return null;
	}
	@Override
	public String getDLNASecondaryKey() {
		return null;
	}
	@Override
	public void setDLNAGroupingKey(String key) {
		
	}
	@Override
	public void setDLNASecondaryKey(String key) {
		
	}

	@Override
	public void sourceCancelled() {
		// The listener runs before the flag is set, so a listener that calls isSourceCompleted
		// from inside this callback sees the earlier value.
		if (mStatusListener != null)
			mStatusListener.onPopulateCancelled();
		mIsSourcesCompleted = true;
	}
	/**
	 * The device id and result count are not used here; only the listener call and the flag
	 * change.
	 */
	@Override
	public void sourceCompleted(String deviceid, int numResults) {
		if (mStatusListener != null) {
			mStatusListener.onPopulateCompleted();
		}
		// Either completion or cancellation leaves isSourceCompleted true.
		mIsSourcesCompleted = true;
	}
	@Override
	public boolean isSourceCompleted() {
		return mIsSourcesCompleted;
	}
	@Override
	public boolean populatesChildrenImmediately() {
		return false;
	}
	@Override
	public void setFBGroupingKey(String key) {
	}
	
	@Override
	public String getFBGroupingKey() {
		return null;
	}
	
	/**
	 * DATE containers get the by-date icon whatever the media type. FOLDER gives the folder icon
	 * for VIDEO and the photo-albums icon for PICTURE. ALBUM, ARTIST and GENRE give an icon only
	 * for AUDIO. Any other pair, such as a FOLDER of AUDIO or an ALBUM of PICTURE, falls through
	 * to the superclass default.
	 */
	@Override
	public int getDefaultImageResource() {
		if (getMediaContainerType() == MEDIA_CONTAINER_TYPE.DATE) {
			return R.drawable.btn_by_date;
		} else if (getMediaContainerType() == MEDIA_CONTAINER_TYPE.FOLDER) {
			if (getMediaType() == MEDIA_TYPE.VIDEO) {
				return R.drawable.btn_folder;
			} else if (getMediaType() == MEDIA_TYPE.PICTURE) {
				return R.drawable.btn_my_photo_albums;
			}
		} else if (getMediaContainerType() == MEDIA_CONTAINER_TYPE.ALBUM) {
			if (getMediaType() == MEDIA_TYPE.AUDIO) {
				return R.drawable.btn_my_music_albums;
			}
		} else if (getMediaContainerType() == MEDIA_CONTAINER_TYPE.ARTIST) {
			if (getMediaType() == MEDIA_TYPE.AUDIO) {
				return R.drawable.btn_my_music_artists;
			}
		} else if (getMediaContainerType() == MEDIA_CONTAINER_TYPE.GENRE) {
			if (getMediaType() == MEDIA_TYPE.AUDIO) {
				return R.drawable.btn_my_music_genres;
			}
		}
		return super.getDefaultImageResource();
	}
	@Override
	public void setPicasaGroupingKey(String key) {
		
	}
	@Override
	public String getPicasaGroupingKey() {
		return null;
	}
}
