/*
 * Loads Picasa albums and their photos or videos into the app's media folders. fetchAlbums and
 * fetchPhotos page through a feed on the calling thread and hand each batch to a Listener,
 * stopping on cancel or when currentItem is a folder that is neither ready nor checked. attachTo,
 * removeItem and refreshItem start a thread and return when called on the main thread; otherwise
 * they page with folder-specific callbacks. loadItems and loadAlbumMedia instead collect
 * everything behind a latch before converting entries into media items.
 */
package com.selteza.android.browse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.api.services.picasa.model.AlbumEntry;
import com.google.api.services.picasa.model.AlbumFeed;
import com.google.api.services.picasa.model.Entry;
import com.google.api.services.picasa.model.PhotoEntry;
import com.google.api.services.picasa.model.UserFeed;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.picasa.NetHttpTransportFactory;
import com.selteza.android.picasa.PicasaClientFactory;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemPicasaImage;
import com.selteza.android.structure.MediaItemPicasaVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.PicasaFolderSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class PicasaSource extends MediaLoader {

	// Variables
	private MediaObject currentItem = null;
	private com.google.api.a.b.a.a.a_2 picasaClient;
	/**
	 * Used by this class and its callbacks to send broadcasts.
	 */
	Context context;
	
	public PicasaSource(Context context) {
		super();
		this.context = context;
		
		SharedPreferences settings = context.getSharedPreferences("com.selteza.android.picasa.client.login.info", Context.MODE_PRIVATE);
		String authToken = settings.getString("com.selteza.android.picasa.client.auth.token", "");
		settings.getString("com.selteza.android.picasa.client.login.name", "");
				
		picasaClient = new com.google.api.a.b.a.a.a_2.a_3().b(NetHttpTransportFactory.getTransport()).a().c(authToken);
	}
	
	/**
	 * onPage receives each batch. onError is called for each failed request. The fetch loop then
	 * tries again after an IllegalStateException and ends after an I/O error. onComplete is called
	 * once, when the loop ends, however it ended.
	 */
	public static interface Listener<T extends Entry> {
		void onPage(List<T> entries);
		void onComplete();
		void onError();
	};
	
	/**
	 * Fetches one album and appends matching items to media. fetchPhotos runs its whole paging
	 * loop on this thread, so every collector callback has already run when await is reached.
	 * Returns the number appended: media holding 10 before and 14 after gives 4.
	 */
	private int loadAlbumMedia(final String albumId, String albumName, MediaType type, Vector<MediaObject> media) {
		final CountDownLatch latch = new CountDownLatch(1);
		List<PhotoEntry> allPhotos = new ArrayList<PhotoEntry>();
		int origSize = media.size();
		
		switch(type) {
		case PICTURE:
			fetchPhotos("feed/api/user/default/albumid/" + albumId, new PhotoLatchCollector(this, allPhotos, latch));
			
			try {
				latch.await();
			} catch (InterruptedException e) {
				// An interrupt is only printed, and filtering continues with whatever was
				// collected.
				e.printStackTrace();
			}
			
			// Filter out video
			for(PhotoEntry photo : allPhotos) {
				// Checks for a stop before each entry, so after a cancel or a change of folder the
				// rest stays unconverted.
				if (shouldStop()) break;
				if (photo.getMimeType().contains("image")) {
					media.add(createMediaItem(photo, type, albumName));
				}
			}
			break;
		case VIDEO:
			fetchPhotos("feed/api/user/default/albumid/" + albumId, new PhotoListLatchCollector(this, allPhotos, latch));
			
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
			
			// Filter out images
			for(PhotoEntry photo : allPhotos) {
				if (shouldStop()) break;
				// Video keeps every entry whose MIME type lacks image, the inverse of the picture
				// filter.
				if (!photo.getMimeType().contains("image")) {
					media.add(createMediaItem(photo, type, albumName));
				}
			}
			break;
		default:
			Logger.logError("trying to get google+ items, invalid media type: " + type);
		}
		
		return (media.size() - origSize);
	}

	/**
	 * Builds a picture or video item with its title, original URL and 288 thumbnail URL; any other
	 * type logs and returns null. The album is set only when albumTitle is non-null, and the
	 * callbacks pass null.
	 */
	MediaItem createMediaItem(PhotoEntry photo, MediaType type, String albumTitle) {
		MediaItem item = null;
		switch(type) {
		case PICTURE:
			item = (MediaItem) new MediaItemPicasaImage();
			String imageTitle = photo.getTitle();
			
			try {
				// The date is treated as milliseconds and stored as whole seconds, so
				// 1400000000999 becomes 1400000000. A null or non-numeric date throws
				// NumberFormatException, and the item is left with no date.
				String imageDate = String.valueOf(Long.valueOf(photo.getDate())/1000);
				((MediaItemPicasaImage)item).setDate(imageDate);
			} catch (NumberFormatException ex) {
				Logger.logError("Can't convert time to seconds: " + photo.getDate());
			}
			
			item.setTitle(imageTitle);
			if (albumTitle != null) {
				item.setAlbum(albumTitle);
			}
			item.setFilePath(photo.getOriginalImageUrl());
			item.setThumbnailPath(photo.getThumbnail288ImageUrl());
			break;
		case VIDEO:
			item = (MediaItem) new MediaItemPicasaVideo();
			String title = photo.getTitle();
			
			try {
				String itemdate = String.valueOf(Long.valueOf(photo.getDate())/1000);
				((MediaItemPicasaVideo)item).setDate(itemdate);
			} catch (NumberFormatException ex) {
				Logger.logError("Can't convert time to seconds: " + photo.getDate());
			}
			
			item.setTitle(title);
			if (albumTitle != null) {
				item.setAlbum(albumTitle);
			}
			item.setFilePath(photo.getOriginalImageUrl());
			item.setThumbnailPath(photo.getThumbnail288ImageUrl());
			break;
		default:
			Logger.logError("trying to parse google+ item, invalid media type: " + type);
		}
		return item;
	}

	/**
	 * Prints every exception but maps only one type to a status broadcast: code 401 or 403 sends
	 * session.invalidated, and any other code sends unknown.error.
	 */
	private void handleException(Exception e) {
		 e.printStackTrace();
		
		  if (e instanceof com.google.api.a.c.p) {
			  int code = ((com.google.api.a.c.p) e).b();
			   Logger.logDebug(((com.google.api.a.c.p) e).c());
			
			   switch(code) {
			   	case 403:
			     case 401:
			     	broadcastPicasaStatus("com.selteza.android.picasa.session.invalidated");
			     break;
			   default :
			    	broadcastPicasaStatus("com.selteza.android.picasa.unknown.error");
			     break;
			   }
		} 		
	}
	
	/**
	 * Sets currentItem first so the paging loop and shouldStop follow this folder, then fetches
	 * the album again with an import callback chosen by type.
	 */
	void reloadAlbum(final String albumId, final MediaType type, MediaObject folder) {
		currentItem = folder;
				
		final Vector<MediaObject> subItems = folder.getSubItems();

		Intent intent = new Intent("Media_object_updated");
		if (folder != null) {
			intent.putExtra("ID", folder.getParcelUuid());
		}
		
		switch(type) {
		case PICTURE:
			fetchPhotos("feed/api/user/default/albumid/" + albumId, new PhotoImportCallback(this, type, folder, subItems, intent));
			break;
		case VIDEO:
			fetchPhotos("feed/api/user/default/albumid/" + albumId, new VideoImportCallback(this, type, folder, subItems, intent));
			break;
		default:
			Logger.logError("trying to get google+ items, invalid media type: " + type);
		}		
	}
	
	/**
	 * Pages through a photo feed on the calling thread. offset is a 1-based start index, and
	 * batchSize doubles up to a cap of 100. Pages of 25, 50 and 100 move offset from 1 to 26, 76
	 * and 176; a page of 40 at batch 100 is short and ends the loop.
	 */
	private void fetchPhotos(String path, Listener<PhotoEntry> listener) {
		if (listener == null) return;
		
		// One list is reused for every page and cleared before each request, so a listener that
		// keeps entries must copy them in onPage.
		final List<PhotoEntry> temp = new ArrayList<PhotoEntry>();
	  	com.google.api.services.picasa.b url = com.google.api.services.picasa.b.c(path);
	    int offset = 1;
		int batchSize = 25;
	    com.google.api.services.picasa.a_2 client = PicasaClientFactory.createPicasaClient();
	    
	    while (true && !cancelled && isItemUnavailable(currentItem)) {
	      temp.clear();
	      AlbumFeed feed = null;
	      try {
				feed = client.a(url, offset, batchSize);	      	
	      } catch(com.google.api.a.b.b.a.b.a.d cause) {
	    	  // We don't have access to this photo.
	    	  Logger.logError("Google+ photo access denied. Could not authorize.", cause);
	    	  // Both authorization failures end paging without calling onError; onComplete still
	    	  // runs.
	    	  break;
	      } catch(com.google.api.a.b.b.a.b.a.b authException) {
	    	  Logger.logError("Problem encountered while authorizing.", authException);
	    	  break;
	      } catch(IOException e) {
			  handleException(e);
	    		listener.onError();
	    		// I/O failures end paging, and onComplete still runs.
	    		break;
	      } catch(IllegalStateException e) {
	    	  handleException(e);
	    	  listener.onError();
	    	  // Retries with the same offset and batch size after reporting the error.
	    	  continue;
	      } catch(IndexOutOfBoundsException ob) {
	    	 // Rethrown with the URL, which leaves the method before onComplete.
	    	 throw new IndexOutOfBoundsException("URL = " + url.toString());
	      }
		  // A missing feed or photo list is treated as the end of the feed.
		  if (feed == null || feed.photos == null) {
		    	break;
		  }
  	      offset += feed.photos.size();
		  temp.addAll(feed.photos);
		  listener.onPage(temp);
		  
		  // Low effort approach to fetching data in batches. (Keeping track of number of results
		  // we expect to get vs. how many we received).
		  int size = feed.photos.size();
		  // A page shorter than the requested batch is taken as the last one.
		  if (size < batchSize) break;
		  
		  // Double batch size for the next request, up to 100
		  batchSize = Math.min(batchSize*2, 100);	    	
	    }
	    listener.onComplete();
	}

	/**
	 * The action and the extra key are the same string, and the status travels in that extra.
	 */
	public void broadcastPicasaStatus(String status) {
	    Logger.logDebug("broadcastUpdatePicasaStatus()");

	    // Build the intent with status as an extra
	    Intent i = new Intent("com.selteza.android.piacsa.status");
	    i.putExtra("com.selteza.android.piacsa.status", status);
	    context.sendBroadcast(i);
	}
	
	/**
	 * Applies the same paging, retry and stop rules as fetchPhotos to the user's album feed.
	 */
	private void fetchAlbums(String path, Listener<AlbumEntry> listener) {
		if (listener == null) return;
		
		final List<AlbumEntry> temp = new ArrayList<AlbumEntry>();
	  	com.google.api.services.picasa.b url = com.google.api.services.picasa.b.c(path);
	    int offset = 1;
		int batchSize = 25;
		com.google.api.services.picasa.a_2 client = PicasaClientFactory.createPicasaClient();
		
	    while (true && !cancelled && isItemUnavailable(currentItem)) {
	      temp.clear();
	      UserFeed feed = null;
	      try {
			feed = client.b(url, offset, batchSize);
	      }  catch(com.google.api.a.b.b.a.b.a.d cause) {
	    	  // We don't have access to this photo.
	    	  Logger.logError("Google+ photo access denied. Could not authorize.", cause);
	    	  break;
	      } catch(com.google.api.a.b.b.a.b.a.b authException) {
	    	  Logger.logError("Problem encountered while authorizing.", authException);
	    	  break;
	      } catch(IOException e) {
	    	  handleException(e);
	    	  listener.onError();
	    	  break;
	      } catch(IllegalStateException e) {
	    	  handleException(e);
	    	  listener.onError();
	    	  continue;
	      } catch(IndexOutOfBoundsException ob) {
	    	 throw new IndexOutOfBoundsException("URL = " + url.toString());
	      }
		  if (feed == null || feed.albums == null) {
		    	break;
		  }
	      offset += feed.albums.size();
		  temp.addAll(feed.albums);
		  listener.onPage(temp);
		  
		  // Low effort approach to fetching data in batches. (Keeping track of number of results
		  // we expect to get vs. how many we received).
		  int size = feed.albums.size();
		  if (size < batchSize) break;
		  
		  // Double batch size for the next request, up to 100
		  batchSize = Math.min(batchSize*2, 100);
	    }
	    listener.onComplete();
	}

	/**
	 * Checked by the callbacks and album loops between entries. It is true once cancelled, or once
	 * currentItem is a non-null folder that is neither ready nor checked.
	 */
	final boolean shouldStop() {
		return (cancelled || !isItemUnavailable(currentItem));
	}
	
	/**
	 * Compares the main looper's thread with the current one; the load entry points use it to move
	 * blocking network work off the main thread.
	 */
	private boolean isOnMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
		
	/**
	 * True when folder is null, ready or checked. The loops keep running while this holds.
	 */
	private boolean isItemUnavailable(MediaObject folder) {		
		return folder == null || folder.isReady2() || folder.isChecked();		
	}
	
	/**
	 * Collects all albums, waiting on the latch the album callback releases, then loads each
	 * album's media into items in order until shouldStop. It leaves currentItem unchanged, so the
	 * loops follow whichever folder was set last.
	 */
	@Override
	public int loadItems(MediaType type, Vector<MediaObject> items) {
		List<AlbumEntry> albums = new ArrayList<AlbumEntry>();
		CountDownLatch latch = new CountDownLatch(1);
		int itemsAdded = 0;
		
		switch(type) {
		case PICTURE:
		case VIDEO:
			
			fetchAlbums("feed/api/user/default", new AlbumListCallback(this, albums, latch));
			
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Load all album contents
			for(AlbumEntry entry : albums) {
				if (shouldStop()) break;
				itemsAdded = loadAlbumMedia(entry.albumid, entry.title, type, items);
			}
			break;
		default:
			Logger.logError("Cannot get " + type + " for google+");
		}
			
		return itemsAdded;
	}	
	
	@Override
	public void attachTo(final MediaType type, final MediaObject folder) {
		// Rerun off the main thread
		if (isOnMainThread()) {
          final Thread thread = new FolderLoadThread(this, type, folder);      
          thread.start();
          return;
		}

	    // Set before fetching so the loop and shouldStop watch this folder.
	    currentItem = folder;
		Intent intent = new Intent("Media_object_updated");
		intent.putExtra("ID", folder.getParcelUuid());
	
		switch(type) {
		case PICTURE:
		case VIDEO:
			fetchAlbums("feed/api/user/default", new AlbumCountCallback(this, type, folder, intent));
			
			break;
		default:
			Logger.logError("trying to get google+ items, invalid media type: " + type);
		}
	}
	
	/**
	 * Off the main thread, fetches the album list again and hands it to an AlbumFolderCallback
	 * with a browse root chosen by type. For other types the error is logged and the fetch still
	 * runs with a null root, and currentItem is left as is.
	 */
	@Override
	public void removeItem(MediaObject folder) {
		if (isOnMainThread()) {
	          final Thread thread = new AlbumRefreshThread(this, folder);      
	          thread.start();
	          return;
		}
		
		final MediaType type  = folder.getMediaType();
		
		final Vector<MediaObject> subItems = folder.getSubItems();

		Intent intent = new Intent("Media_object_updated");
		if (folder.getParcelUuid() != null) {
			intent.putExtra("ID", folder.getParcelUuid());
		}
		
		BrowseRoot root = null;
		
		switch(type) {
		case PICTURE:
			root = BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM;
			break;
		case VIDEO:
			root = BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM;
			break;
		default:
			Logger.logError("trying to get google+ items, invalid media type: " + type);
		}
		
		final BrowseRoot finalRoot = root;
		
		fetchAlbums("feed/api/user/default", new AlbumFolderCallback(this, type, finalRoot, folder, subItems, intent));		
	}

	/**
	 * Fetches one album's photos again into the folder's sub-items. For picture and video the
	 * folder must be a PicasaFolderSource, whose account name serves as the album id in the feed
	 * path; any other class throws ClassCastException.
	 */
	@Override
	public void refreshItem(final MediaObject folder) {
		if (isOnMainThread()) {
	          final Thread thread = new PicasaLoadThread(this, folder);      
	          thread.start();
	          return;
		}
		
		final MediaType type = folder.getMediaType();
		final Vector<MediaObject> subItems = folder.getSubItems();

		Intent intent = new Intent("Media_object_updated");
		intent.putExtra("ID", folder.getParcelUuid());
		
		switch(type){
		case PICTURE:
			String image_subfolder = ((PicasaFolderSource)folder).getAccountName();
			fetchPhotos("feed/api/user/default/albumid/" + image_subfolder, new ImagePhotoCallback(this, type, subItems, folder, intent));
			break;
		case VIDEO:
			String video_subfolder = ((PicasaFolderSource)folder).getAccountName();
			fetchPhotos("feed/api/user/default/albumid/" + video_subfolder, new VideoPhotoCallback(this, type, subItems, folder, intent));
			break;
		default:
			Logger.logError("trying to get google+ items, invalid media type: " + type);
		}
	}
}
