/*
 * Holds the children of one media node and serves them to a list view and a grid view through two
 * inner BaseAdapters that read the same shared state. addItem sets the node and compares its
 * filters and comparator with the current ones, then either keeps the cached results or calls
 * requestBrowse, which cancels any running query and submits a new one to QueryManager with this
 * object as the QueryListener. onStart records the request id, and onReceive merges matching
 * results into the sorted set under itemsLock, rebuilds itemArray and calls clear. clear publishes
 * items and itemCount on the main thread and notifies both adapters. onComplete or onCancelled
 * ends the request, fires the lifecycle callbacks through the weakly held BrowseViewListener, and
 * sets refreshPending, which decides whether the next addItem for the same node may skip a query.
 */
package com.selteza.android.mediaplayer.ui.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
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

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.BrowsingPlaylist;
import com.selteza.android.browsing.Playlist;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.controls.LazyLoadImageView;
import com.selteza.android.drawable.ThemeException;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.helpers.DateRangeChecker;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.helpers.StringUtils;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.BrowseViewListener;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.device.SourceListener;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.request.TaskConfig;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.TypedSource;
import com.selteza.android.structure.UrlSource;
import com.selteza.android.structure.storage.PlaylistBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Browsing adapter for a view containing a list or grid of media items.
 *
 */
public class RmmsBrowseAdapter implements BrowseView, QueryListener {
    /**
     * Used to inflate cell layouts, read default shared preferences for the date filters, look up
     * theme colors and resources, and get the PlaybackManager.
     */
    protected Context context = null;
    /**
     * Held weakly so this adapter does not keep the listener alive; getCallback returns null once
     * the referent is collected, and every lifecycle call checks for that.
     */
    protected WeakReference<BrowseViewListener> callbackRef = null;
    /**
     * Also weak; ListAdapter.getView dereferences it for every row, so it must be set before rows
     * are bound.
     */
    private WeakReference<View.OnClickListener> clickListenerRef = null;
    private WeakReference<View.OnCreateContextMenuListener> contextMenuListenerRef = null;

    /**
     * Both adapters read the same items and itemCount, so every publish through clear updates the
     * list and the grid together.
     */
    private ListAdapter listAdapter = new ListAdapter();
    private GridAdapter gridAdapter = new GridAdapter();

    /**
     * Number of rows reported to both adapters; it changes only in clear on the main thread, so it
     * always matches the items list published in that same step.
     */
    protected int itemCount = 0;
    /**
     * Compared against 1 and 2 in ListAdapter.getView to choose which subtitle fields appear;
     * changed through removeItem.
     */
    protected int displayMode = 0;
    /**
     * The list the adapters actually display: a fixed-size view over itemArray, or an empty list,
     * set only by clear. It is null between resetItems and the next clear.
     */
    List<MediaObject> items = new ArrayList<MediaObject>();
    /**
     * Snapshot of the visible results, taken from sortedItems and narrowed by filterText when that
     * is set; clear turns it into items.
     */
    MediaObject[] itemArray = null;

    /**
     * Every result received for the current node, ordered and deduplicated by the comparator from
     * ResultComparators; replaced with a new set whenever the node or comparator changes.
     */
    TreeSet<MediaObject> sortedItems;
    /**
     * When non-null, rebuildItems and onReceive pass the results through filterItems instead of
     * copying the whole set.
     */
    CharSequence filterText = null;

    /**
     * Id of the request whose results are being accepted; set only in onStart and cleared by
     * completion, cancellation, rebuildItems or cancelBrowse.
     */
    private UUID pendingRequestId = null;

    /**
     * Only checked for null: audio items are enqueued in selectMediaType only when a controller
     * was supplied.
     */
    private PlaybackController playbackController = null;

    /**
     * The node whose children are listed; its flow path selects the media category, filters and
     * comparator.
     */
    MediaObject currentObject = null;

    /**
     * True after the first non-empty result set has been shown. It gates onItemsShown and onNoItems
     * so each fires once per phase.
     */
    private boolean loading = false;

    /**
     * Filters sent with the last submitted browse; requestBrowse and addItem compare new filters
     * against it to decide whether shown items are still valid.
     */
    private Map<MediaTypes.MetadataKey, String> filters;

    /*
     * get effective final results set -use getItemList() to get a copy
     */
    final Object itemsLock = new Object();

    /**
     * True only after onComplete for the current request; addItem can skip a new query only while
     * it is true. onStart, cancelBrowse, onCancelled and refresh set it back to false.
     */
    private boolean refreshPending = false;

    // trigger rebuild when there is a change in a media servers online/offline state
    private SourceListener deviceListener = new BrowseSourceListener(this);

    /**
     * Create an adapter for the children of the current MediaObject.
     *
     * @param context The context to get resources like LayoutInflater and Resources
     * @param currentObject The currently selected item
     * @param callback Implementation of BrowseViewListener to optionally implement activity methods
     * @param displayMode The display mode
     */
    public RmmsBrowseAdapter(final Context context, MediaObject currentObject, BrowseViewListener callback, int displayMode,
            PlaybackController playbackController) {
        // The order matters: the callback and currentObject are set first, then sortedItems is
        // built, because resetItems below clears sortedItems and would fail if it were still null.
        this.context = context;
        setLifecycle(callback);
        this.currentObject = currentObject;

        // The local named items holds metadata filters, not media objects; when the date
        // preferences are invalid an empty map is used so the comparator can still be built.
        Map<MediaTypes.MetadataKey, String> items;
        try {
            items = buildFilters(currentObject);
        } catch (IllegalStateException e) {
            Logger.logDebug("Unable to get filters when creating RmmsBrowseAdapter.", e);
            items = new HashMap<MediaTypes.MetadataKey, String>();
        }

        // The comparator depends on both the category derived from the flow path and the filters,
        // so two nodes with the same path but different filters can sort differently.
        this.sortedItems = new TreeSet<MediaObject>(ResultComparators.comparatorFor(toMediaType(currentObject.getFlowPath()),
                items));

        this.displayMode = displayMode;

        this.playbackController = playbackController;

        // resetItems(false) leaves items null until clear() runs. getItem and both getView
        // methods treat null items as empty.
        resetItems(false);
        BrowseViewListener lifecycle = getCallback();
        // If no lifecycle is attached, onLoadStarted is never sent and loading keeps the false value
        // set by resetItems.
        if (lifecycle != null) {
            lifecycle.onLoadStarted();
            loading = false;
        }

        // get notifications regarding device state (online/offline)
        DeviceManager.getInstance(false).addListener(deviceListener, false);
    }

