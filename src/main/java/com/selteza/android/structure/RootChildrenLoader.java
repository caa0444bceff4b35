/*
 * Worker thread that fills a MediaTypeRoot with fixed category sources chosen by its flow path.
 * For the music, video and picture roots it builds MediaSource entries with titles and flow paths,
 * adds them to the owner, sets one owner flag and calls the owner's showError, which runs its
 * listener and marks it loaded. For the music-playlists flow path it starts a MediaQueryTask on
 * another thread instead. Whichever branch runs, it ends by broadcasting "Media_object_updated"
 * with the owner's ParcelUuid.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.loader.MediaQueryTask;

class RootChildrenLoader extends Thread {
	
	final MediaTypeRoot owner;
	final Context context;
	final ContentResolver resolver;
	/**
	 * Only passed on to MediaQueryTask; the category branches do not read it.
	 */
	final boolean cacheEnabled;
	
	RootChildrenLoader(MediaTypeRoot owner, ContentResolver resolver, 
			Context context, boolean cacheEnabled) {
		this.owner = owner;
		this.resolver = resolver;
		this.context = context;
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	public void run() {
		Intent intent = new Intent("Media_object_updated");
		intent.putExtra("ID", owner.getParcelUuid());
		// This local hides the context field: titles come from MainActivity's application context,
		// while MediaQueryTask and the final broadcast use the field.
		Context context = MainActivity.getAppContext();
		if (owner.getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC) {
			MediaSource all = new MediaSource(MediaType.AUDIO, ItemKind.ALL);
			all.setTitle(context.getString(R.string.all_songs));
			all.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL);
			
			MediaSource albums = new MediaSource(MediaType.AUDIO, ItemKind.ALBUM);
			albums.setTitle(context.getString(R.string.albums));
			albums.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ALBUMS);
			
			MediaSource artists = new MediaSource(MediaType.AUDIO, ItemKind.ARTIST);
			artists.setTitle(context.getString(R.string.artists));
			artists.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS);
			
			MediaSource genres = new MediaSource(MediaType.AUDIO, ItemKind.GENRE);
			genres.setTitle(context.getString(R.string.genres));
			genres.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES);
			
			MediaSource playlists = new MediaSource(MediaType.PLAYLIST, ItemKind.FOLDER);
			playlists.setTitle(context.getString(R.string.playlists));
			playlists.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_PLAYLISTS);
			
			// Adds All, Albums, Artists, Genres, then Playlists, so showError receives 5.
			owner.getSubItems().add(all);
			owner.getSubItems().add(albums);
			owner.getSubItems().add(artists);
			owner.getSubItems().add(genres);
			// The music branch sets favorite on the owner, the video branch playable and the
			// picture branch selectable.
			owner.favorite = true;
			owner.getSubItems().add(playlists);
			
			owner.showError(null, owner.getSubItems().size());
		}
		else if (owner.getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO) {
			MediaSource all = new MediaSource(MediaType.VIDEO, ItemKind.ALL);
			// The video "All" title is a literal, while the other branches read their titles from
			// string resources.
			all.setTitle("All");
			all.setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO_ALL);
			MediaSource byDate = new MediaSource(MediaType.VIDEO, ItemKind.DATE);
			byDate.setTitle(context.getString(R.string.by_date));
			byDate.setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE);
			MediaSource albums = new MediaSource(MediaType.VIDEO, ItemKind.FOLDER);
			albums.setTitle(context.getString(R.string.folders));
			albums.setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS);					
			// Folders is added before By date even though it is created after it, so the order is
			// All, Folders, By date and showError receives 3.
			owner.getSubItems().add(all);
			owner.getSubItems().add(albums);
			owner.getSubItems().add(byDate);
			owner.playable = true;
			owner.showError(null, owner.getSubItems().size());
		}
		else if (owner.getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE) {
			MediaSource all = new MediaSource(MediaType.PICTURE, ItemKind.ALL);
			all.setTitle(context.getString(R.string.all));
			all.setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE_ALL);
			MediaSource byDate = new MediaSource(MediaType.PICTURE, ItemKind.DATE);
			byDate.setTitle(context.getString(R.string.by_date));
			byDate.setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE);
			MediaSource albums = new MediaSource(MediaType.PICTURE, ItemKind.FOLDER);
			albums.setTitle(context.getString(R.string.albums));
			albums.setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS);					
			owner.getSubItems().add(all);
			owner.getSubItems().add(albums);
			owner.getSubItems().add(byDate);
			owner.selectable = true;
			owner.showError(null, owner.getSubItems().size());
		}
		else if (owner.getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_PLAYLISTS) {
			// This branch does not call showError itself.
			new Thread( new MediaQueryTask(owner, resolver, this.context, cacheEnabled) ).start();
		}		
		// In the playlist branch MediaQueryTask runs on its own thread, so this broadcast can go
		// out before that task finishes.
		this.context.sendBroadcast(intent);
	}

}
