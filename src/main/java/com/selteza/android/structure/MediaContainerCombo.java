/*
 * Gathers a container's children from several media sources at once and reports when the tracked
 * loads have finished. PopulateChildren picks a query or loader class from the container's flow
 * path and, for each enabled source, starts a DLNA query or a background thread, handing this
 * object over as the target. Loads that are tracked put a key into mSourceSet first, and each
 * finished load calls sourceCompleted with its key. When the map empties, the status listener
 * hears onPopulateCompleted and mIsSourcesCompleted is set. The USB, DLNA, Facebook and Picasa
 * grouping and secondary keys are plain stored values read back through the overridden accessors.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.DLNAHelper;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.DLNAQueryWrapper;
import com.selteza.android.threads.MediaContentsSourceAll;
import com.selteza.android.threads.MediaContentsSourceAllAlbums;
import com.selteza.android.threads.MediaContentsSourceAllArtists;
import com.selteza.android.threads.MediaContentsSourceAllFB;
import com.selteza.android.threads.MediaContentsSourceAllFBAlbums;
import com.selteza.android.threads.MediaContentsSourceAllGenres;
import com.selteza.android.threads.MediaContentsSourceAllPicasa;
import com.selteza.android.threads.MediaContentsSourceAllPicasaAlbums;
import com.selteza.android.threads.MediaContentsSourceByDate;
import com.selteza.android.threads.MediaContentsSourceSeltezaCollection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Children are filled asynchronously: callers should wait for the listener callback or poll
 * isSourceCompleted, not read sub-items right after PopulateChildren returns.
 */
public class MediaContainerCombo extends MediaContainer {
	
	private String mUSBGroupingKey = null;  		//GroupingKey used in case source is USB
	/**
	 * Pending sources, keyed by DLNA device UDN, Constants.EXTERNAL_USB, "VIDEONCOLLECTION", or
	 * POPULATING_KEY while PopulateChildren is still starting loads.
	 * Population counts as finished only when this map becomes empty in sourceCompleted. It is
	 * concurrent because loader threads and DLNA queries report back off the calling thread. The
	 * Integer value is always 0 and carries no meaning.
	 */
	private Map<String, Integer> mSourceSet = new ConcurrentHashMap<String, Integer>();
	/**
	 * Sentinel put in first and removed last, so that a load which finishes before the next one is
	 * registered cannot empty the map early. For example, if a DLNA query reports back while the
	 * USB key is not yet added, the sentinel still keeps the map non-empty.
	 */
	private static final String POPULATING_KEY = "POPULATING";
	/**
	 * Each of these keys stays null until its setter is called.
	 */
	private String mUSBSecondaryKey = null;
	private String mDLNAGroupingKey = null;
	private String mDLNASecondaryKey = null;
	private String mFBGroupingKey = null;
	private String mPicasaGroupingKey = null;
	
	/**
	 * The flow path is not set here; PopulateChildren dispatches on getFlowPath, so it must be set
	 * before populating or no branch matches.
	 */
	public MediaContainerCombo(Constants.MEDIA_TYPE mediaType, String displayName, Constants.MEDIA_CONTAINER_TYPE mediaContainerType) {
		this.setMediaType(mediaType);
		this.setDisplayName(displayName);
		this.setMediaContainerType(mediaContainerType);
	}
	
	@Override
	public String getUSBGroupingKey() {
		return mUSBGroupingKey;
	}
	
	@Override
	public void setUSBGroupingKey(String mGroupingKey) {
		mUSBGroupingKey = mGroupingKey;
	}
	
	@Override
	public String getUSBSecondaryKey() {
		return mUSBSecondaryKey;
	}
	
	@Override
	public void setUSBSecondaryKey(String mSecondaryKey) {
		mUSBSecondaryKey = mSecondaryKey;
	}


	/**
	 * Uses an empty display name, and equals compares display names, so containers built this way
	 * compare equal to one another.
	 */
	public MediaContainerCombo(Constants.MEDIA_TYPE mediaType, Constants.MEDIA_CONTAINER_TYPE mediaContainerType) {
		this(mediaType, "", mediaContainerType);
	}
	