    /**
     * Maps a browse root to the media category used for the query state, comparator choice and
     * hasMatchingItems. Example: ROOT_MUSIC_ALL_GENRES_GENRE gives MUSIC_ARTIST, while
     * ROOT_MUSIC_ALL_GENRES_GENRE_ALL gives MUSIC_SONG.
     */
    private MediaTypes.MediaCategory toMediaType(MediaConstants.BrowseRoot root) {
        MediaTypes.MediaCategory category = MediaTypes.MediaCategory.UNKNOWN;
        // A null root gives UNKNOWN without logging; only a root missing from the switch is
        // logged.
        if (root == null) {
            category = MediaTypes.MediaCategory.UNKNOWN;
        } else {
            switch (root) {
                case ROOT_PICTURE_BY_DATE:
                case ROOT_PICTURE_ALL:
                case ROOT_PICTURE_ALBUMS_ALBUM:
                    category = MediaTypes.MediaCategory.PHOTO_PHOTO;
                    break;
                case ROOT_PICTURE_ALBUMS:
                    category = MediaTypes.MediaCategory.PHOTO_ALBUM;
                    break;
                case ROOT_MUSIC_ALL_ALBUMS:
                case ROOT_MUSIC_ALL_ARTISTS_ARTIST:
                case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST:
                    category = MediaTypes.MediaCategory.MUSIC_ALBUM;
                    break;
                case ROOT_MUSIC_ALL_ARTISTS:
                case ROOT_MUSIC_ALL_GENRES_GENRE:
                    category = MediaTypes.MediaCategory.MUSIC_ARTIST;
                    break;
                case ROOT_MUSIC_ALL_GENRES:
                    category = MediaTypes.MediaCategory.MUSIC_GENRE;
                    break;
                case ROOT_MUSIC_ALL:
                case ROOT_MUSIC_ALL_ALBUMS_ALBUM:
                case ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM:
                case ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL:
                case ROOT_MUSIC_ALL_GENRES_GENRE_ALL:
                case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL:
                case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM:
                    category = MediaTypes.MediaCategory.MUSIC_SONG;
                    break;
                case ROOT_VIDEO_ALL:
                case ROOT_VIDEO_BY_DATE:
                    category = MediaTypes.MediaCategory.VIDEO_VIDEO;
                    break;
                default:
                    category = MediaTypes.MediaCategory.UNKNOWN;
                    Logger.logDebug("Unknown flow path in browseToMediaObject flowPath=" + currentObject.getFlowPath());
                    break;
            }

        }
        return category;
    }

    /**
     * Empties the results and returns to the not-yet-shown phase; with updateListAdapters false
     * the adapters keep their old count until the next clear publishes.
     */
    private void resetItems(boolean updateListAdapters) {
        synchronized (itemsLock) {
            // Cleared under itemsLock because onReceive adds to the same set under that lock,
            // possibly from another thread.
            sortedItems.clear();
        }
        itemArray = null;
        items = null;
        loading = false;
        // clear republishes with itemArray now null, so both adapters see an empty list and
        // itemCount 0.
        if (updateListAdapters) {
            clear();
        }
    }

    /**
     * Decides whether a media device matters to the current node: music categories use canBrowse,
     * video uses isOnline, photo uses isEnabled, and any other category, including UNKNOWN, always
     * matches.
     */
    boolean hasMatchingItems(MediaDevice source) {
        boolean matches = true;

        switch (toMediaType(currentObject.getFlowPath())) {
            case MUSIC_ALBUM:
            case MUSIC_ARTIST:
            case MUSIC_GENRE:
            case MUSIC_PLAYLIST:
            case MUSIC_SONG:
                matches = source.canBrowse();
                break;
            case VIDEO_ALBUM:
            case VIDEO_VIDEO:
                matches = source.isOnline();
                break;
            case PHOTO_ALBUM:
            case PHOTO_PHOTO:
                matches = source.isEnabled();
                break;
            default:
                // matches everything
                matches = true;
                break;
        }

        return matches;
    }

    /**
     * Null-safe filter comparison: two nulls are equal, one null is not, otherwise Map.equals
     * compares entries, so key order does not matter.
     */
    private boolean filtersEqual(Map<MediaTypes.MetadataKey, String> f1, Map<MediaTypes.MetadataKey, String> f2) {
        if (f1 == null && f2 == null) {
            return true;
        }
        if (f1 == null || f2 == null) {
            return false;
        }
        return f1.equals(f2);
    }

    /**
     * Sets the favorite, selectable and playable flags on currentObject according to the selected
     * object's type, then hands browsable items on. Each browsable selection is cast to MediaItem.
     */
    private void selectMediaType(MediaObject selected) {
        switch (selected.getMediaType()) {
            case AUDIO:
                currentObject.favorite = true;
                currentObject.selectable = false;
                currentObject.playable = false;
                // Audio is queued only when a PlaybackController was given to the constructor;
                // pictures are queued regardless.
                if (selected.isBrowsable() && playbackController != null) {
                    BrowsingManager.enqueue(currentObject.getParcelUuid(), (MediaItem)selected);
                }
                break;
            case PICTURE:
                currentObject.favorite = false;
                currentObject.selectable = true;
                currentObject.playable = false;
                if (selected.isBrowsable()) {
                    BrowsingManager.enqueue(currentObject.getParcelUuid(), (MediaItem)selected);
                }
                break;
            case VIDEO:
                currentObject.favorite = false;
                currentObject.selectable = false;
                currentObject.playable = true;
                if (selected.isBrowsable()) {
                    // Video goes straight to the player with the current node's parcel uuid
                    // instead of through the browsing queue.
                    PlaybackManager.getInstance(context).getPlayer().load((MediaItem)selected, currentObject.getParcelUuid());
                }
                break;
            default:
                Logger.logDebug("Unknown media type?? mediaType=" + selected.getMediaType());
                break;
        }
    }

    /**
     * Iterates over an array copy, so changes to the passed collection during the selectMediaType
     * calls do not disturb the loop; a null collection does nothing.
     */
    private void selectMediaTypes(Collection<MediaObject> items) {
        if (items != null) {
            MediaObject[] objects = items.toArray(new MediaObject[items.size()]);
            for (MediaObject mediaObject : objects) {
                selectMediaType(mediaObject);
            }
        }
    }

    /**
     * Every non-null playlist returned is cast to BrowsingPlaylist, so a playlist of another type
     * here throws ClassCastException.
     */
    private void stopActiveItem(MediaObject currentObject) {

        for (Playlist p : BrowsingManager.getInstance().getPlaylistsContaining(currentObject.getParcelUuid().getUuid())) {
            if (p != null) {
                BrowsingPlaylist bPlaylist = (BrowsingPlaylist)p;
                bPlaylist.getPlaybackPlaylist().getCurrentItem();
            }
        }
    }

    /**
     * cancelBrowse runs before the filters are built, so even when building the filters fails and
     * the method returns early, no older request is left running.
     */
    void requestBrowse(MediaObject currentObject) {
        final QueryManager qm = QueryManager.getInstance(MainActivity.getAppContext());
        // cancel any active browse
        cancelBrowse();
        // The query runs at UI priority with the category as its state and the filters as options,
        // so the result set depends on both the flow path and the preferences.
        TaskConfig config = new TaskConfig();
        config.setPriority(CommandScheduler.UI);
        config.setState(toMediaType(currentObject.getFlowPath()));

        Map<MediaTypes.MetadataKey, String> filterOptions = null;
        try {
            filterOptions = buildFilters(currentObject);
            config.addOptions(filterOptions);
            // Items shown under different filters are dropped at once with resetItems(true), so
            // stale rows are not visible while the new query runs.
            if (!filtersEqual(filters, filterOptions)) {
                //We need to remove all items shown since they don't match up with the new filters
                resetItems(true);
            }

            // Stored only after the filters build without error; on failure the previous filters
            // stay in place.
            filters = filterOptions;
        } catch (IllegalStateException e) {
            Logger.logDebug("Unable to get filters for browse command.", e);
            // Returning here submits nothing, so no onStart, onReceive or onComplete follows and
            // the lifecycle gets no onLoadFinished for this call.
            return;
        }
        // issue a browse request with this cell as the target
        UUID requestId = UUID.randomUUID();
        // A fresh random id per submission; results are accepted only after onStart records the
        // id, because onReceive compares against pendingRequestId.
        qm.submit(config, this, requestId);
    }

