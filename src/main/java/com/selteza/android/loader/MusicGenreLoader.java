/*
 * Populates a music genre browse node on a background thread using MediaStoreHelper, then may
 * prepend an "all songs" shortcut to its children. run() makes two passes over the root's flow
 * path: the first picks the helper call for the genre list, a genre's artists or tracks, or an
 * artist's albums or tracks; the second, for genre and genre-artist nodes of AUDIO type, builds a
 * shortcut entry that leads to the matching ALL path. The constructor's fromLocalSource flag is
 * forwarded to every helper call.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;
import com.selteza.android.structure.RootBrowser;

public class MusicGenreLoader implements Runnable {
	MediaObject root;
	ContentResolver resolver;
	MediaStoreHelper loader;
	Context context;
	/**
	 * Passed unchanged as the last argument of every MediaStoreHelper call in run().
	 */
	boolean withSource;

	public MusicGenreLoader(MediaObject root, ContentResolver resolver,
			Context context, boolean fromLocalSource) {
		this.root = null;
		this.loader = null;
		this.context = null;
		this.withSource = false;
		this.root = root;
		this.resolver = resolver;
		this.loader = new MediaStoreHelper(context);
		this.context = context;
		this.withSource = fromLocalSource;
	}

	@Override
	public void run() {
		// Stays null unless the second switch builds a shortcut, in which case the final block is
		// skipped.
		DeviceSource item = null;
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		switch (root.getFlowPath()) {
		case ROOT_MUSIC_ALL_GENRES:
		case ROOT_SOURCE_MUSIC_ALL_GENRES:
			// Genre rows are requested with only the name and _id columns.
			String[] columns = {"name", "_id"};
			loader.loadGenres(this.resolver, null, null, "name", columns,
					root, this.withSource);
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE:
			this.loader.loadGenreArtists(this.resolver, root, this.withSource);
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ALL:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ALL:
			this.loader.loadGenreTracks(this.resolver, root, this.withSource);
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST:
			this.loader.loadGenreArtistAlbums(this.resolver, root, this.withSource);
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL:
			this.loader.loadGenreArtistTracks(this.resolver, root, this.withSource);
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM:
			this.loader.loadGenreAlbumTracks(this.resolver, root, this.withSource);
			break;
		default:
			break;
		}
		switch (root.getFlowPath()) {
		case ROOT_MUSIC_ALL_GENRES_GENRE:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE:
			switch (root.getMediaType()) {
			case AUDIO:
				// The SOURCE variant gets a MediaSource with a SOURCE flow path and the plain
				// variant gets a RootBrowser, so the shortcut stays on the same branch as its
				// parent.
				if(root.getFlowPath()==BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE) {
					item = new MediaSource(MediaType.AUDIO,
							 ItemKind.ALL);  
					item.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ALL);  
				}
				else {
					item = new RootBrowser(MediaType.AUDIO,
							 ItemKind.ALL);  
					item.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ALL);  
				}
				break;
			default:
				break;
			}
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST:
			// Only AUDIO nodes get a shortcut; any other media type leaves item null.
			switch (root.getMediaType()) {
			case AUDIO:
				if(root.getFlowPath()==BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST) {
					item = new  MediaSource(MediaType.AUDIO,
							 ItemKind.ALL);
					item.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL);  
					}
				else {
					item = new RootBrowser(MediaType.AUDIO,
					 ItemKind.ALL);  
					item.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL);
					}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		// Prepend an "all songs" entry to the genre or artist listing.
		if (item != null) {
			item.setTitle((MainActivity.getAppContext().getString(R.string.all_songs)));
			item.setSubtitle("");
			// root is cast to DeviceSource, so any node reaching this block must be a DeviceSource
			// or a ClassCastException is thrown; the shortcut reuses root's path.
			item.setPath(((DeviceSource) root).getPath());
			item.setId(((DeviceSource) root).notifyListeners());
			// Index 0 places the shortcut ahead of every entry already in the list.
			root.getSubItems().add(0, item);
		}
	}
}
