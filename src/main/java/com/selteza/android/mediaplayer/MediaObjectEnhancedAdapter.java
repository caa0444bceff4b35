/*
 * Shows the children of one media object in a list adapter and a grid adapter that share the same
 * entries vector and item count. The constructor can populate the container first, then takes its
 * sub-items as the unfiltered base entries and registers a broadcast receiver. When an update
 * broadcast carries this object's ID, the receiver reloads the sub-items, reapplies any prefix
 * filter, refreshes both adapters and tells the waiting listener whether items remain. The edit
 * mode and the target collection are static, so setCollectiontMode sets them for every instance,
 * and they decide which cells show a membership checkbox or a block icon.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selteza.android.constants.Constants;
import com.selteza.android.controls.LazyLoadImageView;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.mediaplayer.interfaces.OnWaitingListener;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.structure.MediaContainerSeltezaCollection;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.collections.GenericCollection;
import com.selteza.android.utils.NumberFormatting;
import com.selteza.android.utils.StringFormatting;

import java.util.Stack;
import java.util.Vector;

public class MediaObjectEnhancedAdapter {

	private static final String TAG = "MediaObjectBaseAdapter";

    /**
     * Static and shared by all instances. It is read only while a create or edit mode is active,
     * to tick the checkbox of items it already contains, and setCollectiontMode sets it together
     * with the mode.
     */
    private static GenericCollection mCollection = null;

	/**
	 * Static and public, so a mode set through any instance affects every adapter's cells; NONE
	 * hides both the checkbox and the block icon.
	 */
	public static Constants.COLLECTION_EDIT_MODE collectionEditMode = Constants.COLLECTION_EDIT_MODE.NONE;
	/**
	 * Binds entries as rows with title, artist, album and duration; all its state lives in the
	 * outer object.
	 */
	public class ListAdapter extends BaseAdapter implements Filterable {

		private static final String TAG = "ListAdapter";

		@Override
		public int getCount() {
			// Comes from the outer count, which notifyAllDataSetChanged keeps equal to the size of
			// the shown (possibly filtered) entries.
			return mCount;
		}

		@Override
		public Object getItem(int arg0) {
			// Items are looked up through the outer get(position) instead of here.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// The id is just the position, so the same item gets a different id once the filter
			// changes the entries.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View cellLayout;
			
			// Reads the shared entries reference once so every lookup in this call uses the same
			// vector even if a filter publish replaces the field.
			final Vector<MediaObject> items = entries;

			ViewHolder holder;

			if (convertView == null) { // If this is a new cell
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Passing the parent with false gives the cell the parent's layout parameters
				// without attaching it; the ListView attaches the returned view itself.
				cellLayout = (RelativeLayout) inflater.inflate(R.layout.list_cell, arg2, false); // Build a new RelativeLayout for this cell, using the 'list_cell' XML layout

				holder = new ViewHolder();
				holder.albumArt = (LazyLoadImageView) cellLayout.findViewById(R.id.list_cell_image);
				holder.albumArt.setAsyncLoad(true);
				holder.artist_name = (TextView) cellLayout.findViewById(R.id.list_cell_artist);
				holder.artist_album = (TextView) cellLayout.findViewById(R.id.list_cell_album);
				holder.artist_duration = (TextView) cellLayout.findViewById(R.id.list_cell_duration);
				holder.titleLabel = (TextView) cellLayout.findViewById(R.id.list_cell_title);
				holder.in_collection = (CheckBox) cellLayout.findViewById(R.id.in_playlist);
				holder.ic_block = (ImageView) cellLayout.findViewById(R.id.grid_cell_block);
				// Storing the holder in the tag lets recycled cells skip the findViewById lookups
				// below.
				cellLayout.setTag(holder);

				// Applied only when a cell is first built; mShowExtraInfo is fixed in the
				// constructor, so recycled cells already carry the right state. INVISIBLE keeps
				// the space the fields take up.
				if (mShowExtraInfo == false) {
					holder.artist_album.setVisibility(View.INVISIBLE);
					holder.artist_duration.setVisibility(View.INVISIBLE);
				}

			} else { // Otherwise, if we can re-use an existing cell
				cellLayout = convertView; // Get a handle on this existing cell so we can change its properties
				holder = (ViewHolder) cellLayout.getTag();
			}

			// Positions past the end of entries get a blanked cell instead of an exception.
			if (items != null && position < items.size()) { // If the entries vector is not null and the position in range, ...
				MediaObject item = items.get(position); // Get the media object for this position
				// Reset on every bind because a recycled cell may still show the block icon from a
				// delete-mode binding.
				holder.ic_block.setVisibility(View.INVISIBLE);

				/*
				 * Check whether this object corresponds to media that is currently in a playlist
				 * - If it does, show the  'addToPlaylistButton' as a checkbox
				 */
				if ((collectionEditMode == Constants.COLLECTION_EDIT_MODE.PLAYLIST_CREATE || collectionEditMode == Constants.COLLECTION_EDIT_MODE.PLAYLIST_EDIT)
						&& item.isPlayableMedia() && item.getMediaType() == Constants.MEDIA_TYPE.AUDIO) {
					// The cast is reached only for playable audio items. For example, in
					// PLAYLIST_EDIT a track already in mCollection binds as checked and visible,
					// and any other track binds as unchecked and visible.
					if(mCollection.contains((MediaItem)item)) {
                        holder.in_collection.setChecked(true);
                        holder.in_collection.setVisibility(View.VISIBLE);
                    } else {
                        holder.in_collection.setChecked(false);
                        holder.in_collection.setVisibility(View.VISIBLE);
                    }
				} else if(collectionEditMode == Constants.COLLECTION_EDIT_MODE.PLAYLIST_DELETE) {
                    // The exact class is compared, so only MediaContainerSeltezaCollection itself
                    // is offered for deletion, not subclasses; every other row shows the block
                    // icon.
                    if(item.getClass() == MediaContainerSeltezaCollection.class) {
                        holder.in_collection.setChecked(false);
                        holder.in_collection.setVisibility(View.VISIBLE);
                        holder.ic_block.setVisibility(View.INVISIBLE);
                    } else {
                        holder.ic_block.setVisibility(View.VISIBLE);
                        holder.in_collection.setVisibility(View.INVISIBLE);
                    }
                } else {
					// NONE and any mode not matched above hide both controls.
					holder.in_collection.setVisibility(View.INVISIBLE);
                    holder.ic_block.setVisibility(View.INVISIBLE);
				}

				if (item != null) { // As long as the item is not null, ...
					holder.albumArt.setMediaObject(item, true); // Display the album art
					holder.titleLabel.setText(item.getDisplayName()); // Set the title label
					if (item.isPlayableMedia()) { // If this is playable media, ...
						holder.artist_name.setText(((MediaItem) item).getArtist()); // Set the artist name
						holder.artist_album.setText(((MediaItem) item).getAlbum()); // Set the album name
						// The duration string is parsed to an int and formatted again, so every
						// row shows the same duration format.
						int duration = NumberFormatting.durationStringtoInt(((MediaItem) item).getDuration());
						holder.artist_duration.setText(NumberFormatting.convertToDurationString(duration));
					} else {
						// Cleared explicitly because a recycled cell would otherwise keep the
						// previous track's artist, album and duration.
						holder.artist_name.setText("");
						holder.artist_album.setText("");
						holder
						.artist_duration.setText("");
					}
				} else {
					holder.albumArt.setMediaObject(null, true); // Set the album art as 'null'
					holder.artist_name.setText("");
					holder.artist_album.setText("");
					holder.artist_duration.setText("");
					holder.titleLabel.setText(""); // Otherwise, set the text to be empty
					Log.e(TAG, "item should not be null");
				}
			} else {
				// The cell is blanked so it shows nothing stale from earlier bindings.
				holder.albumArt.setMediaObject(null, true);
				holder.artist_name.setText("");
				holder.artist_album.setText("");
				holder.artist_duration.setText("");
				holder.titleLabel.setText("");
				Log.e(TAG, "mediaObject.getSubItems returned null or position is invalid");
			}
			return cellLayout; // Return the cell
		}

		/**
		 * Caches one cell's child views; it is attached to the cell through setTag.
		 */
		public class ViewHolder {
			TextView titleLabel; // Components displayed in the list
			LazyLoadImageView albumArt;
			TextView artist_name;
			TextView artist_album;
			TextView artist_duration;
			CheckBox in_collection;
            ImageView ic_block;
		}
		
		@Override
		public Filter getFilter() {
			return this.filter;
		}
		
		/**
		 * Android runs performFiltering on a worker thread and publishResults on the UI thread.
		 * The search always starts from base_entries, so both narrowing and widening the prefix
		 * work on the full set.
		 */
		private Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				/* Do a prefix search */
				filter_text = constraint;
				Vector<MediaObject> temp_entries = applyPrefixFilter(constraint, base_entries);
				FilterResults fr = new FilterResults();
				fr.values = temp_entries;
				// A null or empty constraint returns base_entries itself, so this count is then
				// the full size.
				fr.count = temp_entries.size();
				return fr;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// This replaces the shared entries, so the grid shows the filtered set too;
				// notifyAllDataSetChanged then updates mCount and both adapters.
				entries = (Vector<MediaObject>) results.values;
				notifyAllDataSetChanged();
			} 
		};
	}
	
	
	/**
	 * Binds the same entries as icon and caption cells, and also handles photo album and video
	 * playlist modes.
	 */
	public class GridAdapter extends BaseAdapter implements Filterable {

		private static final String TAG = "GridAdapter";

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View cellLayout;
			final Vector<MediaObject> items = entries;

			ViewHolder holder;

			if (convertView == null) { // If this is a new cell
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without attaching, as in the list adapter; the holder below caches its
				// views.
				cellLayout = (LinearLayout) inflater.inflate(R.layout.grid_cell, arg2, false); // Build a new LinearLayout for this cell, using the 'grid_cell' XML layout

				holder = new ViewHolder();
				holder.iconImageView = (LazyLoadImageView) cellLayout.findViewById(R.id.grid_cell_image);
				holder.iconImageView.setAsyncLoad(true);
				holder.captionTextView = (TextView) cellLayout.findViewById(R.id.grid_cell_caption);
				holder.in_collection = (CheckBox) cellLayout.findViewById(R.id.in_playlist);
                holder.ic_block = (ImageView) cellLayout.findViewById(R.id.grid_cell_block);
				cellLayout.setTag(holder);

			} else { // Otherwise, if we can re-use an existing cell
				cellLayout = convertView; // Get a handle on this existing cell so we can change its properties
				holder = (ViewHolder) cellLayout.getTag();
			}
			if (items != null && position < items.size()){
				MediaObject item = items.get(position);

				
				/*
				 * Check whether this object corresponds to media that is currently in a playlist
				 * - If it does, show the  'addToPlaylistButton' as a checkbox
				 * - Else, just hide the checkbox
				 */
				holder.ic_block.setVisibility(View.INVISIBLE);
				// Each collection kind accepts only its own media type: playlist modes take AUDIO,
				// photo album modes PICTURE, video playlist modes VIDEO. For example, in
				// PHOTO_ALBUM_EDIT a VIDEO item matches no branch and falls to the last else, so
				// both controls are hidden.
				if ((collectionEditMode == Constants.COLLECTION_EDIT_MODE.PLAYLIST_CREATE || collectionEditMode == Constants.COLLECTION_EDIT_MODE.PLAYLIST_EDIT)
						&& item.isPlayableMedia() && item.getMediaType() == Constants.MEDIA_TYPE.AUDIO) {
					if(mCollection.contains((MediaItem)item)) {
                        holder.in_collection.setChecked(true);
                        holder.in_collection.setVisibility(View.VISIBLE);
                    } else {
                        holder.in_collection.setChecked(false);
                        holder.in_collection.setVisibility(View.VISIBLE);
                    }
				}else if ((collectionEditMode == Constants.COLLECTION_EDIT_MODE.PHOTO_ALBUM_CREATE || collectionEditMode == Constants.COLLECTION_EDIT_MODE.PHOTO_ALBUM_EDIT)
						&& item.isPlayableMedia() && item.getMediaType() == Constants.MEDIA_TYPE.PICTURE) {
					if(mCollection.contains((MediaItem)item)) {
                        holder.in_collection.setChecked(true);
                        holder.in_collection.setVisibility(View.VISIBLE);
                    } else {
                        holder.in_collection.setChecked(false);
                        holder.in_collection.setVisibility(View.VISIBLE);
                    }
				}else if((collectionEditMode == Constants.COLLECTION_EDIT_MODE.VIDEO_PLAYLIST_CREATE || collectionEditMode == Constants.COLLECTION_EDIT_MODE.VIDEO_PLAYLIST_EDIT)
						&& item.isPlayableMedia() && item.getMediaType() == Constants.MEDIA_TYPE.VIDEO) {
					if(mCollection.contains((MediaItem)item)) {
                        holder.in_collection.setChecked(true);
                        holder.in_collection.setVisibility(View.VISIBLE);
                    } else {
                        holder.in_collection.setChecked(false);
                        holder.in_collection.setVisibility(View.VISIBLE);
                    }
				} else if(collectionEditMode == Constants.COLLECTION_EDIT_MODE.PLAYLIST_DELETE
                        || collectionEditMode == Constants.COLLECTION_EDIT_MODE.PHOTO_ALBUM_DELETE
                        || collectionEditMode == Constants.COLLECTION_EDIT_MODE.VIDEO_PLAYLIST_DELETE) {
                    // In any of the three delete modes only collection containers of exactly this
                    // class get the checkbox; other cells show the block icon.
                    if(item.getClass() == MediaContainerSeltezaCollection.class) {
                        holder.in_collection.setChecked(false);
                        holder.in_collection.setVisibility(View.VISIBLE);
                        holder.ic_block.setVisibility(View.INVISIBLE);
                    } else {
                        holder.ic_block.setVisibility(View.VISIBLE);
                        holder.in_collection.setVisibility(View.INVISIBLE);
                    }
                } else {
					holder.in_collection.setVisibility(View.INVISIBLE);
                    holder.ic_block.setVisibility(View.INVISIBLE);
				}
	
	
				// Only the icon and caption are bound; the grid cell has no artist or duration
				// fields.
				if (item != null) { // As long as the item is not null, ...
					holder.iconImageView.setMediaObject(item, true); // Display the album/cover art
					holder.captionTextView.setText(item.getDisplayName()); // Set the title label
				} else {
					holder.iconImageView.setMediaObject(null, true); // Set the album/cover art as 'null'
					holder.captionTextView.setText(""); // Otherwise, set the text to be empty
					Log.e(TAG, "item should not be null");
				}
			} else {
				holder.iconImageView.setMediaObject(null, true);
				holder.captionTextView.setText("");
				Log.e(TAG, "mediaObject.getSubItems returned null or position is invalid");
			}
			return cellLayout; // Return the cell
		}

		public class ViewHolder {
			TextView captionTextView; // Components displayed in the grid
			LazyLoadImageView iconImageView;
			CheckBox in_collection;
            ImageView ic_block;
		}
		
		@Override
		public Filter getFilter() {
			return this.filter;
		}
		
		/**
		 * Has the same logic as the list's filter and writes the same filter_text and entries, so
		 * filtering through either adapter changes both views.
		 */
		private Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				/* Do a prefix search */
				filter_text = constraint;
				Vector<MediaObject> temp_entries = applyPrefixFilter(constraint,base_entries);
				FilterResults fr = new FilterResults();
				fr.values = temp_entries;
				fr.count = temp_entries.size();
				return fr;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				entries = (Vector<MediaObject>) results.values;
				notifyAllDataSetChanged();
			} 
		};
	}
	
	protected Context mContext = null; 
	/**
	 * Its sub-items are the source of base_entries, and its ID decides which update broadcasts
	 * apply.
	 */
	protected MediaObject mCurrentMediaObject = null; // Current MediaObject (which is a collection of MediaObjects)
	/**
	 * Iterated from the bottom of the stack upward by getBreadcrumb.
	 */
	protected Stack<MediaObject> mMediaObjectAncestors = null; // Stack of ancestor MediaObjects (to make 'Up' possible)
	protected OnWaitingListener mWaitingListener = null;
	protected boolean mShowExtraInfo; // Whether to show the full song information in the list format
	
	/**
	 * Both inner adapters are created during field initialization and read this object's entries
	 * and mCount directly.
	 */
	public ListAdapter listAdapter = new ListAdapter();
	public GridAdapter gridAdapter = new GridAdapter();

	protected int mCount = 0;
	
	/**
	 * base_entries holds the unfiltered sub-items and entries holds what is shown; they are the
	 * same reference while no prefix is set.
	 */
	Vector<MediaObject> base_entries;
	Vector<MediaObject> entries;

    /**
     * Field initializers run before this body, so mUpdateReceiver already exists when it is
     * registered below.
     */
    public MediaObjectEnhancedAdapter(Context c, MediaObject mediaObject, OnWaitingListener waitingListener, boolean showExtraInfo, AudioSInterface audioInt, boolean populate_oncreate) {
		mContext = c;
		mCurrentMediaObject = mediaObject; // Set the current MediaObject
		mMediaObjectAncestors = new Stack<MediaObject>();
		mWaitingListener = waitingListener;
		mShowExtraInfo = showExtraInfo;
		// This registration lasts until unRegisterReceiver is called with a context.
		c.registerReceiver(mUpdateReceiver, new IntentFilter("Media_object_updated"));
		// When populate_oncreate is true, the media object must implement IMediaContainer or this
		// cast throws ClassCastException.
		if(populate_oncreate)
			((IMediaContainer) mCurrentMediaObject).PopulateChildren(mContext, audioInt);
	    // getSubItems must return a vector here, because its size is read two lines below.
	    base_entries = mCurrentMediaObject.getSubItems();
	    entries = base_entries;
		mCount = entries.size();
	}
	
	/**
	 * Null until the first filter runs; the receiver uses it to keep the user's prefix after a
	 * data update.
	 */
	CharSequence filter_text = null;
	/**
	 * Keeps entries whose normalized name starts with the normalized prefix or holds it right
	 * after a space, which makes it a word-start match. For example, if normalization gives "beat
	 * it" and "it", the entry is kept through " it", but "bite" would not be.
	 */
	Vector<MediaObject> applyPrefixFilter(CharSequence prefix, Vector<MediaObject> orig_entries) {
		if (prefix == null || prefix.length() == 0) {
			// Returns the same vector, not a copy, so entries then aliases base_entries.
			return orig_entries;
		}else{
			String prefixStr = StringFormatting.normalize(prefix.toString());
			// The leading space limits matches inside the name to the start of a later word.
			String spacePrefixStr = " " + prefixStr;

			Vector<MediaObject> newEntries = new Vector<MediaObject>();
		
			for (int i = 0; i < orig_entries.size(); i++) { // For each element, ...
				MediaObject entry = orig_entries.get(i);
				String nlabel = StringFormatting.normalize(entry.getDisplayName());
				if(nlabel.startsWith(prefixStr) || nlabel.indexOf(spacePrefixStr) != -1) {
					newEntries.add(entry);
				}
			}
			return newEntries;
		}
	}
	
	/**
	 * Refreshes the entries when the current media object has been updated.
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The intent must carry extras with an "ID" entry; the value is cast to ParcelUuid.
			ParcelUuid intentID = (ParcelUuid) intent.getExtras().get("ID");
			ParcelUuid myID = mCurrentMediaObject.getID();
			// Broadcasts about other media objects are ignored.
			if (myID.equals(intentID)) { // If the update concerns the current media object, ...
				
				// call onWaitNotifyProgress() if there is a OnWaitingListener
				if (mWaitingListener != null) {
					mWaitingListener.onWaitNotifyProgress();
				}
				// Holds the full sub-item count only briefly; notifyAllDataSetChanged below
				// replaces it with the size of the filtered entries.
				mCount = mCurrentMediaObject.getSubItems().size();
				base_entries = mCurrentMediaObject.getSubItems();
				
				// The current prefix is reapplied to the new sub-items so the views keep showing
				// only matching entries.
				if (filter_text != null) {
					entries = applyPrefixFilter(filter_text, base_entries);
				}else{
					entries = base_entries;
				}
				
				notifyAllDataSetChanged();
				// Runs after the count refresh, so a prefix that matches nothing reports
				// onHasNoItems even when sub-items exist.
				notifyGridItemsChanged();

			}
		}
	};
	
	/**
	 * mCount is recomputed before both adapters are notified, so their getCount calls see the new
	 * size.
	 */
	public void notifyAllDataSetChanged() { // What the adapter should do when notified that the underlying data has changed
		mCount = entries.size();
		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Must get a context that can unregister the receiver registered in the constructor.
	 */
	public void unRegisterReceiver(Context c) {
		c.unregisterReceiver(mUpdateReceiver);
	}
	
	/**
	 * Reads the shown (filtered) entries, so positions match the adapters' rows; an index at or
	 * past the end gives null.
	 */
	public MediaObject get(int position) {
		MediaObject object = null;
		Vector<MediaObject> items = entries;

		if (items != null && position < items.size()) {
			object = items.get(position);
		}

		return object;
	}

	/**
	 * Builds one segment per level. For example, ancestors Music then Artists with the current
	 * object Queen give "Main Menu > ", "Music > ", "Artists > ", "Queen".
	 */
	public Vector<String> getBreadcrumb() {
		Vector<String> vs = new Vector<String>();
		
		vs.add("Main Menu > ");

		for (MediaObject selection : mMediaObjectAncestors) {
			vs.add(selection.getDisplayName() + " > ");
		}

		vs.add(mCurrentMediaObject.getDisplayName());
		return vs;
	}
	
	/**
	 * Uses the filtered count, so the listener reflects what the views actually show.
	 */
	private void notifyGridItemsChanged() {
		if (mWaitingListener != null) {
			if (mCount > 0) {
				mWaitingListener.onHasItems();
			} else {
				mWaitingListener.onHasNoItems();
			}
		}
	}
	
	public int getCount() {
		return mCount;
	}

	public MediaObject getCurrentMediaObject() {
		return mCurrentMediaObject;
	}
	
	public void setWaitingListener(OnWaitingListener waitingListener) {
		mWaitingListener = waitingListener;
	}

    /**
     * Sets the static mode and collection for all instances; nothing is notified here, so cells
     * show the new mode only when they are next bound.
     */
    public void setCollectiontMode(Constants.COLLECTION_EDIT_MODE iSeleMode, GenericCollection iCollection){
        mCollection = iCollection;
        collectionEditMode = iSeleMode;
    }

}
