/*
 * Backs a list view and a grid view with one set of media objects taken from a container's
 * sub-items, and tells a weakly held presenter when items appear, vanish or change. The controller
 * owns items (everything loaded), visibleItems (the filtered subset, or the same vector when
 * unfiltered) and itemCount. Both inner adapters read these fields directly rather than keeping
 * copies. Changes reach the UI through clear, which recounts itemCount from visibleItems and
 * notifies both adapters; called off the main thread, it reposts itself through RefreshRunnable,
 * and addItem does the same through MediaSetRunnable. A broadcast receiver registered in the
 * constructor reloads the container on update, and each adapter's getView marks rows according to
 * the playlist action the app reports.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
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

import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.controls.LazyLoadImageView;
import com.selteza.android.drawable.ThemeException;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.helpers.StringUtils;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.imagecache.ImageCacheManager.ScaleType;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.mediaplayer.interfaces.BrowseViewListener;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.browse.BrowseView;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.TypedSource;
import com.selteza.android.structure.storage.PlaylistBase;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

public class MediaListController implements BrowseView {

	/**
	 * Used to register the update receiver, to inflate cells and for theme lookups.
	 */
	protected Context context = null;

	/**
	 * Container whose sub-items are shown; addItem replaces it, and the update receiver compares
	 * its id with the broadcast one.
	 */
	protected MediaObject currentContainer = null;

	/**
	 * Held weakly so the controller does not keep the presenter alive; null when no presenter was
	 * set.
	 */
	protected WeakReference<BrowseViewListener> presenterRef = null;

	/**
	 * Both adapters exist from construction and read the same controller state, so clear and
	 * addItem notify both even if only one is attached to a view.
	 */
	private ListAdapter listAdapter = new ListAdapter();
	private GridAdapter gridAdapter = new GridAdapter();

	/**
	 * ListAdapter reads modes 1 and 2 to decide which extra lines a row shows; removeItem is what
	 * changes it.
	 */
	protected int viewMode;

	/**
	 * Weak references that ListAdapter.getView dereferences for every bound row, so
	 * setClickListener and setContextMenuListener must be called before list rows are bound; a
	 * collected listener just leaves the row without one.
	 */
	private WeakReference<View.OnClickListener> clickListener = null;
	private WeakReference<View.OnCreateContextMenuListener> contextMenuListener = null;

	// current active items
	protected int itemCount = 0;
	/**
	 * Everything loaded for the current container, as returned by getSubItems.
	 */
	Vector<MediaObject> items;
	/**
	 * Either the same vector as items (no filter) or a new vector built by filterItems; both
	 * adapters index into this one.
	 */
	Vector<MediaObject> visibleItems;
	/**
	 * Last constraint given to SearchFilter; the update receiver reapplies it whenever it is
	 * non-null, and an empty constraint leaves every item visible.
	 */
	CharSequence filterText = null;
	boolean hasPendingFilter = false;

	/**
	 * Starts with an empty item vector until addItem supplies a container.
	 */
	public MediaListController(Context context, MediaObject currentMedia, BrowseViewListener presenter,
			int viewMode, PlaybackController playbackControl) {

		this.context = context;
		this.currentContainer = currentMedia;
		this.setLifecycle(presenter);
		this.viewMode = viewMode;

		// updateReceiver is already set here although declared further down, because field
		// initializers run before the constructor body.
		context.registerReceiver(updateReceiver, new IntentFilter("Media_object_updated"));

		items = new Vector<MediaObject>();
		// visibleItems shares the vector with items, so appended items are visible while no filter
		// is active.
		visibleItems = items;
		itemCount = visibleItems.size();

		if (itemCount > 0) {
			refreshEmptyState();
		}

	}

	/**
	 * Returns true if the current thread is the main thread.
	 */
	private boolean isMainThread() {
		// Compares the main looper's thread with the calling thread.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Tells the presenter whether there are items to show or the empty state.
	 */
	final void refreshEmptyState() {
		// if presenter exists
		BrowseViewListener presenter = getPresenter();
		// Calls onItemsShown when there are items and onNoItems when there are none. It does nothing
		// when no presenter was set or the presenter has been collected.
		if (presenter != null) {
			if (itemCount > 0) {
				presenter.onItemsShown();
			}

			else {
				presenter.onNoItems();
			}
		}
	}

	/**
	 * Null when no presenter was set, when setLifecycle(null) cleared it, or when the presenter
	 * has been garbage collected.
	 */
	final BrowseViewListener getPresenter() {
		return this.presenterRef != null ? this.presenterRef.get() : null;
	}

	@Override
	public MediaObject getItem(int idx) {
		// Positions at or past the end give null instead of throwing.
		return this.visibleItems != null && idx < this.visibleItems.size() ? this.visibleItems.get(idx) : null;
	}

	/**
	 * Keeps the items whose diacritic-stripped title starts with the stripped constraint or
	 * contains it right after a blank. For example, with the normalized filter "rock", titles
	 * "rock mix" and "hard rock" match but "barock" does not.
	 */
	Vector<MediaObject> filterItems(CharSequence constraint, Vector<MediaObject> items) {
		if (constraint != null && (constraint.length() != 0)) {

			String filterString = StringUtils.stripDiacritics(constraint.toString());
			// The leading blank makes indexOf match only at the start of a word, not in the middle
			// of one.
			String titleFilterOrWordFilter = " " + filterString;
			Vector<MediaObject> filterItems = new Vector<MediaObject>();
			for (int i = 0; i < items.size(); i++) {
				MediaObject item = items.get(i);
				/*
				 * if item.title starts with filterString or after a blank
				 * character, add it to the list
				 */
				String normalizedName = StringUtils.stripDiacritics(item.getTitle());

				if (normalizedName.startsWith(filterString) || (normalizedName.indexOf(titleFilterOrWordFilter)
						!= -1)) {

					filterItems.add(item);
				}
			}
			// Only the local parameter is reassigned; the vector the caller passed in is not
			// changed.
			items = filterItems;
		}

		// For a null or empty constraint this is the very vector passed in, so visibleItems then
		// shares it with items.
		return items;
	}

	@Override
	public void clear() {
		// Adapter notifications must happen on the UI thread; an off-thread call only posts a
		// RefreshRunnable, which calls clear again on the main thread.
		if (!isMainThread()) {
			new Handler(Looper.getMainLooper()).post(new RefreshRunnable(this));
		} else {
			 // Both adapters report itemCount as their count, so it has to follow visibleItems
			 // before they are notified.
			 this.itemCount = this.visibleItems.size();
			 listAdapter.notifyDataSetChanged();
			 gridAdapter.notifyDataSetChanged();

			if (itemCount > 0) {
				refreshEmptyState();
			}
		}
	}

	/**
	 * Holds this controller so that onReceive can reload currentContainer and reapply filterText.
	 */
	private BroadcastReceiver updateReceiver = new MediaUpdateReceiver(this);

	@Override
	public void attach(Context context) {
		// Unregisters the receiver from the constructor; Android throws IllegalArgumentException
		// if it is not registered at that moment, such as on a second call.
		context.unregisterReceiver(updateReceiver);
	}

	@Override
	public void setClickListener(View.OnClickListener listener) {
		// Only a weak reference is kept, so the caller must hold the listener itself for rows to
		// stay clickable.
		this.clickListener = new WeakReference<View.OnClickListener>(listener);
	}

	@Override
	public void setContextMenuListener(View.OnCreateContextMenuListener listener) {
		contextMenuListener = new WeakReference<View.OnCreateContextMenuListener>(listener);
	}

	@Override
	public void setLifecycle(BrowseViewListener presenter) {
		// A null presenter clears the reference, so getPresenter returns null and presenter
		// callbacks are skipped.
		if (presenter == null) {
			this.presenterRef = null;
		} else {
			this.presenterRef = new WeakReference<BrowseViewListener>(presenter);
		}
	}

	@Override
	public void addItem(MediaObject media) {
		if (!isMainThread()) {
			// The posted runnable calls addItem again on the main thread with the same media
			// object.
			new Handler(Looper.getMainLooper()).post(new MediaSetRunnable(this, media));
		} else {
			// From here the update receiver matches broadcasts against the new container's id.
			currentContainer = media;
			items = currentContainer.getSubItems();
			// Any filtered view is dropped, but filterText is kept, so the next update broadcast
			// reapplies it.
			visibleItems = items;
			itemCount = this.visibleItems.size();

			listAdapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void addItems(Collection<MediaObject> subItems) {
		// When a filter is active, visibleItems is a separate vector, so the appended items only
		// appear after the next filter pass; clear then recounts and notifies.
		this.items.addAll(subItems);
		clear();
	}

	@Override
	public int getCount() {
		return this.itemCount;
	}

	@Override
	public void removeItem(int newViewMode) {
		// A call with the current mode does nothing; otherwise both adapters rebind their rows
		// with the new mode.
		if (this.viewMode != newViewMode) {
			this.viewMode = newViewMode;
			clear();
			refreshEmptyState();
		}
	}

	@Override
	public BaseAdapter getGridAdapter() {
		return gridAdapter;
	}

	@Override
	public BaseAdapter getAdapter() {
		return listAdapter;
	}

	@Override
	public Collection<MediaObject> getItems() {
		// Returns the field itself; while no filter is active it is the same vector the adapters
		// show.
		return items;
	}

	@Override
	public boolean hasItems() {
		return false;
	}

	@Override
	public void refresh() {
	}

	/**
	 * Adapter to populate the Grid view
	 */
	public class GridAdapter extends BaseAdapter implements Filterable {

		/**
		 * Filter bound to this adapter; it filters the controller's items and publishes the result
		 * as visibleItems.
		 */
		private Filter mFilter = new SearchFilter(this);
		/**
		 * Explicit outer reference, read by SearchFilter, which lives in its own class.
		 */
		final MediaListController mListCont = MediaListController.this;

		public Object getItem(int pos) {
			// No bounds check, so a position at or past visibleItems' size makes the Vector throw.
			return this.mListCont.visibleItems.get(pos);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// Reports itemCount, not visibleItems.size(); the two agree only after clear has
			// recounted.
			return this.mListCont.itemCount;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view;
			GridViewHolder vh;

			// Local copy of the reference, so a filter result published during this call does not
			// change the vector read here.
			Vector<MediaObject> items = this.mListCont.visibleItems;
			BackgroundStrategy strategy = BackgroundStrategies.getStrategy();

			// Holder and theme colors are set up only for newly inflated cells; recycled cells
			// reuse the holder stored in the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.grid_cell, parent, false);
				// Android will call getView multiple
				// times
				// to set up the view. To improve
				// performance, we save a cache of
				// view item.
				vh = new GridViewHolder();
				vh.thumbnail = (LazyLoadImageView) view.findViewById(R.id.grid_cell_image);
				vh.thumbnail.setAsyncLoad(true);
				vh.thumbnail.setCanShowVideoOverlay(true);
				vh.thumbnail.setTemplateThumbnailSizedView();
				vh.thumbnail.setAnimateOnLoad(true);
				vh.caption = (TextView) view.findViewById(R.id.grid_cell_caption);
				vh.selectedBox = (CheckBox) view.findViewById(R.id.in_playlist);
				vh.overlay = (ImageView) view.findViewById(R.id.grid_cell_overlay);
				// Saved so every bind can restore it after a selected item replaced it.
				vh.thumbnailBackground = vh.thumbnail.getBackground();

				// set background
				int parentId = parent.getId();
				LinearLayout cellLayout = (LinearLayout) view.findViewById(R.id.grid_cell_layout);
				if (cellLayout != null) {
					// The layout may lack this view, hence the null check.
					strategy.setBackground(cellLayout, R.color.grid_background);
				}

				// set the colors
				try {
					// On ThemeException the color stays at its default 0 and the error is only
					// logged.
					vh.captionColor = ThemeHandler.getInstance(context).getColor(
							R.color.text_color_primary);
					vh.caption.setTextColor(vh.captionColor);
				} catch (ThemeException e) {
					Logger.logError("Context null -keeping default ", e);
				}
				try {
					vh.nowPlayingColor = ThemeHandler.getInstance(context).getColor(
							R.color.text_nowplaying_small);
				} catch (ThemeException e) {
					Logger.logError("Context null -keeping default ", e);
				}
				try {
					vh.overlayColor = ThemeHandler.getInstance(context)
							.getColor(R.color.grid_overlay);
					vh.caption.setBackgroundColor(vh.overlayColor);
				} catch (ThemeException e) {
					Logger.logError("Context null -keeping default ", e);
				}
				// The holder travels with the view so a recycled convertView skips all
				// findViewById calls.
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (GridViewHolder) view.getTag();
			}

			// Guards against itemCount exceeding the current visibleItems, for example right after
			// a filter swapped the vector.
			if (items != null && index < items.size()) {
				MediaObject item = items.get(index);
				// Read on every bind, so notifying the adapter after the app changes mode is
				// enough to redraw the marks.
				PlaylistAction state = AviaTheApp.getInstance().getPlaylistAction();
				PlaylistBase editedPlaylist = AviaTheApp.getInstance().getEditedPlaylist();

				if (item != null) {
					// The overlay is reset first because a recycled view may still show it from
					// another item. The thumbnail background is restored for the same reason.
					vh.overlay.setVisibility(View.GONE);
					// Reset before the mode checks because a recycled cell may still show the
					// overlay or selected background of another item.
					vh.thumbnail.setBackgroundDrawable(vh.thumbnailBackground);
					// Only browsable audio items take part while an audio playlist is created or
					// edited; they are cast to MediaItem, and editedPlaylist must be non-null in
					// these modes.
					if ((state == PlaylistAction.PLAYLIST_CREATE || state == PlaylistAction.PLAYLIST_EDIT)
						&& item.isBrowsable()
						&& item.getMediaType() == MediaType.AUDIO) {
						// is the item in playlist?
						if (editedPlaylist.containsItem((MediaItem) item)) {
							// A member keeps the overlay hidden and gets the selected square
							// background.
							vh.selectedBox.setChecked(true);
							vh.selectedBox.setVisibility(View.VISIBLE);
							strategy.setBackground(vh.thumbnail,
									R.drawable.button_background_square_selected);
						} else { // media not present in playlist
							vh.selectedBox.setChecked(false);
							vh.selectedBox.setVisibility(View.VISIBLE);
							// A non-member gets a tinted overlay with no icon.
							vh.overlay.setImageDrawable(null);
							vh.overlay.setBackgroundColor(vh.overlayColor);
							vh.overlay.setVisibility(View.VISIBLE);
						}
					} else if ((state == PlaylistAction.PHOTO_ALBUM_CREATE || state == PlaylistAction.PHOTO_ALBUM_EDIT)
							&& item.isBrowsable()
							&& item.getMediaType() == MediaType.PICTURE) {
						if (editedPlaylist.containsItem((MediaItem) item)) {
							vh.selectedBox.setChecked(true);
							vh.selectedBox.setVisibility(View.VISIBLE);
							strategy.setBackground(vh.thumbnail,
									R.drawable.button_background_square_selected);
						} else { // media not present in playlist
							vh.selectedBox.setChecked(false);
							vh.selectedBox.setVisibility(View.VISIBLE);
							vh.overlay.setImageDrawable(null);
							vh.overlay.setBackgroundColor(vh.overlayColor);
							vh.overlay.setVisibility(View.VISIBLE);
						}
					} else if ((state == PlaylistAction.VIDEO_PLAYLIST_CREATE || state == PlaylistAction.VIDEO_PLAYLIST_EDIT)
							&& item.isBrowsable()
							&& item.getMediaType() == MediaType.VIDEO) {
						// is the item in playlist?
						if (editedPlaylist.containsItem((MediaItem) item)) {
							vh.selectedBox.setChecked(true);
							vh.selectedBox.setVisibility(View.VISIBLE);
							strategy.setBackground(vh.thumbnail,
									R.drawable.button_background_square_selected);
						} else { // media not present in playlist
							vh.selectedBox.setChecked(false);
							vh.selectedBox.setVisibility(View.VISIBLE);
							vh.overlay.setImageDrawable(null);
							vh.overlay.setBackgroundColor(vh.overlayColor);
							vh.overlay.setVisibility(View.VISIBLE);
						}
					}

					else if (state == PlaylistAction.PLAYLIST_DELETE
							|| state == PlaylistAction.PHOTO_ALBUM_DELETE
							|| state == PlaylistAction.VIDEO_PLAYLIST_DELETE) {
						/* check if this is an external device */
						if (item.getClass() == TypedSource.class) {
							// The class test is exact, so subclasses of TypedSource take the
							// locked branch; a device is checked when the app's device map holds
							// it as a value.
							vh.selectedBox.setVisibility(View.VISIBLE);
							/* get device list */
							Map<?, ?> devices = AviaTheApp.getInstance().getDevicesMap();
							/* checked devices */
							boolean selectionFlag = (devices != null && devices.containsValue(item)) ? true
									: false;
							/* set selection flag */
							vh.selectedBox.setChecked(selectionFlag);
						} else {
							// Every other item is shown locked: lock icon, transparent overlay
							// background, no checkbox.
							vh.overlay.setImageDrawable(context.getResources().getDrawable(
									R.drawable.ic_lock));
							vh.overlay.setBackgroundColor(0);
							vh.overlay.setVisibility(View.VISIBLE);
							vh.selectedBox.setVisibility(View.GONE);
						}
					} else {
						// Outside the playlist modes, and for items of another media type, the
						// checkbox is hidden and the overlay stays hidden from the reset.
						vh.selectedBox.setVisibility(View.GONE);
					}

					// show item image
					vh.thumbnail.setMediaObject(item, ScaleType.FIT, true);
					vh.caption.setText(item.getTitle());
					vh.caption.setTextColor(vh.captionColor);
				}

			} else {
				// show no item image
				vh.thumbnail.setMediaObject(null, ScaleType.FIT, true);
				// An out-of-range position clears the cell so no data from a recycled item stays
				// on screen.
				vh.caption.setText("");

				Logger.logWarning("mediaObject.getSubItems returned null or position is invalid");
			}

			return view;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Filterable#getFilter()
		 */
		@Override
		public Filter getFilter() {
			return this.mFilter;
		}

		public class GridViewHolder {
			LazyLoadImageView thumbnail;
			TextView caption;
			CheckBox selectedBox;
			ImageView overlay;
			int captionColor = 0, nowPlayingColor = 0, overlayColor = 0;
			Drawable thumbnailBackground;
		}

	}

	/**
	 * Binds visibleItems into list rows showing title, artist, album and duration, with the same
	 * playlist marks as the grid plus a menu button and a lock icon.
	 */
	public class ListAdapter extends BaseAdapter implements Filterable {
		final MediaListController controller = MediaListController.this;

		private Filter mFilter = new ListSearchFilter(this);

		// the public interface of the BaseAdapter
		@Override
		public Object getItem(int pos) {
			// This always returns null. The controller's getItem gives the item for a position.
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public int getCount() {
			// Same count rule as the grid adapter: valid only once clear has recounted itemCount.
			return MediaListController.this.itemCount;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view;
			ListViewHolder vh;

			Vector<MediaObject> items = MediaListController.this.visibleItems;
			BackgroundStrategy strategy = BackgroundStrategies.getStrategy();

			// As in the grid adapter, inflation, backgrounds and theme colors happen once per new
			// row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_cell, parent, false);
				// Android will call getView multiple
				// times
				// to set up the view. To improve
				// performance, we save a cache of
				// view item.
				vh = new ListViewHolder();
				vh.container = (RelativeLayout) view.findViewById(R.id.list_cell_layout);
				vh.thumbnail = (LazyLoadImageView) view.findViewById(R.id.list_cell_image);
				vh.thumbnail.setAsyncLoad(true);
				vh.thumbnail.setCanShowVideoOverlay(false);
				vh.thumbnail.setTemplateThumbnailSizedView();
				vh.thumbnail.setAnimateOnLoad(true);

				vh.artistName = (TextView) view.findViewById(R.id.list_cell_artist_name);
				vh.album = (TextView) view.findViewById(R.id.list_cell_album);
				vh.duration = (TextView) view.findViewById(R.id.list_cell_duration);
				vh.title = (TextView) view.findViewById(R.id.list_cell_title);
				vh.selectedBox = (CheckBox) view.findViewById(R.id.in_playlist);
				vh.overlay = (ImageView) view.findViewById(R.id.list_cell_overlay);
				vh.lockedIcon = (ImageView) view.findViewById(R.id.list_cell_item_locked);
				vh.menuButton = (ImageView) view.findViewById(R.id.list_cell_menu_button);
				strategy.setBackground(vh.container, R.drawable.browser_list_selector);
				strategy.setBackground(vh.menuButton, R.drawable.button_background_square);

				// Looked up with the application context; when the theme gives no drawable, the
				// layout's own image stays.
				Drawable drawable = ThemeHandler.getInstance(MainActivity.getAppContext())
						.getDrawable(R.drawable.ic_menu_source_config);
				if (drawable != null) {
					vh.menuButton.setImageDrawable(drawable);
				}

				// get the colors from the theme.
				try {
					vh.titleColor = ThemeHandler.getInstance(context).getColor(
							R.color.text_color_primary);
				} catch (ThemeException e) {
					Logger.logError("Context null -keeping default ", e);
				}
				try {
					vh.subtitleColor = ThemeHandler.getInstance(context).getColor(
							R.color.text_nowplaying_small);
				} catch (ThemeException e) {
					Logger.logError("Context null -keeping default ", e);
				}
				try {
					vh.overlayColor = ThemeHandler.getInstance(context)
							.getColor(R.color.grid_overlay);
				} catch (ThemeException e) {
					// Unlike the other two colors, the overlay falls back to the plain resource
					// color instead of staying 0.
					vh.overlayColor = context.getResources().getColor(R.color.grid_overlay);
				}

				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ListViewHolder) view.getTag();
			}

			if (items != null && index < items.size()) {
				MediaObject item = items.get(index);

				// The position is stored as the tag so a shared click handler can map the view
				// back to an item through the controller's getItem.
				vh.menuButton.setOnClickListener(clickListener.get());
				vh.menuButton.setTag(Integer.valueOf(index));

				vh.container.setOnClickListener(clickListener.get());
				vh.container.setTag(Integer.valueOf(index));
				vh.container.setOnCreateContextMenuListener(contextMenuListener.get());

				PlaylistAction state = AviaTheApp.getInstance().getPlaylistAction();
				PlaylistBase editedPlaylist = AviaTheApp.getInstance().getEditedPlaylist();

				if (item != null) {
					// All three are hidden first because a recycled row keeps the visibility of
					// the item it showed before.
					vh.lockedIcon.setVisibility(View.GONE);
					vh.overlay.setVisibility(View.GONE);
					vh.menuButton.setVisibility(View.GONE);
					if ((state == PlaylistAction.PLAYLIST_CREATE || state == PlaylistAction.PLAYLIST_EDIT)
							&& item.isBrowsable()
							&& item.getMediaType() == MediaType.AUDIO) {
						// is the item in playlist?
						if (editedPlaylist.containsItem((MediaItem) item)) {
							// overlay appears transparent
							vh.selectedBox.setChecked(true);
							// The overlay stays hidden from the reset; clearing its background
							// removes any tint left from an earlier bind.
							vh.overlay.setBackgroundColor(0);
						} else { // media not present in playlist
							vh.selectedBox.setChecked(false);
							vh.overlay.setImageDrawable(null);
							vh.overlay.setBackgroundColor(vh.overlayColor);
							vh.overlay.setVisibility(View.VISIBLE);
						}
						// The checkbox shows for members and non-members alike in this mode.
						vh.selectedBox.setVisibility(View.VISIBLE);
					} else if ((state == PlaylistAction.PHOTO_ALBUM_CREATE || state == PlaylistAction.PHOTO_ALBUM_EDIT)
							&& item.isBrowsable()
							&& item.getMediaType() == MediaType.PICTURE) {

						if (editedPlaylist.containsItem((MediaItem) item)) {
							// overlay appears transparent
							vh.selectedBox.setChecked(true);
							vh.overlay.setBackgroundColor(0);
						} else { // media not present in playlist
							vh.selectedBox.setChecked(false);
							vh.overlay.setImageDrawable(null);
							vh.overlay.setBackgroundColor(vh.overlayColor);
							vh.overlay.setVisibility(View.VISIBLE);
						}
						vh.selectedBox.setVisibility(View.VISIBLE);
					} else if ((state == PlaylistAction.VIDEO_PLAYLIST_CREATE || state == PlaylistAction.VIDEO_PLAYLIST_EDIT)
							&& item.isBrowsable()
							&& item.getMediaType() == MediaType.VIDEO) {
						// is the item in playlist?
						if (editedPlaylist.containsItem((MediaItem) item)) {
							// overlay appears transparent
							vh.selectedBox.setChecked(true);
							vh.overlay.setBackgroundColor(0);
						} else { // media not present in playlist
							vh.selectedBox.setChecked(false);
							vh.overlay.setImageDrawable(null);
							vh.overlay.setBackgroundColor(vh.overlayColor);
							vh.overlay.setVisibility(View.VISIBLE);
						}
						vh.selectedBox.setVisibility(View.VISIBLE);
					}

					else if (state == PlaylistAction.PLAYLIST_DELETE
							|| state == PlaylistAction.PHOTO_ALBUM_DELETE
							|| state == PlaylistAction.VIDEO_PLAYLIST_DELETE) {
						/* check if this is an external device */
						if (item.getClass() == TypedSource.class) {
							// Exact-class device check as in the grid; the lock icon stays hidden
							// for devices.
							vh.selectedBox.setVisibility(View.VISIBLE);
							vh.lockedIcon.setVisibility(View.GONE);
							/* get device list */
							Map<?, ?> devices = AviaTheApp.getInstance().getDevicesMap();
							/* checked devices */
							boolean selectionFlag = (devices != null && devices.containsValue(item)) ? true
									: false;
							/* set selection flag */
							vh.selectedBox.setChecked(selectionFlag);
						} else {
							// Other items show the lock icon instead of a checkbox.
							vh.lockedIcon.setVisibility(View.VISIBLE);
							vh.selectedBox.setVisibility(View.GONE);
						}
					} else {
						vh.selectedBox.setVisibility(View.GONE);
					}

					// show item image
					vh.thumbnail.setMediaObject(item, ScaleType.FIT, true);

					MediaItem mediaItem;
					vh.title.setText(item.getTitle());
					vh.title.setTextColor(vh.titleColor);

					vh.artistName.setTextColor(vh.subtitleColor);
					vh.album.setTextColor(vh.subtitleColor);
					vh.duration.setTextColor(vh.subtitleColor);

					String artistName = null;
					String album = null;
					String duration = null;

					// 3-line cell logic
					if (item.isBrowsable()) {
						// While a checkbox is shown the row acts as a picker, so the menu button
						// stays hidden.
						if (vh.selectedBox.getVisibility() == View.VISIBLE) {
							// in device picker dialog
							vh.menuButton.setVisibility(View.GONE);
						} else {
							vh.menuButton.setVisibility(View.VISIBLE);
						}

						// Browsable items are treated as MediaItem for artist, album and duration.
						mediaItem = (MediaItem) item;
						artistName = mediaItem.getArtist();
						// view mode 2 shows album and duration, view mode 1 only the duration
						if (2 == MediaListController.this.viewMode) {
							album = mediaItem.getAlbum();
							MediaType mediaType = mediaItem.getMediaType();
							if (mediaType == MediaType.AUDIO || mediaType == MediaType.VIDEO) {
								// The duration is shown only if it parses to more than 0 seconds;
								// otherwise it stays null and its view is hidden below.
								long dur = TimeUtils.parseDurationSeconds(mediaItem.getDuration());
								if (dur > 0L) {
									duration = TimeUtils.formatDuration(dur);
								}
							}
						} else if (1 == MediaListController.this.viewMode) {
							MediaType mediaType = mediaItem.getMediaType();
							if (mediaType == MediaType.AUDIO || mediaType == MediaType.VIDEO) {
								// In mode 1 a null or empty raw duration is skipped before
								// parsing.
								String rawDuration = mediaItem.getDuration();
								if (rawDuration != null && !rawDuration.isEmpty()) {
									long dur = TimeUtils.parseDurationSeconds(rawDuration);
									if (dur > 0L) {
										duration = TimeUtils.formatDuration(dur);
									}
								}
							}
						}
					} else { // device
						vh.menuButton.setVisibility(View.GONE);
						try {
							// Items that are not a DeviceSource keep a null subtitle, shown as
							// empty text.
							artistName = ((DeviceSource) item).getSubtitle();
						} catch (ClassCastException cce) {
							// not a device source, no subtitle to show
						}
					}

					// The artist line always stays visible, empty when null, while album and
					// duration are hidden when null.
					vh.artistName.setText(null == artistName ? "" : artistName);
					vh.album.setText(null == album ? "" : album);
					vh.album.setVisibility(null == album ? View.GONE : View.VISIBLE);
					vh.duration.setText(null == duration ? "" : duration);
					vh.duration.setVisibility(null == duration ? View.GONE : View.VISIBLE);
				} else {

					// clear cached item
					vh.thumbnail.setMediaObject(null, ScaleType.FIT, true);
					vh.artistName.setText("");
					vh.album.setText("");
					vh.duration.setText("");
					vh.title.setText("");

					Logger.logWarning("item should not be null");
				}

				// Focus moving right goes to the now-playing icon from the menu button when it is
				// shown, otherwise from the row itself.
				if (vh.menuButton.getVisibility() == View.VISIBLE) {
					vh.menuButton.setNextFocusRightId(R.id.now_playing_icon);
				} else {
					vh.container.setNextFocusRightId(R.id.now_playing_icon);
				}
			} else {

				// clear cached item
				vh.thumbnail.setMediaObject(null, ScaleType.FIT, true);
				vh.artistName.setText("");
				vh.album.setText("");
				vh.duration.setText("");
				vh.title.setText("");

				Logger.logWarning("mediaObject.getSubItems returned null or position is invalid");

			}
			return view;
		}

		// filter interface implementation
		@Override
		public Filter getFilter() {
			return this.mFilter;
		}

		public class ListViewHolder {
			RelativeLayout container;
			LazyLoadImageView thumbnail;
			TextView title;
			TextView artistName, album, duration;
			CheckBox selectedBox;
			ImageView overlay;
			ImageView lockedIcon;
			int titleColor = 0, subtitleColor = 0, overlayColor = 0;
			ImageView menuButton;
		}

	}
}