    /*
     * Build a filter map based on the flow path and filter state. Throw IllegalStateException if
     * the filters and state do not permit a browse request.
     */
    private Map<MediaTypes.MetadataKey, String> buildFilters(final MediaObject mediaObject)
            throws IllegalStateException {
        // Example: for ROOT_VIDEO_BY_DATE with a valid date range the result holds VIDEO_FROM_DATE
        // and VIDEO_TO_DATE, read from the video_from_date and video_to_date preferences; with an
        // invalid range the method throws instead of returning a partial map.
        SharedPreferences prefs = null;
        Map<MediaTypes.MetadataKey, String> result = new HashMap<MediaTypes.MetadataKey, String>();

        // A null object yields an empty map, never null, so callers can always compare or add the
        // result.
        if (mediaObject != null) {
            // With no flow path the date switch is skipped, but UrlSource metadata below is still
            // copied.
            if (mediaObject.getFlowPath() != null) {
            switch (mediaObject.getFlowPath()) {
                case ROOT_PICTURE_BY_DATE:
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // Only the two by-date roots read preferences, and only they can throw
                    // IllegalStateException.
                    if (DateRangeChecker
                            .isWithinDateRange(context, mediaObject.getMediaType())) {
                        String filterPictureFromDate = prefs.getString(
                                "picture_from_date", "");
                        String filterPictureToDate =
                                prefs.getString("picture_to_date", "");

                        result.put(MediaTypes.MetadataKey.PHOTO_FROM_DATE, filterPictureFromDate);
                        result.put(MediaTypes.MetadataKey.PHOTO_TO_DATE, filterPictureToDate);
                    } else {
                        /*
                         * Filter dates are invalid, browsing for photos should not happen
                         * right now.
                         */
                        throw new IllegalStateException("Filter dates are not valid.");
                    }
                    break;
                case ROOT_VIDEO_BY_DATE:
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);

                    if (DateRangeChecker
                            .isWithinDateRange(context, mediaObject.getMediaType())) {
                        String filterVideoFromDate = prefs.getString(
                                "video_from_date", "");
                        String filterVideoToDate = prefs.getString(
                                "video_to_date", "");

                        result.put(MediaTypes.MetadataKey.VIDEO_FROM_DATE, filterVideoFromDate);
                        result.put(MediaTypes.MetadataKey.VIDEO_TO_DATE, filterVideoToDate);
                    } else {
                        /*
                         * Filter dates are invalid, browsing for videos should not happen
                         * right now.
                         */
                        throw new IllegalStateException("Filter dates are not valid.");
                    }
                    break;
                // Every other root contributes no date entries, only a debug log.
                default:
                    Logger.logDebug("Unknown flow path in browseToMediaObject flowPath="
                            + mediaObject.getFlowPath());
                    break;
            }
            }

            // Metadata of the given object, when it is a UrlSource, is copied after the date
            // entries. A key present in both ends up with the metadata value.
            if (mediaObject instanceof UrlSource) {
                // The metadata map is read twice per key, once for the key set and once for each
                // value.
                Set<MediaTypes.MetadataKey> keys = ((UrlSource)mediaObject).metadata.keySet();
                for (MediaTypes.MetadataKey k : keys) {
                    result.put(k, ((UrlSource)mediaObject).metadata.get(k));
                }
            }
        }
        // Callers keep this map, so each call builds a new one.
        return result;
    }

    /**
     * onItemsShown fires once per loading phase. Later calls do nothing until resetItems sets
     * loading back to false.
     */
    private void beginLoading() {
        if (!loading) {
            loading = true;
            BrowseViewListener lifecycle = getCallback();
            if (lifecycle != null) {
                lifecycle.onItemsShown();
            }
        }
    }

    /**
     * onNoItems fires only while loading is false, that is, while no items have yet been shown
     * since the last reset.
     */
    private void endLoading() {
        if (!loading) {
            BrowseViewListener lifecycle = getCallback();
            if (lifecycle != null) {
                lifecycle.onNoItems();
            }
        }
    }

    /**
     * Compares threads, not loopers, so it is true only on the main UI thread itself.
     */
    private boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Get a hard ref to the current lifecycle.
     *
     * @return BrowseViewListener or null
     */
    private BrowseViewListener getCallback() {
        // Resolves the weak reference each time; the result may be null either because no callback
        // was set or because it was collected.
        BrowseViewListener activity = null;
        if (callbackRef != null) {
            activity = callbackRef.get();
        }
        return activity;
    }

    /**
     * Build the itemArray from the full results set and reset the list view.
     */
    final void rebuildItems() {
        // itemArray is built under itemsLock so onReceive cannot add to sortedItems while it is
        // being copied.
        synchronized (itemsLock) {
            if (filterText != null) {
                itemArray = filterItems(filterText, sortedItems);
            } else {
                itemArray = sortedItems.toArray(new MediaObject[sortedItems.size()]);
            }
        }

        final BrowseViewListener lc = getCallback();

        // A non-empty array marks the items as shown; an empty one reports onNoItems, but only
        // while nothing has yet been shown since the last reset.
        if (itemArray != null && itemArray.length > 0) {
            beginLoading();
        } else {
            endLoading();
        }
        // clear may post to the main thread, so onLoadFinished below can reach the listener before
        // the adapters show the new items.
        clear();
        if (lc != null) {
            lc.onLoadFinished();
        }
        // Clearing the id makes any later onReceive, onComplete or onCancelled for the old request
        // be ignored.
        pendingRequestId = null;
    }

    /**
     * Cancel any active browse request.
     *
     * @return true if a browse request was cancelled.
     */
    final boolean cancelBrowse() {
        // Returns the QueryManager result, which is true only if a request was actually cancelled;
        // with no pending id it returns false without calling QueryManager.
        boolean cancelled = false;
        if (pendingRequestId != null) {
            final QueryManager qm = QueryManager.getInstance(MainActivity.getAppContext());
            cancelled = qm.cancel(pendingRequestId);
            pendingRequestId = null;
            // A cancelled request never completes, so the cached results are not treated as
            // confirmed and the next addItem for the same node issues a new query.
            refreshPending = false;
        }
        return cancelled;
    }

    /**
     * Get the named item or null.
     *
     * @param position The zero-indexed position
     */
    @Override
    public MediaObject getItem(int position) {
        MediaObject item = null;
        // The field is read once into a local, because clear or resetItems can replace it or set
        // it to null between the check and the get.
        List<MediaObject> items = this.items;
        if (items != null && position < items.size()) {
            item = items.get(position);
        }

        return item;
    }

    /**
     * Clear all items and reset the adapter.
     */
    @Override
    public void clear() {
        // Adapter notifications must run on the main thread, so a call from another thread posts a
        // RefreshRunnable to the main looper.
        if (!isOnMainThread()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new RefreshRunnable(this));
        } else {
            if (itemArray != null) {
                // Arrays.asList gives a fixed-size list backed by itemArray, so the displayed list
                // and the snapshot share storage.
                items = Arrays.asList(itemArray);
            } else {
                items = new ArrayList<MediaObject>();
            }
            // Set in the same step as items, so getCount and getItem on either adapter agree.
            itemCount = items.size();

            // notify the adapters that data has changed.
            listAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Release any dependencies on the activity.
     */
    @Override
    public void attach(Context c) {
        // Unregisters the device listener added in the constructor; the context argument is not
        // used.
        DeviceManager.getInstance(false).removeListener(deviceListener);
    }

    /**
     * Set the click listener for rows or cells.
     *
     * @param clickListener implementation of View.OnClickListener.
     */
    @Override
    public void setClickListener(final View.OnClickListener clickListener) {
        // Held weakly, so the caller must keep its own strong reference or rows lose their click
        // handling.
        clickListenerRef = new WeakReference<View.OnClickListener>(clickListener);
    }

    /**
     * Set the context menu listener for rows.
     *
     * @param contextMenuListener CreateContextMenuListener implementation
     */

    @Override
    public void setContextMenuListener(View.OnCreateContextMenuListener contextMenuListener) {
        contextMenuListenerRef = new WeakReference<View.OnCreateContextMenuListener>(contextMenuListener);
    }

    /**
     * Set the activity lifecycle reference.
     *
     * @param callback BrowseViewListener reference
     */
    @Override
    public void setLifecycle(BrowseViewListener callback) {
        // Passing null detaches the lifecycle, and every later callback is then skipped.
        if (callback == null) {
            callbackRef = null;
        } else {
            callbackRef = new WeakReference<BrowseViewListener>(callback);
        }
    }

    /**
     * Set the current root item and browse for its children when needed.
     *
     * @param nextObject The next MediaObject
     */
    @Override
    public void addItem(final MediaObject nextObject) {

        // The two nodes match when they are the same object, or when currentObject is non-null and
        // equals the next one; a null currentObject matches only a null next object.
        boolean rootMatches = currentObject == nextObject || currentObject != null
                && currentObject.equals(nextObject);

        //Compare the new set of filters to our old set of filters.
        Map<MediaTypes.MetadataKey, String> items;

        try {
            // A failed filter build is treated as an empty filter set, so a change to invalid
            // dates counts as a filter change whenever the old filters were not empty.
            items = buildFilters(nextObject);
        } catch (IllegalStateException e) {
            Logger.logDebug("Unable to get filters for resetCurrentObject.", e);

            /*
             * Filters are bad, so just clear them.
             */
            items = new HashMap<MediaTypes.MetadataKey, String>();
        }

        Comparator<MediaObject> newComparator = null;
        // Without a flow path the new comparator stays null, and the comparator comparison below
        // then counts as a change.
        if (nextObject != null && nextObject.getFlowPath() != null) {
            newComparator = ResultComparators.comparatorFor(
                    toMediaType(nextObject.getFlowPath()), items);
        }
        // Compared with equals, so two comparators count as the same only if ResultComparators
        // returns equal instances for the same category and filters.
        Comparator<? super MediaObject> oldComparator = this.sortedItems.comparator();
        boolean sameComparator = oldComparator.equals(newComparator);
        boolean sameFilters = filtersEqual(this.filters, items);

        //reset the root item.
        currentObject = nextObject;

        // Example: the same node, the same comparator and the same filters after a completed query
        // means the cached results are kept and no query runs. If refreshPending is false, for
        // example after refresh or a cancel, the same node is queried again.
        if (rootMatches && sameComparator && refreshPending & sameFilters) {
            // We're good, don't issue a new query
        } else {
            if (!rootMatches && currentObject != null) {
                /*
                 * The next object is different. Clear the list and shuffle some objects around.
                 */
            }

            // A different non-null node starts from an empty set with its own comparator, so rows
            // from the previous node are never shown under the new one.
            if (!rootMatches && nextObject != null) {
                // reset both lists when current object changes
                    sortedItems = new TreeSet<MediaObject>(newComparator);
                    resetItems(true);

            } else if (!sameComparator) {

                // The old set survives because sortedItems is replaced before resetItems clears
                // it, so resetItems only empties the new set.
                TreeSet<MediaObject> oldItems = sortedItems;

                sortedItems = new TreeSet<MediaObject>(newComparator);
                resetItems(true); // reset for new comparator

                // When only the sort order changed, the old results are re-sorted into the new
                // set. If they were also confirmed by a completed query, the method returns here
                // without a new query.
                if (sameFilters && oldItems != null && oldItems.size() > 0) {
                    addItems(oldItems);
                    if (refreshPending) {
                        return; // no additional refresh is needed -cache served
                    }
                }
            }
            //Fire off the request to browse for the new media item.
            requestBrowse(nextObject);
        }
    }

    @Override
    public void addItems(Collection<MediaObject> newItems) {
        // Replaces the results rather than appending: resetItems empties sortedItems first, and
        // elements the comparator treats as equal keep only one copy.
        resetItems(false);
        synchronized (itemsLock) {
            sortedItems.addAll(newItems);
        }
        rebuildItems();
    }

    public void setFilters(Map<MediaTypes.MetadataKey, String> filters) {
        this.filters = filters;
    }

    /**
     * Prepare to accept items being added to the adapter.
     *
     * @param requestId the id of the started request
     */
    @Override
    public void onStart(UUID requestId) {
        // Recording the id here is what lets onReceive, onComplete and onCancelled accept
        // callbacks for this request.
        pendingRequestId = requestId;
        BrowseViewListener lc = getCallback();
        if (lc != null) {
            lc.onLoadStarted();
        }
        // Results stay unconfirmed until onComplete for this id sets refreshPending.
        refreshPending = false;
    }

    /**
     * Pass the QueryManager result to the UI.
     * @param list The List of MediaObjects to add.
     */
    @Override
    public void onReceive(UUID requestId, List<MediaObject> list, int totalResponses, int responseNum) {
        // Results count only for the request that onStart recorded. Callbacks from a cancelled,
        // completed or replaced request find pendingRequestId changed and are dropped.
        if (requestId == pendingRequestId) {
            // Counts only objects that were actually new to the set, so a batch of duplicates
            // causes no redraw.
            int count = 0;
            if (list != null) {
                synchronized (itemsLock) {
                    for (MediaObject received : list) {
                        // pendingRequestId is checked again for each object because cancelBrowse,
                        // onComplete, onCancelled or rebuildItems can clear it mid-batch. The
                        // early return leaves the UI to those handlers.
                        if (requestId == pendingRequestId) {
                            // TreeSet.add returns false for an object the comparator treats as
                            // equal to one already present. Example: a batch of 3 with 1 already
                            // shown gives count 2.
                            if (sortedItems.add(received)) {
                                count++;
                            }
                        } else {
                            // lets just release -completion/cancel handles UI
                            return;
                        }
                    }
                }
            }
            // The snapshot is rebuilt from the whole set, not just the new batch, so new rows land
            // in their sorted places and filterText is applied again.
            if (count > 0) {
                synchronized (itemsLock) {
                    if (filterText != null) {
                        itemArray = filterItems(filterText, sortedItems);
                    } else {
                        itemArray = sortedItems.toArray(new MediaObject[sortedItems.size()]);
                    }
                }
                clear(); // sets items as well
                final BrowseViewListener lc = getCallback();
                if (lc != null) {
                    lc.onItemsChanged();
                }
                beginLoading();
            }
        }
    }

    /**
     * An empty or null filter returns every object in set order; otherwise the filter and each
     * title are passed through stripDiacritics and compared with startsWith and indexOf, which are
     * case-sensitive.
     */
    MediaObject[] filterItems(CharSequence filter, Set<MediaObject> set) {
        if (filter == null || filter.length() == 0) {
            return set.toArray(new MediaObject[set.size()]);
        } else {
            ArrayList<MediaObject> list = new ArrayList<MediaObject>();
            String preppedFilter = StringUtils.stripDiacritics(filter.toString());

            for (MediaObject candidate : set) {
                String prepped = StringUtils.stripDiacritics(candidate.getTitle());
                // A title matches when it starts with the filter or contains it right after a
                // space. Example: the filter Road matches Abbey Road through the space rule, but
                // not Broadway.
                if (prepped.startsWith(preppedFilter) || prepped.indexOf(" " + preppedFilter) != -1) {
                    list.add(candidate);
                }
            }
            return list.toArray(new MediaObject[list.size()]);
        }
    }

    /**
     * Get the count of visible items.
     *
     * @return the item count
     */
    @Override
    public int getCount() {
        // Reports the count published by the last main-thread clear, not the current size of
        // sortedItems.
        return itemCount;
    }

    /**
     * Set the currently selected display mode.
     *
     * @param displayMode The display mode.
     */
    @Override
    public void removeItem(int displayMode) {
        // Sets the display mode read by ListAdapter; it redraws only when the mode actually
        // changes.
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;

            clear();
        }
    }

    /**
     * Handle error events caused by a QueryManager BrowseRequest.
     * @param requestId ID of the request that failed
     */
    @Override
    public void onError(UUID requestId) {
        // Changes no state, so pendingRequestId stays set for the failed request until onComplete,
        // onCancelled, rebuildItems or cancelBrowse clears it.
        if (requestId != pendingRequestId) {
        }
    }

    /**
     * Get the grid adapter.
     *
     * @return The grid adapter
     */
    @Override
    public BaseAdapter getAdapter() {
        // Returns gridAdapter, whose cells are inflated from grid_cell.
        return gridAdapter;
    }

    /**
     * Handle completion event from the QueryManager.
     *
     * @param requestId the request id of the BrowseRequest.
     */
    @Override
    public void onComplete(UUID requestId) {
        // Uses reference identity, so only the same UUID object that onStart recorded ends the
        // request.
        if (requestId == pendingRequestId) {
            BrowseViewListener lc = getCallback();
            if (itemArray != null && itemArray.length > 0) {
                beginLoading();
            } else {
                endLoading();
            }
            if (lc != null) {
                lc.onLoadFinished();
            }
            pendingRequestId = null;
            // Marks the results as confirmed, which allows addItem to skip querying the same node
            // again.
            refreshPending = true;
        }
    }

    /**
     * Get the list adapter.
     *
     * @return The list adapter
     */
    @Override
    public BaseAdapter getGridAdapter() {
        // Returns listAdapter, whose rows are inflated from list_cell.
        return listAdapter;
    }

    /**
     * Reset display as if initialized when the request is cancelled.
     *
     * @param requestId the request id of the BrowseRequest.
     */
    @Override
    public void onCancelled(UUID requestId) {
        // Already received items stay visible: a non-empty itemArray still counts as shown.
        if (requestId == pendingRequestId) {
            if (itemArray != null && itemArray.length > 0) {
                beginLoading();
            } else {
                endLoading();
            }
            BrowseViewListener lc = getCallback();
            if (lc != null) {
                lc.onLoadFinished();
            }
            pendingRequestId = null;
            // The results are not confirmed, so the next addItem for this node issues a new query.
            refreshPending = false;
        }
    }

    @Override
    public Collection getItems() {
        // Returns a copy of every result in sorted order, ignoring filterText.
        return getItemList();
    }

    @Override
    public boolean hasItems() {
        // Returns the result of cancelBrowse, so a call with a request pending also cancels it.
        return cancelBrowse();
    }

    @Override
    public void refresh() {
        // Only clears the flag; no query runs until the next addItem, which then cannot take the
        // cached path.
        refreshPending = false;
    }

    /**
     * Binds results to grid cells, each with a thumbnail, caption, membership checkbox and
     * overlay.
     */
    public class GridAdapter extends BaseAdapter implements Filterable {
        /**
         * Gives filter code a direct handle to the outer adapter.
         */
        final RmmsBrowseAdapter adapter = RmmsBrowseAdapter.this;
        private Filter filter = new SearchResultsFilter(this);

        /**
         * Caches the cell's views and its theme colors once per inflated cell, so recycled cells
         * skip findViewById and theme lookups.
         */
        public class GridViewHolder {
            LazyLoadImageView image;
            TextView caption;
            CheckBox checkBox;
            ImageView overlay;
            Drawable imageBackground = null;
            int textColor = 0;
            int overlayColor = 0;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            // Reads the shared items list directly, so it expects items to be non-null and
            // position to be below itemCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Cells are recycled, so every visual state that one branch changes (overlay, checkbox,
         * background) is reset or set again for each bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            final View v;

            BackgroundStrategy backgroundStrategy = BackgroundStrategies.getStrategy();

            // Inflation and the theme lookups run only for new cells; a recycled cell reuses its
            // holder from the tag.
            if (convertView == null) { // if it's not recycled, initialize some attributes
                LayoutInflater inflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.grid_cell, parent, false);

                viewHolder = new GridViewHolder();
                viewHolder.image = (LazyLoadImageView)v.findViewById(R.id.grid_cell_image);
                // The original background is saved so a bind can restore it after a selected item
                // has replaced it with the selected square.
                viewHolder.imageBackground = viewHolder.image.getBackground();
                viewHolder.image.setAsyncLoad(true);
                viewHolder.image.setCanShowVideoOverlay(true);
                viewHolder.image.setTemplateThumbnailSizedView();
                viewHolder.image.setAnimateOnLoad(true);

                viewHolder.caption = (TextView)v.findViewById(R.id.grid_cell_caption);

                viewHolder.checkBox = (CheckBox)v.findViewById(R.id.in_playlist);

                viewHolder.overlay = (ImageView)v.findViewById(R.id.grid_cell_overlay);

                LinearLayout gridCellLayout = (LinearLayout)v.findViewById(R.id.grid_cell_layout);
                if (gridCellLayout != null) {
                    backgroundStrategy.setBackground(gridCellLayout, R.color.grid_background);
                }

                // Set textColor
                try {
                    // If the theme lookup throws, textColor stays 0 and the caption keeps the
                    // color from the layout until the bind sets it below.
                    viewHolder.textColor = ThemeHandler.getInstance(context).getColor(
                            R.color.text_color_primary);
                    viewHolder.caption.setTextColor(viewHolder.textColor);
                } catch (ThemeException e) {
                    Logger.logError("Context null -keeping default ", e);
                }

                // set overlay color
                try {
                    // The overlay color falls back to the plain resource color when the theme
                    // cannot supply it, so overlayColor is always set.
                    int overlayColor = ThemeHandler.getInstance(context).getColor(
                            R.color.grid_overlay);
                    viewHolder.caption.setBackgroundColor(overlayColor);
                    viewHolder.overlayColor = overlayColor;
                } catch (ThemeException e) {
                    viewHolder.overlayColor = context.getResources().getColor(R.color.grid_overlay);
                }
                // The holder travels with the view, which is how the recycled path finds it again.
                v.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder)convertView.getTag();
                v = convertView;
            }

            // show the thumbnail image
            if (items != null && position < items.size()) {
                // A null entry leaves the recycled cell's previous image and caption in place.
                MediaObject mediaObject = items.get(position);
                if (mediaObject != null) {
                    // Hiding the overlay and restoring the background first undoes whatever the
                    // previous item bound to this recycled cell had set.
                    viewHolder.overlay.setVisibility(View.GONE);
                    viewHolder.image.setBackgroundDrawable(viewHolder.imageBackground);
                    // The app-wide playlist action chooses the cell mode; the edit branches match
                    // only browsable items whose media type fits that action.
                    MediaConstants.PlaylistAction action = AviaTheApp.getInstance().getPlaylistAction();
                    PlaylistBase item = AviaTheApp.getInstance().getEditedPlaylist();

                    // In these edit modes getEditedPlaylist must not return null, and each
                    // matching object is cast to MediaItem.
                    if (((action == MediaConstants.PlaylistAction.PLAYLIST_CREATE) || (action == MediaConstants.PlaylistAction.PLAYLIST_EDIT))
                            && mediaObject.isBrowsable()
                            && (mediaObject.getMediaType() == MediaConstants.MediaType.AUDIO)) {

                        // A checked item shows the selected square background with no overlay; an
                        // unchecked one is dimmed with the overlay color.
                        if (item.containsItem((MediaItem)mediaObject)) {
                            viewHolder.checkBox.setChecked(true);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                            backgroundStrategy.setBackground(viewHolder.image, R.drawable.button_background_square_selected);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                            viewHolder.overlay.setImageDrawable(null);
                            viewHolder.overlay.setBackgroundColor(viewHolder.overlayColor);
                            viewHolder.overlay.setVisibility(View.VISIBLE);
                        }

                    } else if (((action == MediaConstants.PlaylistAction.PHOTO_ALBUM_CREATE) || (action == MediaConstants.PlaylistAction.PHOTO_ALBUM_EDIT))
                            && mediaObject.isBrowsable()
                            && (mediaObject.getMediaType() == MediaConstants.MediaType.PICTURE)) {

                        if (item.containsItem((MediaItem)mediaObject)) {
                            viewHolder.checkBox.setChecked(true);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                            backgroundStrategy.setBackground(viewHolder.image, R.drawable.button_background_square_selected);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                            viewHolder.overlay.setImageDrawable(null);
                            viewHolder.overlay.setBackgroundColor(viewHolder.overlayColor);
                            viewHolder.overlay.setVisibility(View.VISIBLE);
                        }
                    } else if (((action == MediaConstants.PlaylistAction.VIDEO_PLAYLIST_CREATE) || (action == MediaConstants.PlaylistAction.VIDEO_PLAYLIST_EDIT))
                            && mediaObject.isBrowsable()
                            && (mediaObject.getMediaType() == MediaConstants.MediaType.VIDEO)) {

                        if (item.containsItem((MediaItem)mediaObject)) {
                            viewHolder.checkBox.setChecked(true);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                            backgroundStrategy.setBackground(viewHolder.image, R.drawable.button_background_square_selected);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                            viewHolder.overlay.setImageDrawable(null);
                            viewHolder.overlay.setBackgroundColor(viewHolder.overlayColor);
                            viewHolder.overlay.setVisibility(View.VISIBLE);
                        }
                    } else if ((action == MediaConstants.PlaylistAction.PLAYLIST_DELETE)
                            || (action == MediaConstants.PlaylistAction.PHOTO_ALBUM_DELETE)
                            || (action == MediaConstants.PlaylistAction.VIDEO_PLAYLIST_DELETE)) {

                        // Only objects whose class is exactly TypedSource are offered for
                        // deletion; subclasses and other types get the lock icon.
                        if (mediaObject.getClass() == TypedSource.class) {
                            viewHolder.checkBox.setChecked(false);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                        } else {
                            // The overlay shows the lock drawable on a transparent background
                            // instead of the dimming color.
                            viewHolder.overlay.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock));
                            viewHolder.overlay.setBackgroundColor(Color.TRANSPARENT);
                            viewHolder.overlay.setVisibility(View.VISIBLE);
                            viewHolder.checkBox.setVisibility(View.GONE);
                        }
                    } else {
                        // Outside the playlist modes the checkbox is hidden.
                        viewHolder.checkBox.setVisibility(View.GONE);
                    }

                    // The caption color is applied again on every bind, since textColor was read
                    // once per cell.
                    viewHolder.image.setMediaObject(mediaObject, ImageCacheManager.ScaleType.FIT, true);
                    viewHolder.caption.setText(mediaObject.getTitle());
                    viewHolder.caption.setTextColor(viewHolder.textColor);
                }
            } else {
                // This branch runs when items is null or the position is past the end, which can
                // happen between a reset and the next clear.
                viewHolder.image.setMediaObject(null, ImageCacheManager.ScaleType.FIT, true);
                viewHolder.caption.setText("");
                Logger.logError("mediaObject.getSubItems returned null or position is invalid");
            }

            return v;
        }
    }

    /**
     * Binds results to list rows with a title, subtitle fields, a checkbox, a lock icon and a menu
     * button.
     */
    public class ListAdapter extends BaseAdapter implements Filterable {
        final RmmsBrowseAdapter adapter = RmmsBrowseAdapter.this;
        private Filter filter = new LibraryItemsFilter(this);

        /**
         * Holds each row's views and its three theme colors, looked up once per inflated row.
         */
        public class ListViewHolder {
            RelativeLayout rowLayout;
            LazyLoadImageView image;
            TextView title;
            TextView artistName;
            TextView album;
            TextView duration;
            CheckBox checkBox;
            ImageView overlay;
            ImageView lockedIcon;
            ImageView menuButton;
            int titleColor = 0;
            int nowPlayingColor = 0;
            int overlayColor = 0;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            // Like the grid's getItem, this expects a non-null items list and a position in range.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Rows are recycled, so the lock icon, overlay and menu button are hidden for each bind
         * before the mode branches show what applies.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder viewHolder;
            final View v;

            BackgroundStrategy backgroundStrategy = BackgroundStrategies.getStrategy();

            // local copy of the items
            List<MediaObject> mediaObjects = items;

            if (convertView == null) { // if it's not recycled, initialize some attributes
                LayoutInflater inflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_cell, parent, false);
                viewHolder = new ListViewHolder();

                viewHolder.rowLayout = (RelativeLayout)v.findViewById(R.id.list_cell_layout);

                viewHolder.image = (LazyLoadImageView)v.findViewById(R.id.list_cell_image);
                viewHolder.image.setAsyncLoad(true);
                viewHolder.image.setCanShowVideoOverlay(false);
                viewHolder.image.setTemplateThumbnailSizedView();
                viewHolder.image.setAnimateOnLoad(true);

                viewHolder.artistName = (TextView)v.findViewById(R.id.list_cell_artist_name);
                viewHolder.album = (TextView)v.findViewById(R.id.list_cell_album);
                viewHolder.duration = (TextView)v.findViewById(R.id.list_cell_duration);
                viewHolder.title = (TextView)v.findViewById(R.id.list_cell_title);

                viewHolder.checkBox = (CheckBox)v.findViewById(R.id.in_playlist);

                viewHolder.overlay = (ImageView)v.findViewById(R.id.list_cell_overlay);

                viewHolder.lockedIcon = (ImageView)v.findViewById(R.id.list_cell_item_locked);
                viewHolder.menuButton = (ImageView)v.findViewById(R.id.list_cell_menu_button);

                // Backgrounds come from the current BackgroundStrategy, so the row and menu button
                // follow the active background style.
                backgroundStrategy.setBackground(viewHolder.rowLayout, R.drawable.browser_list_selector);
                backgroundStrategy.setBackground(viewHolder.menuButton, R.drawable.button_background_square);
                // A missing themed drawable leaves the layout's own menu icon in place.
                Drawable d = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(
                        R.drawable.ic_menu_source_config);
                if (d != null) {
                    viewHolder.menuButton.setImageDrawable(d);
                }

                // set text title color
                try {
                    // A failed lookup leaves the color at 0, which the bind still applies to the
                    // title.
                    viewHolder.titleColor = ThemeHandler.getInstance(context).getColor(
                            R.color.text_color_primary);
                } catch (ThemeException e) {
                    Logger.logError("Context null -keeping default ", e);
                }

                // lookup text now playing color
                try {
                    viewHolder.nowPlayingColor = ThemeHandler.getInstance(context).getColor(
                            R.color.text_nowplaying_small);
                } catch (ThemeException e) {
                    Logger.logError("Context null -keeping default ", e);
                }

                // lookup overlay color
                try {
                    // Only the overlay color has a resource fallback; the title and subtitle
                    // colors do not.
                    viewHolder.overlayColor = ThemeHandler.getInstance(context)
                            .getColor(R.color.grid_overlay);
                } catch (ThemeException e) {
                    viewHolder.overlayColor = context.getResources().getColor(
                            R.color.grid_overlay);
                }
                v.setTag(viewHolder);

            } else {
                viewHolder = (ListViewHolder)convertView.getTag();
                v = convertView;
            }

            // show the thumbnail image, artist name, album and song duration
            if (mediaObjects != null && position < mediaObjects.size()) {
                // ListAdapter calls get() on both weak listener references, so setClickListener
                // and setContextMenuListener must run before the list is drawn. A collected
                // listener leaves the row without one.
                viewHolder.rowLayout.setOnClickListener(clickListenerRef.get());
                // The row and the menu button both carry the row position as their tag, since one
                // listener instance serves every row.
                viewHolder.rowLayout.setTag(Integer.valueOf(position));

                viewHolder.menuButton.setOnClickListener(clickListenerRef.get());
                viewHolder.menuButton.setTag(Integer.valueOf(position));

                // The context menu listener is also read from a weak reference on each bind.
                viewHolder.rowLayout
                        .setOnCreateContextMenuListener(contextMenuListenerRef.get());

                MediaObject mediaObject = mediaObjects.get(position);
                MediaConstants.PlaylistAction action = AviaTheApp.getInstance().getPlaylistAction();
                // Looked up for every row, even those that end in the delete or plain branches.
                PlaylistBase item = AviaTheApp.getInstance().getEditedPlaylist();

                if (mediaObject != null) {
                    // All three start hidden, so nothing carries over from the item this row
                    // showed before.
                    viewHolder.lockedIcon.setVisibility(View.GONE);
                    viewHolder.overlay.setVisibility(View.GONE);
                    viewHolder.menuButton.setVisibility(View.GONE); // hidden by default

                    if (((action == MediaConstants.PlaylistAction.PLAYLIST_CREATE) || (action == MediaConstants.PlaylistAction.PLAYLIST_EDIT))
                            && mediaObject.isBrowsable()
                            && (mediaObject.getMediaType() == MediaConstants.MediaType.AUDIO)) {
                        // In the playlist and album edit modes, getEditedPlaylist must return a
                        // non-null playlist, or this call fails.
                        if (item.containsItem((MediaItem)mediaObject)) {
                            // A checked item sets the overlay transparent but leaves it hidden;
                            // only unchecked items show the dimming overlay.
                            viewHolder.checkBox.setChecked(true);
                            viewHolder.overlay.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                            viewHolder.overlay.setImageDrawable(null);
                            viewHolder.overlay.setBackgroundColor(viewHolder.overlayColor);
                            viewHolder.overlay.setVisibility(View.VISIBLE);
                        }
                        viewHolder.checkBox.setVisibility(View.VISIBLE);
                    } else if (((action == MediaConstants.PlaylistAction.PHOTO_ALBUM_CREATE) || (action == MediaConstants.PlaylistAction.PHOTO_ALBUM_EDIT))
                            && mediaObject.isBrowsable()
                            && (mediaObject.getMediaType() == MediaConstants.MediaType.PICTURE)) {
                        if (item.containsItem((MediaItem)mediaObject)) {
                            viewHolder.checkBox.setChecked(true);
                            viewHolder.overlay.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                            viewHolder.overlay.setImageDrawable(null);
                            viewHolder.overlay.setBackgroundColor(viewHolder.overlayColor);
                            viewHolder.overlay.setVisibility(View.VISIBLE);
                        }
                        viewHolder.checkBox.setVisibility(View.VISIBLE);
                    } else if (((action == MediaConstants.PlaylistAction.VIDEO_PLAYLIST_CREATE) || (action == MediaConstants.PlaylistAction.VIDEO_PLAYLIST_EDIT))
                            && mediaObject.isBrowsable()
                            && (mediaObject.getMediaType() == MediaConstants.MediaType.VIDEO)) {
                        if (item.containsItem((MediaItem)mediaObject)) {
                            viewHolder.checkBox.setChecked(true);
                            viewHolder.overlay.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                            viewHolder.overlay.setImageDrawable(null);
                            viewHolder.overlay.setBackgroundColor(viewHolder.overlayColor);
                            viewHolder.overlay.setVisibility(View.VISIBLE);
                        }
                        viewHolder.checkBox.setVisibility(View.VISIBLE);
                    } else if ((action == MediaConstants.PlaylistAction.PLAYLIST_DELETE)
                            || (action == MediaConstants.PlaylistAction.PHOTO_ALBUM_DELETE)
                            || (action == MediaConstants.PlaylistAction.VIDEO_PLAYLIST_DELETE)) {
                        // In the delete modes, only objects of exactly the TypedSource class get a
                        // checkbox; all others show the lock icon.
                        if (mediaObject.getClass() == TypedSource.class) {
                            viewHolder.checkBox.setChecked(false);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                            viewHolder.lockedIcon.setVisibility(View.GONE);
                        } else {
                            viewHolder.lockedIcon.setVisibility(View.VISIBLE);
                            viewHolder.checkBox.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.checkBox.setVisibility(View.GONE);
                    }

                    // This is where the thumbnails are being loaded
                    viewHolder.image.setMediaObject(mediaObject, ImageCacheManager.ScaleType.FIT, true);
                    // The title uses the primary color, while artist, album and duration use
                    // nowPlayingColor.
                    viewHolder.title.setText(mediaObject.getTitle());
                    viewHolder.title.setTextColor(viewHolder.titleColor);
                    viewHolder.artistName.setTextColor(viewHolder.nowPlayingColor);
                    viewHolder.album.setTextColor(viewHolder.nowPlayingColor);
                    viewHolder.duration.setTextColor(viewHolder.nowPlayingColor);

                    // The three subtitle values start null, and any left null hide their view or
                    // show empty text below.
                    String artistName = null;
                    String album = null;
                    String duration = null;
                    // set the subtitle properties
                    if (mediaObject.isBrowsable()) {
                        // The menu button depends on the checkbox state set above, so it appears
                        // only when the row is not in a checkbox mode.
                        if (viewHolder.checkBox.getVisibility() == View.VISIBLE) {
                            viewHolder.menuButton.setVisibility(View.GONE);
                        } else {
                            viewHolder.menuButton.setVisibility(View.VISIBLE);
                        }

                        // Browsable objects are treated as MediaItem here, as in the edit
                        // branches.
                        MediaItem mediaItem = (MediaItem)mediaObject;
                        artistName = mediaItem.getArtist();

                        // Mode 2 shows album and duration, mode 1 shows duration only, and any
                        // other mode shows just the artist.
                        if (2 == displayMode) {
                            album = mediaItem.getAlbum();
                            MediaConstants.MediaType mediaType = mediaItem.getMediaType();

                            // handle time duration
                            if (mediaType == MediaConstants.MediaType.AUDIO
                                    || mediaType == MediaConstants.MediaType.VIDEO) {
                                long milliseconds = TimeUtils.parseDurationSeconds(mediaItem
                                        .getDuration());
                                // Only a positive duration is formatted; zero or negative leaves
                                // the duration view hidden.
                                if (milliseconds > 0) {
                                    duration = TimeUtils.formatDuration(milliseconds);
                                }
                            }
                        } else if (1 == displayMode) {
                            // Same duration rule as mode 2, but the album stays null and hidden.
                            MediaConstants.MediaType mediaType = mediaItem.getMediaType();
                            // handle time duration
                            if (mediaType == MediaConstants.MediaType.AUDIO
                                    || mediaType == MediaConstants.MediaType.VIDEO) {
                                long milliseconds = TimeUtils.parseDurationSeconds(mediaItem
                                        .getDuration());
                                if (milliseconds > 0) {
                                    duration = TimeUtils.formatDuration(milliseconds);
                                }
                            }
                        }
                    } else {
                        // Non-browsable rows never show the menu button.
                        viewHolder.menuButton.setVisibility(View.GONE);
                        try {
                            // Only DeviceSource objects supply a subtitle; any other type throws
                            // ClassCastException, which is caught and leaves the artist text
                            // empty.
                            artistName = ((DeviceSource)mediaObject).getSubtitle();
                        } catch (ClassCastException ex) {
                            // invalid class
                        }
                    }
                    // The artist view always stays visible, empty when there is no value, while
                    // album and duration are hidden when absent.
                    viewHolder.artistName.setText(artistName == null ? "" : artistName);

                    viewHolder.album.setText(album == null ? "" : album);
                    // hide album text if null
                    viewHolder.album.setVisibility(album == null ? View.GONE : View.VISIBLE);

                    // Empty text is set as well as GONE, so a recycled row cannot show an old
                    // duration if it is made visible.
                    viewHolder.duration.setText(duration == null ? "" : duration);
                    // hide duration text if null
                    viewHolder.duration.setVisibility(duration == null ? View.GONE : View.VISIBLE);
                } else {
                    // Unlike the out-of-range branch, this still sets listeners and the focus
                    // target for the row.
                    viewHolder.image.setMediaObject(null, ImageCacheManager.ScaleType.FIT, true);
                    viewHolder.artistName.setText("");
                    viewHolder.album.setText("");
                    viewHolder.duration.setText("");
                    viewHolder.title.setText("");
                    Logger.logError("item should not be null");
                }

                // Set menu button focus if it is visible, otherwise use rowLayout
                // This sets a linear focus change between the list items and the now playing button.
                if (viewHolder.menuButton.getVisibility() == View.VISIBLE) {
                    // Right-focus goes from whichever control is visible to the now playing icon,
                    // so directional navigation from any row reaches it.
                    viewHolder.menuButton.setNextFocusRightId(R.id.now_playing_icon);
                } else {
                    viewHolder.rowLayout.setNextFocusRightId(R.id.now_playing_icon);
                }

            } else {
                // Clears the row's text and image but leaves its listeners and tags from the last
                // bind.
                viewHolder.image.setMediaObject(null, ImageCacheManager.ScaleType.FIT, true);
                viewHolder.artistName.setText("");
                viewHolder.album.setText("");
                viewHolder.duration.setText("");
                viewHolder.title.setText("");
                Logger.logError("mediaObject.getSubItems returned null or position is invalid");
            }

            return v;
        }
    }

    /**
     * Runs stopActiveItem, then applies selectMediaType to every displayed item; a null items list
     * skips the selection step.
     */
    public void reload() {
        stopActiveItem(currentObject);
        selectMediaTypes(items);
    }

    /**
     * Callers get an independent list, so changing it does not affect the adapter.
     */
    public List<MediaObject> getItemList() {
        // The size is read outside the lock and only sets the starting capacity; the copy itself
        // is taken under itemsLock.
        List<MediaObject> results = new ArrayList<MediaObject>(sortedItems.size());
        synchronized (itemsLock) {
            results.addAll(sortedItems);
        }
        return results;
    }

    /**
     * Builds the filters lazily from currentObject on first use; if the dates are invalid the
     * field stays null, null is returned, and the next call tries again.
     */
    public Map<MediaTypes.MetadataKey, String> getFilters() {

        if (filters == null) {
            try {
                filters = buildFilters(currentObject);
            } catch (IllegalStateException e) {
                Logger.logDebug("Dates are not valid", e);
            }
        }
        return filters;
    }
}