	/**
	 * The resolver is fetched once and the same instance goes to every loader thread started
	 * below.
	 */
	@Override
	public void PopulateChildren(Context context, AudioSInterface audioInt) {		
		ContentResolver resolver = context.getContentResolver();
		// Registered before any load starts; see POPULATING_KEY.
		mSourceSet.put(POPULATING_KEY, 0);

		// Dispatches on the flow path. Each branch starts one asynchronous load per enabled
		// source, and the method returns before any children exist. A flow path not listed here
		// starts nothing, so completion is reported as soon as the method ends.
		if ((this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL) ||
			(this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO_ALL) ||
			(this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE_ALL)) {
			// sources are populated asynchronously
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							// A DLNA server is queried only when it is searchable and enabled for
							// this container's media type; otherwise nothing is registered for it.
							if (source.isSearchable() && ((MediaSourceDLNA)source).isEnabled(this.getMediaType())) {
								// Keyed by the device UDN string. Two sources with the same UDN
								// share one entry, so the first of them to report removes it.
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt); 
								// The query receives the sub-item list to fill, a start index of
								// 0, the media type and this container, which lets it report back
								// to this object.
								query.GetAllItems(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);								
							}
							break;
						case USB:
							// Every USB source uses the one shared EXTERNAL_USB key, so a second
							// USB source only overwrites the entry, and the first USB report
							// removes it.
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
							new Thread(new MediaContentsSourceAll(this, resolver, context, audioInt, true)).start();								    
							break;
						case FACEBOOK:
							new Thread(new MediaContentsSourceAllFB(this, resolver, context, audioInt)).start(); 						
							break;
						case PICASA:
							new Thread(new MediaContentsSourceAllPicasa(this, resolver, context, audioInt)).start(); 
							break;
						default:
							break;
					}
				}
			}
		} else if ((this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_ALBUMS) ||
				(this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE_ALBUMS) ||
				(this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO_ALBUMS)) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && ((MediaSourceDLNA)source).isEnabled(this.getMediaType())) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt);
								// Same pattern as the all-items branch, but uses the album query
								// and the album loader.
								query.GetAllAlbums(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);
							}
							break;
						case USB:
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
							new Thread(new MediaContentsSourceAllAlbums(this, resolver, context, audioInt, true)).start();		
							break;
						case FACEBOOK:
							new Thread(new MediaContentsSourceAllFBAlbums(this, resolver, context, audioInt)).start();
							break;
						case PICASA:
							new Thread(new MediaContentsSourceAllPicasaAlbums(this, resolver, context, audioInt)).start();
							break;
						default:
							break;
					}
				}
			}
		} else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && (((MediaSourceDLNA)source).isEnabled(this.getMediaType()))) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt);
								// All artist levels share the same USB loader class, while DLNA
								// uses a different query per level (artists, albums by artist, all
								// audio by artist).
								query.GetAllArtist(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);
							}
							break;
						case USB:
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
			    			new Thread(new MediaContentsSourceAllArtists(this, resolver, context, audioInt, true)).start();							
							break;
						default:
							break;
					}
				}
			}
		}  else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && (((MediaSourceDLNA)source).isEnabled(this.getMediaType()))) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt); 
								query.GetAlbumByArtist(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);
							}
							break;
						case USB:
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
			    			// Same loader as the artist list above; only the DLNA side differs for
			    			// this level.
			    			new Thread(new MediaContentsSourceAllArtists(this, resolver, context, audioInt, true)).start();	
			    			break;
						default:
							break;
					}
				}
			}			
		}  else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && (((MediaSourceDLNA)source).isEnabled(this.getMediaType()))) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt); 
								query.GetAllAudioByArtist(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);
							}
							break;
						case USB:
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
							new Thread(new MediaContentsSourceAllArtists(this, resolver, context, audioInt, true)).start();	
			    			break;
						default:
							break;
					}
				}
			}			
		}  else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && (((MediaSourceDLNA)source).isEnabled(this.getMediaType()))) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt); 
								// The genre levels likewise all start MediaContentsSourceAllGenres
								// for USB, with a level-specific DLNA query.
								query.GetAllGenres(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);
							}
							break;
						case USB:
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
							new Thread(new MediaContentsSourceAllGenres(this, resolver, context, audioInt, true)).start();								    
							break;
						default:
							break;
					}
				}
			}
		}  else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && (((MediaSourceDLNA)source).isEnabled(this.getMediaType()))) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt); 
								// Artists within a genre; the USB side still runs the generic
								// genre loader.
								query.GetArtistByGenre(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);
							}
							break;
						case USB:
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
							new Thread(new MediaContentsSourceAllGenres(this, resolver, context, audioInt, true)).start();
							break;
						default:
							break;
					}
				}
			}			
		}  else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && (((MediaSourceDLNA)source).isEnabled(this.getMediaType()))) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt); 
								// Albums of an artist within a genre.
								query.GetAlbumByArtistByGenre(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);
							}
							break;
						case USB:
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
			    			new Thread(new MediaContentsSourceAllGenres(this, resolver, context, audioInt, true)).start();								    
							break;
						default:
							break;
					}
				}
			}			
		}  else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && (((MediaSourceDLNA)source).isEnabled(this.getMediaType()))) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt); 
								// All audio of an artist within a genre.
								query.GetAllAudioByArtistByGenre(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);
							}
							break;
						case USB:
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
			    			new Thread(new MediaContentsSourceAllGenres(this, resolver, context, audioInt, true)).start();								    
							break;
						default:
							break;
					}
				}
			}			
		}  else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ALL) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && (((MediaSourceDLNA)source).isEnabled(this.getMediaType()))) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt); 
								// All audio within a genre.
								query.GetAllAudioByGenre(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);
							}
							break;
						case USB:
							mSourceSet.put(Constants.EXTERNAL_USB, 0);
			    			new Thread(new MediaContentsSourceAllGenres(this, resolver, context, audioInt, true)).start();								    
							break;
						default:
							break;
					}
				}
			}			
		} else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_PLAYLISTS) {
			for (MediaSource source : DLNAHelper.sources) {
				if (source.isEnabled()) {
					switch (source.getDeviceType()) {
						case DLNA:
							if (source.isSearchable() && ((MediaSourceDLNA)source).isEnabled(this.getMediaType())) {
								mSourceSet.put(source.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
								DLNAQueryWrapper query = new DLNAQueryWrapper(context, audioInt); 
								// Playlists query DLNA with GetAllItems, the same call used for
								// the all-items paths.
								query.GetAllItems(DLNAHelper.upnpService, ((MediaSourceDLNA)source).getDevice(), this.getSubItems(), 0L, this.getMediaType(), this);	
							}
							break;
						case USB:
 							mSourceSet.put(Constants.EXTERNAL_USB, 0);
 							new Thread(new MediaContentsSourceAll(this, resolver, context, audioInt, true)).start();								    

 							break;
						default:
							break;								
					}
				}
			}
			// The local collection load is tracked under the "VIDEONCOLLECTION" key for audio as
			// well as for video and pictures.
			mSourceSet.put("VIDEONCOLLECTION", 0);
			new Thread(new MediaContentsSourceSeltezaCollection(this, Constants.MEDIA_TYPE.AUDIO, resolver, context)).start();

			// Set as soon as the thread is started, before any results have arrived.
			hasAudio = true;
		} else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO_PLAYLISTS) {
			// The video playlist path starts only the collection loader and queries no device
			// source.
			mSourceSet.put("VIDEONCOLLECTION", 0);
			new Thread(new MediaContentsSourceSeltezaCollection(this, Constants.MEDIA_TYPE.VIDEO, resolver, context)).start();
			
			// As with hasAudio, set when the load starts, not when it finishes.
			hasVideo = true;
		} else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE_PLAYLISTS) {
			mSourceSet.put("VIDEONCOLLECTION", 0);
			new Thread(new MediaContentsSourceSeltezaCollection(this, Constants.MEDIA_TYPE.PICTURE, resolver, context)).start();
			
			// Set when the picture collection load starts.
			hasPictures = true;
		} else if (this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE_BY_DATE ||
				this.getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO_BY_DATE) {
      			// The by-date paths register the USB key and start one loader without looking at
      			// the source list or whether sources are enabled.
      			mSourceSet.put(Constants.EXTERNAL_USB, 0);
      			new Thread(new MediaContentsSourceByDate(this, resolver, context, audioInt, true)).start();		
		}		
		// Removes the sentinel. If nothing else was registered, the map empties here and
		// completion fires on the calling thread before the method returns. Example:
		// ROOT_MUSIC_ALL_ARTISTS with only a Facebook source enabled falls to the default case,
		// registers nothing, and completes at this call.
		sourceCompleted(POPULATING_KEY, 0);
	}
	
	/**
	 * Two objects are equal when they are the same instance or when the other is a MediaObject
	 * with an equal display name; container type, media type and flow path are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		try {
			MediaObject candidate = (MediaObject)o;
			// A ClassCastException from the cast above, meaning the argument is not a MediaObject,
			// is swallowed and leads to false.
			if (candidate.getDisplayName().equals(this.getDisplayName())) return true;
		} catch (ClassCastException e) {
		}
		return false;
	}


	@Override
	public String getDLNAGroupingKey() {
		return mDLNAGroupingKey;
	}
	
	@Override
	public String getDLNASecondaryKey() {
		return mDLNASecondaryKey;
	}

	@Override
	public void setDLNAGroupingKey(String mGroupingKey) {
		mDLNAGroupingKey = mGroupingKey;		
	}
	
	@Override
	public void setDLNASecondaryKey(String mSecondaryKey) {
		mDLNASecondaryKey = mSecondaryKey;		
	}

	/**
	 * Synchronized so that removing a key and checking for an empty map happen as one step.
	 * Without it, two loaders could each remove their key and both then see an empty map,
	 * notifying twice. Keys that are not present are ignored, and totalMatches is not used.
	 */
	@Override
	public synchronized void sourceCompleted(String deviceid, int totalMatches) {
		this.mSourceSet.remove(deviceid);
		// Any call that finds the map empty notifies, so a late or repeated report after
		// completion notifies the listener again.
		if(mSourceSet.isEmpty()) {
			if (this.mStatusListener != null)
				this.mStatusListener.onPopulateCompleted();
			
			// The flag is set after the listener call, so a listener that checks isSourceCompleted
			// inside onPopulateCompleted still sees false.
			mIsSourcesCompleted = true;
		}
	}
	
	@Override
	public void sourceCancelled() {
			if (this.mStatusListener != null)
				this.mStatusListener.onPopulateCancelled();
			mIsSourcesCompleted = true;
	}
	
	@Override 
	public boolean isSourceCompleted() {
		// True after either completion or cancellation; the two cannot be told apart here.
		return mIsSourcesCompleted;
	}

	@Override
	public boolean populatesChildrenImmediately() {
		// Tells callers that children arrive later through the source callbacks, not during
		// PopulateChildren.
		return false;
	}

	/**
	 * Plain setter; the stored key is returned unchanged by getFBGroupingKey.
	 */
	@Override
	public void setFBGroupingKey(String mFBGroupingKey) {
		this.mFBGroupingKey = mFBGroupingKey;
	}
	
	@Override
	public String getFBGroupingKey() {
		return mFBGroupingKey;
	}
	
	/**
	 * Chooses the drawable by container type, then by media type, and falls back to the superclass
	 * for any other pair. For example, FOLDER with PICTURE gives btn_my_photo_albums, FOLDER with
	 * AUDIO falls back to super, and DATE gives btn_by_date for every media type.
	 */
	@Override
	public int getDefaultImageResource(){
		int defaultImage;
		if (getMediaContainerType() == Constants.MEDIA_CONTAINER_TYPE.DATE) {
			defaultImage = R.drawable.btn_by_date;
		} 
		else if (getMediaContainerType() == Constants.MEDIA_CONTAINER_TYPE.FOLDER) {
			if (this.getMediaType() == Constants.MEDIA_TYPE.VIDEO) {
				defaultImage = R.drawable.btn_folder;
			}
			else if (getMediaType() == Constants.MEDIA_TYPE.PICTURE){
				defaultImage = R.drawable.btn_my_photo_albums;
			}
			else {
				defaultImage = super.getDefaultImageResource();
			}
		}
		else if (getMediaContainerType() == Constants.MEDIA_CONTAINER_TYPE.ALBUM) {
			if (this.getMediaType() == Constants.MEDIA_TYPE.AUDIO) {
				defaultImage = R.drawable.btn_my_music_albums;
			}
			else{
				defaultImage = super.getDefaultImageResource();
			}
		}
		else if (getMediaContainerType() == Constants.MEDIA_CONTAINER_TYPE.ARTIST) {
			if (this.getMediaType() == Constants.MEDIA_TYPE.AUDIO) {
				defaultImage = R.drawable.btn_my_music_artists;
			}
			else{
				defaultImage = super.getDefaultImageResource();
			}
		}
		else if (getMediaContainerType() == Constants.MEDIA_CONTAINER_TYPE.GENRE) {
			if (this.getMediaType() == Constants.MEDIA_TYPE.AUDIO) {
				defaultImage = R.drawable.btn_my_music_genres;
			}
			else{
				defaultImage = super.getDefaultImageResource();
			}
		}
		else{
			defaultImage = super.getDefaultImageResource();
		}
		return defaultImage;
	}

	/**
	 * Plain setter; the stored key is returned unchanged by getPicasaGroupingKey.
	 */
	@Override
	public void setPicasaGroupingKey(String mPicasaGroupingKey) {
		this.mPicasaGroupingKey = mPicasaGroupingKey;		
	}
	
	@Override
	public String getPicasaGroupingKey() {
		return this.mPicasaGroupingKey;
	}
}
