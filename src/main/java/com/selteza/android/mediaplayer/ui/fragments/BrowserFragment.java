/*
 * Shows the children of one MediaObject root as a grid or a list inside a ViewFlipper, with a
 * no-media message, a date-range panel for by-date roots and an info panel for album and playlist
 * roots. newInstance stores the root; onCreate swaps in any saved root, subscribes to
 * BrowsingManager, builds the adapter through BrowseHelper and reloads saved items; onCreateView
 * inflates the layout, picks the active list and wires adapters and listeners. The adapter reports
 * load progress through the BrowseViewListener callbacks, which post runnables to the main looper
 * that switch desiredView and the flipper child. A tap either plays the item, applies the app-wide
 * PlaylistAction (add, create, mark for deletion), opens a view intent, or pushes a new
 * BrowserFragment for the child onto the back stack. MainActivity's observer calls to update react
 * to collection edit modes, and the shared AviaTheApp state (playlist action, edited playlist,
 * devices map) ties these paths together.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.splunk.mint.Mint;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.Subscriber;
import com.selteza.android.scroll.ScrollbarHelper;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.constants.MediaConstants.ResultCode;
import com.selteza.android.constants.MediaConstants.SortOrder;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.defaults.PlaybackDefaults;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.helpers.NameDialog;
import com.selteza.android.helpers.ShareUtils;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.MenuActionListener;
import com.selteza.android.mediaplayer.OptionsMenuHandler;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.BrowseViewListener;
import com.selteza.android.mediaplayer.interfaces.Callback;
import com.selteza.android.mediaplayer.interfaces.DialogButtonListeners;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.mediaplayer.ui.activities.AddToPlaylistActivity;
import com.selteza.android.mediaplayer.ui.activities.FirstRunMusicQueueDialog;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.actionbar.ActionBarHelper;
import com.selteza.android.mediaplayer.ui.browse.BrowseHelper;
import com.selteza.android.mediaplayer.ui.browse.BrowseView;
import com.selteza.android.mediaplayer.ui.browse.RmmsBrowseAdapter;
import com.selteza.android.mediaplayer.ui.state.CollectionEditState;
import com.selteza.android.mediaplayer.ui.state.UiState;
import com.selteza.android.mediaplayer.ui.state.UiState.StateKind;
import com.selteza.android.mediaplayer.ui.tabs.BrowseParams;
import com.selteza.android.mediaplayer.ui.tabs.SavedBrowserState;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;
import com.selteza.android.structure.DropboxSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDropbox;
import com.selteza.android.structure.MediaItemYouTubeVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MemorySource;
import com.selteza.android.structure.NewPlaylistItem;
import com.selteza.android.structure.TypedSource;
import com.selteza.android.structure.UrlSource;
import com.selteza.android.structure.storage.AudioPlaylist;
import com.selteza.android.structure.storage.PhotoAlbumCollection;
import com.selteza.android.structure.storage.PlaylistBase;
import com.selteza.android.structure.storage.VideoPlaylist;
import com.selteza.android.sync.MediaDownloader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * Implements four roles: Callback through execute, BrowseViewListener through the load callbacks
 * the adapter drives, BrowseParams through getCategory, getSource and getRoot, and Observer
 * through update, which MainActivity calls while the fragment is between onResume and onPause.
 */
public class BrowserFragment extends SeltezaSherlockFragment implements Callback, BrowseViewListener, BrowseParams, Observer {
    /**
     * Saved state read back from the instance bundle in onCreate or onCreateView; loadItems takes
     * its items and filters, and restoreListPosition disposes it and sets it to null once the
     * scroll state has been applied. It is null for a fragment created without a bundle.
     */
    private SavedBrowserState pendingState;

    /**
     * Both views come from the same inflated layout and are children of viewSwitcher; selectLayout
     * picks one of them as activeListView. All these view fields are null between onDestroyView
     * and the next onCreateView.
     */
    private GridView gridView = null;
    private ListView listView = null;
    /** which of the above two views is currently used. */
    private AbsListView activeListView = null;

    /** message displayed when no media is available */
    private TextView noMediaMessage = null;

    /**
     * The node whose children are browsed. newInstance sets it, and a restored bundle replaces it
     * in onCreate. onCreate throws when it is still null, so the methods that run afterwards read
     * it without a null check.
     */
    MediaObject root = null;
    /**
     * Id returned by BrowsingManager.createPlaylist in onCreate; playMediaItem passes it to the
     * playback service along with the item to play.
     */
    UUID observerId = null;

    /** adapter for the browsed items */
    BrowseView browserAdapter = null;

    /**
     * set once items are available; until then the list view does not request focus
     */
    private boolean itemsLoaded = false;
    private Toast toast = null;
    private long lastToastTime = 0;

    /**
     * Holds the grid, the list and the no-media message as children; showDesiredView looks up the
     * child index of the wanted view and displays it.
     */
    private ViewFlipper viewSwitcher = null;

    /**
     * filter text applied to the active list
     */
    private CharSequence filterText = null;

    /**
     * the current view orientation
     */
    private int orientation = -1;

    /**
     * Open the date pickers through the from and to click listeners; onDestroyView removes the
     * listeners before it drops these references.
     */
    private Button fromDateButton = null;
    private Button toDateButton = null;

    /**
     * Labels that show the chosen dates as "dd MMM yyyy". They are package-visible, and parseDate
     * reads the same format back.
     */
    TextView fromDateText = null;
    TextView toDateText = null;

    private TextView goButton = null;

    private LinearLayout datePanel = null;

    /**
     * Remembered panel state: toggleDatePanel flips it, and onResume shows the panel again only
     * while it is true. It starts true, so a by-date root opens with the panel shown.
     */
    private boolean datePanelVisible = true;

    /**
     * Made visible in onResume only for single playlist and single album roots; albumInfoText
     * inside it shows songInfo or albumInfo.
     */
    private LinearLayout albumPanel = null;

    TextView albumInfoText = null;

    /**
     * Text of the playlist info panel, built by updateInfoText from the sub-item count and
     * durations.
     */
    private String songInfo = "";
    /**
     * Album info text. This class never assigns it; onResume shows whatever it holds for an album
     * root.
     */
    String albumInfo = "";

    // Keep track of the current user view
    private ViewState desiredView = ViewState.WAITING_FOR_FIRST_ITEMS_VIEW;

    // keep the firstVisible part
    // of the list if the user
    // puts the app aside.
    private int savedFirstVisible = 0;
    /**
     * Scroll state captured when the fragment stops being visible to the user; onSaveInstanceState
     * falls back to it once the view and activeListView are gone.
     */
    private Parcelable savedListState = null;

    /**
     * Handles the context menu actions that this fragment does not handle itself.
     */
    private MenuActionListener contextMenuHelper = null;

    /**
     * Passed to BrowsingManager in onCreate and unsubscribed in onDestroy, after which it is null.
     */
    private Subscriber dataListener = new BrowserCallbackHolder(this);
    /**
     * Given to the adapter in onCreateView so list cells report taps; the grid uses an
     * ItemClickListener on the view instead.
     */
    private View.OnClickListener itemClickListener = new BrowserCellClickListener(this);
    /**
     * Registered in onResume for the "com.selteza.android.refresh_browser_fragment" action and
     * unregistered in onPause.
     */
    private BroadcastReceiver mediaReceiver = new RefreshBrowserReceiver(this);

    private View.OnClickListener fromDateClickListener = new FromDateClickListener(
            this);
    private View.OnClickListener toDateClickListener = new ToDateClickListener(this);
    private View.OnClickListener goClickListener = new RefreshClickListener(this);

    /**
     * Package-visible so the date pickers opened by the click listeners can report the chosen
     * date; onDestroy sets them to null.
     */
    DatePickerDialog.OnDateSetListener fromDateSetListener = new FromDateSetListener(this);
    DatePickerDialog.OnDateSetListener toDateSetListener = new ToDateSetListener(this);

    /**
     * Result of layoutModeFor; selectLayout uses the list for both LIST and UNKNOWN.
     */
    enum LayoutMode {
        GRID, LIST, UNKNOWN
    }

    /**
     * Selects which flipper child showDesiredView displays; WAITING_FOR_FIRST_ITEMS_VIEW leaves
     * the current child as it is.
     */
    enum ViewState {
        WAITING_FOR_FIRST_ITEMS_VIEW, GRID_OR_LIST_VIEW, NO_MEDIA_VIEW
    }

    /**
     * Builds the non-cancelable yes/no dialog that update shows before deleting collections; yes
     * goes to ClearAllDialogListener and no to ClearCacheDialogListener, both bound to this
     * fragment.
     */
    private AlertDialog createConfirmDialog(String message) {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new ClearAllDialogListener(BrowserFragment.this))
                .setNegativeButton(getString(R.string.no),
                        new ClearCacheDialogListener(BrowserFragment.this));
        alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Picks grid or list layout from the media type of the given node.
     * @param root the node to check.
     * @return one of the enumeration values for "grid", "list" or "unknown".
     */
    private LayoutMode layoutModeFor(MediaObject root) {
        // Without a root the result stays UNKNOWN.
        LayoutMode rc = LayoutMode.UNKNOWN;
        MediaType mediaType = MediaType.UNKNOWN;
        if (root != null) {
            // A top-level flow path decides by substring of its enum name, so any name containing
            // "ROOT_MUSIC", such as a ratings root under music, maps to AUDIO.
            BrowseRoot browseRoot = root.getFlowPath();
            if (browseRoot != null) { // top level
                String rootName = browseRoot.toString();
                if (rootName.contains("ROOT_MUSIC")) {
                    mediaType = MediaType.AUDIO;
                } else if (rootName.contains("ROOT_VIDEO")) {
                    mediaType = MediaType.VIDEO;
                } else if (rootName.contains("ROOT_PICTURE")) {
                    mediaType = MediaType.PICTURE;
                }
            }
            // Only when the flow path gave no type does the node's own media type decide; a null
            // or other type keeps UNKNOWN.
            if (mediaType == MediaType.UNKNOWN) { // sublevel
                MediaType objectLevelMediaType = root.getMediaType();
                if (objectLevelMediaType != null) {
                    switch (objectLevelMediaType) {
                        case AUDIO:
                            mediaType = MediaType.AUDIO;
                            break;
                        case VIDEO:
                            mediaType = MediaType.VIDEO;
                            break;
                        case PICTURE:
                            mediaType = MediaType.PICTURE;
                            break;
                        default:
                            Logger.logDebug("Unhandled mediaType:" + objectLevelMediaType);
                            break;
                    }
                }
            }
            // One character per media type, indexed by the offset chosen below: AUDIO takes offset
            // 0, giving "L" and LIST; VIDEO takes offset 1, giving "L"; PICTURE takes offset 2,
            // giving "G" and GRID.
            final String LIST_OR_GRID_SWITCH = /* Switch list view/grid view for each media type */ "LLG";
            String visualPreference = null;
            int switchLength = LIST_OR_GRID_SWITCH.length();
            int mediaTypeOffset = -1;
            switch (mediaType) {
                case AUDIO:
                    mediaTypeOffset = 0;
                    break;
                case VIDEO:
                    mediaTypeOffset = 1;
                    break;
                case PICTURE:
                    mediaTypeOffset = 2;
                    break;
                default:
                    Logger.logDebug("Unhandled mediaType:" + mediaType);
                    break;
            }
            // UNKNOWN keeps offset -1, so no character is taken and the result stays UNKNOWN.
            if ((mediaTypeOffset >= 0) && (mediaTypeOffset < switchLength)) {
                visualPreference = LIST_OR_GRID_SWITCH.substring(mediaTypeOffset, mediaTypeOffset + 1);
            }
            if (visualPreference != null) {
                if ("G".equals(visualPreference)) {
                    rc = LayoutMode.GRID;
                } else if ("L".equals(visualPreference)) {
                    rc = LayoutMode.LIST;
                }
            }
        }
        return rc;
    }

    /**
     * A null root leaves only a breadcrumb here; onCreate then throws unless a saved bundle
     * supplies a root.
     */
    public static BrowserFragment newInstance(MediaObject root, int folderLevel) {
        if (root == null) {
            Mint.leaveBreadcrumb("Inside newInstance(), before new BrowserFragment() and root is null");
        }

        BrowserFragment browserFragment = new BrowserFragment();
        browserFragment.root = root;

        // Only a PlayerController root takes the folder level and gets this fragment as its
        // callback; other roots keep the level they already have.
        if (browserFragment.root != null) {
            if (browserFragment.root instanceof PlayerController) {
                root.setFolderDepthLevel(folderLevel);
                ((PlayerController) browserFragment.root).setCallback(browserFragment);
            }
        }
        return browserFragment;
    }
    // Stores the chosen start date and shows it.
    void setFromDate(int year, int month, int day) {
    	// Calendar.set changes only the date fields and keeps the current time of day; the month
    	// is zero-based, as Calendar expects.
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(year, month, day);
    	Date d = calendar.getTime();
    	
    	// The stored value uses "yyyy-MM-dd", which onResume parses back, while the label uses "dd
    	// MMM yyyy", which parseDate expects; both formats follow the default locale.
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	SimpleDateFormat labelFormat = new SimpleDateFormat("dd MMM yyyy");
    	
    	// Without an attached activity neither the preference nor the label changes. The key
    	// depends on the root: picture keys for ROOT_PICTURE_BY_DATE, video keys for every other
    	// root, matching the keys onResume reads.
    	if (getActivity() != null) {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		    if (root.getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE) {
		    	prefs.edit().putString("picture_from_date", df.format(d)).apply();
		    }
		    else {
		    	prefs.edit().putString("video_from_date", df.format(d)).apply();
		    }
    	
    		fromDateText.setText(labelFormat.format(d));
    	}
    	
    }
    
    // Stores the chosen end date and shows it.
    final void setToDate(int year, int month, int day) {
    	// Same steps as setFromDate, written to the "to" keys and the toDateText label.
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(year, month, day);
    	Date d = calendar.getTime();
    	
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	SimpleDateFormat labelFormat = new SimpleDateFormat("dd MMM yyyy");
    		    
    	if (getActivity() != null) {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		    if (root.getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE) {
		    	prefs.edit().putString("picture_to_date", df.format(d)).apply();
		    }
		    else {
		    	prefs.edit().putString("video_to_date", df.format(d)).apply();
		    }	
    		toDateText.setText(labelFormat.format(d));
    	}
		    
    }

    /** @param position is the linear position of the item. */
    void handleItemClick(int position, View view) {
    	// position is the adapter's linear position, the same index getItem uses in the context
    	// menu; a null item is ignored.
    	final MediaObject item = browserAdapter.getItem(position);
    	
        // A position without an item does nothing.
        if (item != null) {
            if (root != null) {
                // Records the tapped position on the root; onDestroy sets it back to -1.
                root.setSortOrder(position);
            }
            // A disabled item shows the no_content toast unless it is a MemorySource.
            if (item.isEnabled2() || item instanceof MemorySource) {

                PlaylistAction afterAction;

                AviaTheApp instance = AviaTheApp.getInstance();
                // The app-wide edit mode; NONE means plain browsing, anything else means a
                // collection is being edited.
                afterAction = instance.getPlaylistAction();
                // Browsable items are treated as playable media here: during an edit they go to
                // addToPlaylist, otherwise they are cast to MediaItem and played.
                if (item.isBrowsable()) {
                    if (afterAction != PlaylistAction.NONE) {
                        addToPlaylist(root, item);
                    } else {
                        playMediaItem((MediaItem) item);
                    }
                } else {
                    // Exact class comparisons follow, so subclasses of NewPlaylistItem or
                    // TypedSource do not take these branches.
                    final Class<? extends MediaObject> childClass = item.getClass();
                    if (NewPlaylistItem.class.equals(childClass)) {
                        // The new-playlist entry opens a name dialog only while no edit is
                        // running. The item's media type chooses the create action, for example
                        // VIDEO gives VIDEO_PLAYLIST_CREATE; other types log and open nothing.
                        if (afterAction == PlaylistAction.NONE) {
                        	PlaylistAction tmpAfterAction = PlaylistAction.NONE;
                            switch (item.getMediaType()) {
                                case AUDIO:
                                    tmpAfterAction = PlaylistAction.PLAYLIST_CREATE;
                                    break;
                                case VIDEO:
                                    tmpAfterAction = PlaylistAction.VIDEO_PLAYLIST_CREATE;
                                    break;
                                case PICTURE:
                                    tmpAfterAction = PlaylistAction.PHOTO_ALBUM_CREATE;
                                    break;
                                default:
                                    Logger.logDebug("Unhandled mediaType:" + item.getMediaType());
                                    break;
                            }
                            if (tmpAfterAction != PlaylistAction.NONE) {
                            	NameDialog nameDialog =  new NameDialog(MainActivity.getInstance(), null, null, tmpAfterAction, new BrowserSourceCallback(
                                        BrowserFragment.this, tmpAfterAction));
                            	Dialog dialog = nameDialog.createDialog();
                            	dialog.show();
                            }
                        }
                        
                    } else if (afterAction == PlaylistAction.PLAYLIST_DELETE
                            || afterAction == PlaylistAction.PHOTO_ALBUM_DELETE
                            || afterAction == PlaylistAction.VIDEO_PLAYLIST_DELETE) {
                        // Only plain TypedSource entries can be marked for deletion; anything else
                        // shows the cant_delete toast.
                        if (TypedSource.class.equals(childClass)) {
                        	// Builds a playlist object of the kind matching the delete mode, named
                        	// by the item title, to serve as the map key.
                        	PlaylistBase playlist = null;
                            if (afterAction == PlaylistAction.PLAYLIST_DELETE) {
                                playlist = new AudioPlaylist(getAppContext(),
                                        item.getTitle());
                            } else if (afterAction == PlaylistAction.PHOTO_ALBUM_DELETE) {
                                playlist = new PhotoAlbumCollection(getAppContext(),
                                        item.getTitle());
                            } else if (afterAction == PlaylistAction.VIDEO_PLAYLIST_DELETE) {
                                playlist = new VideoPlaylist(getAppContext(),
                                        item.getTitle());
                            }
                            AviaTheApp app = AviaTheApp.getInstance();
                            // The shared devices map is created on first use.
                            if (app.getDevicesMap() == null) {
                                app.setDevicesMap(new ConcurrentHashMap<PlaylistBase, MediaObject>());
                            }
                            // Tapping toggles the mark: the first tap adds the playlist with its
                            // item, a second tap with an equal key removes it. Matching depends on
                            // PlaylistBase key equality, since a new object is built on every tap.
                            if (app.getDevicesMap().containsKey(playlist)) {
                                app.getDevicesMap().remove(playlist);
                            } else {
                                app.getDevicesMap().put(playlist, item);
                            }

                            // The adapter is cleared after the mark changes so the list is
                            // redrawn.
                            browserAdapter.clear();
                        } else {
                            Toast.makeText(getAppContext(),
                                    getString(R.string.cant_delete), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // YouTube videos are opened through a view intent
                        if (item.getClass() == MediaItemYouTubeVideo.class) {
                            // Opens the item's file path as a URI with ACTION_VIEW and does not
                            // push a child fragment.
                            Logger.logDebug("Should be calling the youtube ");
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(item.getFilePath()));
                            startActivity(videoIntent);
                        }
                        else {
                        	
                    		// The child depth is one more than this root's; newInstance reapplies
                    		// it only when the child is a PlayerController.
                    		item.setFolderDepthLevel(root.getFolderDepthLevel()+1);
                    		
                        	// Navigates down: the child replaces this fragment in main_middle, and
                        	// the back stack entry and breadcrumbs carry the child's title.
                        	FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                            // The child's sub-items are reset and it is marked ready before its
                            // fragment is built, so the new fragment starts from an empty list.
                            item.resetSubItems();  
                            item.setReady(true);
                            transaction.replace(R.id.main_middle, newInstance(item, item.getFolderDepthLevel()));
                            transaction.addToBackStack(item.getTitle());
                            transaction.setBreadCrumbShortTitle(item.getTitle());
                            transaction.setBreadCrumbTitle(item.getTitle());
                            transaction.commit();
                        }
                    }
                }
            } else {
                Toast.makeText(getAppContext(), getString(R.string.no_content), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the state and applies it at once; the posted runnables reach this through access$3100
     * on the main thread.
     */
    void setDesiredView(ViewState viewState) {
        desiredView = viewState;
        showDesiredView();
    }

    // Static accessors for this fragment's private members.
    static void access$2900(BrowserFragment fragment, int year, int month, int day) {
        fragment.setFromDate(year, month, day);
    }

    static void access$3000(BrowserFragment fragment, int position, View view) {
        fragment.handleItemClick(position, view);
    }

    static void access$3100(BrowserFragment fragment, ViewState viewState) {
        fragment.setDesiredView(viewState);
    }

    /**
     * Plays the item; a high bitrate item sent to Chromecast first asks the user for confirmation.
     * @param mediaItem the item to play
     */

    private void playMediaItem(MediaItem mediaItem) {
        // Without a playback service connection the tap is only logged.
        final PlaybackService playbackService = getCallback().getPlaybackService();        
        if (playbackService == null) {
            Logger.logError("Couldn't connect to the playback service.");
        } else {
            boolean isCurrentBackendChromecast = playbackService.isCurrentBackendChromecast();
            // Items at or above 12582912 bits count as high bitrate, e.g. a bitrate equal to
            // 12582912 already takes the confirmation path.
            boolean isHighBitrate = mediaItem.getBitrate() >= 12582912L;
            if (isCurrentBackendChromecast && isHighBitrate) {
                final SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                // The confirmation shows while "showHighBitrateDialog" is true, which is its
                // default; HighBitrateToggleListener updates the preference from the checkbox.
                boolean showHighBitrateDialogue = sharedPreferences.getBoolean("showHighBitrateDialog", true);

                if (showHighBitrateDialogue) {

                    final View highBitrateDialogView = View.inflate(getActivity(),
                            R.layout.bitrate_dialog_view, null);

                    final CheckBox doNotShowCheckbox = (CheckBox) highBitrateDialogView
                            .findViewById(R.id.doNotShowAgainCheckbox);
                    // If the user confirms, PlayItemDialogListener plays the item;
                    // DialogCancelListener handles the negative button.
                    doNotShowCheckbox.setOnClickListener(new HighBitrateToggleListener(BrowserFragment.this,
                            sharedPreferences, doNotShowCheckbox));

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.high_bitrate_are_you_sure)).setCancelable(false)
                            .setView(highBitrateDialogView)
                            .setPositiveButton(getString(R.string.yes),
                                    new PlayItemDialogListener(BrowserFragment.this, playbackService, mediaItem))
                            .setNegativeButton(getString(R.string.no), new DialogCancelListener(BrowserFragment.this));
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
            	// Other items play at once; an RmmsBrowseAdapter reloads first.
            	if (browserAdapter instanceof RmmsBrowseAdapter) {
            		((RmmsBrowseAdapter)browserAdapter).reload();
            	}
                playbackService.play(observerId, mediaItem);
            }
        }
    }

    /**
     * Removes the media store entries of the given file.
     * @param path the file path
     * @param mediaType selects the media store table
     * @param context used for the content resolver
     */
    static public void removeFromMediaStore(String path, MediaType mediaType, Context context) {
        // Only the ID column is read from the projection. A null path or a media type other than
        // AUDIO, VIDEO or PICTURE returns without a query.
        String[] projection = {BaseColumns._ID, MediaColumns.DATA, MediaColumns.TITLE};
        if (path != null) {
            Cursor musiccursor;
            Uri mediaStoreUri = null;
            switch (mediaType) {
                case AUDIO:
                    mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case VIDEO:
                    mediaStoreUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case PICTURE:
                    mediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    return;
            }

            // Matches rows whose DATA column equals the path exactly; a file indexed under several
            // rows has each of them deleted.
            musiccursor = context.getContentResolver().query(mediaStoreUri, projection, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (musiccursor != null) {
                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never
                // runs.
                musiccursor.moveToFirst();

                while (!musiccursor.isAfterLast()) {
                    int currentId = musiccursor.getInt(musiccursor
                            .getColumnIndex(BaseColumns._ID));
                    Uri curUri = ContentUris.withAppendedId(mediaStoreUri, currentId);
                    if (curUri != null) {
                        context.getContentResolver().delete(curUri, null, null);
                    }
                    musiccursor.moveToNext();
                }
                // The cursor is closed after the loop; a query that returns null skips everything.
                musiccursor.close();
            }
        }
    }

    /**
     * Handles only the common context menu actions.
     * @param item the selected menu item
     * @param mediaItem the item the menu was opened for
     * @return false for unhandled context menu operations
     */
    boolean handleContextAction(final MenuItem item, final MediaObject mediaItem) {
        // The display path is read before the switch because the delete listener needs it.
        final String path = mediaItem.getDisplayPath(true);
        MediaType mediaType = mediaItem.getMediaType();
        // Returns true for the ids handled here and false otherwise, so onContextItemSelected can
        // pass the item to OptionsMenuHandler.
        switch (item.getItemId()) {
            case R.id.share:
                ShareUtils.shareMedia((MediaItem) mediaItem, getActivity());
                break;
            case R.id.download:
                MediaDownloader.downloadItem(mediaItem, getAppContext());
                break;
            case R.id.add_to_playlist:
                Intent intent = new Intent(getAppContext(), AddToPlaylistActivity.class);
                // If JSON conversion throws, the stack trace is printed and the activity still
                // starts without the "mediaitem" extra.
                try {
                    intent.putExtra("mediaitem", ((MediaItem) mediaItem).toJson().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getActivity().startActivity(intent);
                break;
            case R.id.add_to_queue:
                // The queue mode comes from "music_queue_preference", defaulting to
                // PlaybackDefaults.defaultMode. UNSPECIFIED_MODE asks the user with the first-run
                // dialog, whose listener receives the item.
                PlaylistMode mode = PlaylistMode.fromString(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("music_queue_preference", PlaybackDefaults.defaultMode.toString()));
                if (PlaylistMode.UNSPECIFIED_MODE == mode) {
                    new FirstRunMusicQueueDialog(new MusicQueueModeListener(BrowserFragment.this, mediaItem)).createDialog(getActivity()).show();
                }
                else {
                    // With a known mode the item is enqueued only if the playback service is
                    // bound.
                    PlaybackService service = getCallback().getPlaybackService();
                    if (service != null) {
                        service.enqueue((MediaItem) mediaItem, true, mode);
                    }
                }
                break;
            case R.id.delete:
                ((DialogButtonListeners) getActivity()).setPositiveListener(new DeleteFileClickListener(BrowserFragment.this, path, mediaType));
                ((DialogButtonListeners) getActivity()).setNegativeListener(new CancelDialogListener(BrowserFragment.this));
                // The activity must implement DialogButtonListeners; both listeners are set before
                // the dialog with the CONFIRM_DELETE ordinal as its id is shown.
                getActivity().showDialog(ResultCode.CONFIRM_DELETE.ordinal());
                break;
            // For album nodes the item must be a UrlSource, because its metadata supplies the
            // ALBUM_ID key.
            case R.id.clear_album_art:
                MediaDatabase database = MediaDatabase.getInstance(AviaTheApp.getInstance());
                // Album nodes clear by their ALBUM_ID metadata; any other item first looks up its
                // album key in the database, both in the background.
                if (mediaItem.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ALBUMS_ALBUM) {
                    database.markThumbnailOverridden(((UrlSource)mediaItem).metadata.get(MediaTypes.MetadataKey.ALBUM_ID), new BrowserRefreshCallback(this), CommandScheduler.BACKGROUND);
                }
                else {
                    database.getAlbumKey((MediaItem) mediaItem, new FolderLoadCallback(this, database), CommandScheduler.BACKGROUND);
                }
                break;
            case R.id.clear_artist_art:
                database = MediaDatabase.getInstance(AviaTheApp.getInstance());
                // Artist art is cleared by the item title on the background scheduler;
                // RefreshResultCallback receives the result.
                database.markArtistThumbnailOverridden(mediaItem.getTitle(), new RefreshResultCallback(this), CommandScheduler.BACKGROUND);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * True only for the three top-level playlist lists; update shows delete confirmations only
     * there.
     */
    private boolean isPlaylistRoot(BrowseRoot root) {      
        return root == BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS || root == BrowseRoot.ROOT_PICTURE_PLAYLISTS  || root ==BrowseRoot.ROOT_VIDEO_PLAYLISTS;            
    }

    static boolean access$3200(BrowserFragment fragment, MenuItem item, MediaObject mediaItem) {
        return fragment.handleContextAction(item, mediaItem);
    }

	/**
	 * Returns this fragment as its BrowseViewListener; the lifecycle methods pass it to the
	 * adapter and call its load callbacks through it.
	 */
	private BrowseViewListener getBrowserListener() {
	    return this;
	}
	
	/* package */final Calendar parseDate(String data) {
        // Expects the "dd MMM yyyy" label text written by setFromDate and setToDate, in the same
        // default locale.
        SimpleDateFormat labelFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar calendar = null;

        try {
            Date d = null;

            d = labelFormat.parse(data);

            calendar = Calendar.getInstance();
            calendar.setTime(d);
        } catch (ParseException e1) {
            // an unparseable date gives null
        }

        // Null when the text cannot be parsed, for example the date_select placeholder that
        // onResume shows.
        return calendar;	
	}

	@Override
	public void execute() {
	    // The root is added and the adapter cleared while holding the adapter's monitor, so other
	    // code that locks the adapter cannot run between the two steps; without an adapter only
	    // onLoadFinished runs.
	    if (browserAdapter != null) {
	        synchronized (browserAdapter) {
	            browserAdapter.addItem(root);
	            browserAdapter.clear();
	        }
	    }
	    onLoadFinished();
	}
	
	/**
	 * Every sort id writes the single "songs_sort_preference" key; ids not listed fall back to
	 * ASC, e.g. R.id.playlists_sort_desc stores DESC.
	 */
	public void applySortOption(MenuItem item, MainActivity listener)
	{
		// A null item or activity returns without writing anything.
		if (listener == null || item == null) {
			return;
		}
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
		        listener.getApplicationContext()).edit();
		switch (item.getItemId()) {
		// for songs tab and album tracks menu
		case R.id.songs_sort_album:
		case R.id.artists_sort_album:
		case R.id.genres_sort_album:
			editor.putString("songs_sort_preference",
			        SortOrder.ALBUM.toString());
			break;
		case R.id.songs_sort_artist:
		case R.id.genres_sort_artist:
			editor.putString("songs_sort_preference",
			        SortOrder.ARTIST.toString());
			break;
		case R.id.songs_sort_asc:
		case R.id.artists_sort_asc:
		case R.id.genres_sort_asc:
		case R.id.playlists_sort_asc:
			editor.putString("songs_sort_preference",
			        SortOrder.ASC.toString());
			break;
		case R.id.songs_sort_desc:
		case R.id.artists_sort_desc:
		case R.id.genres_sort_desc:
		case R.id.playlists_sort_desc:
			editor.putString("songs_sort_preference",
			        SortOrder.DESC.toString());
			break;
		default:
			editor.putString("songs_sort_preference",
			        SortOrder.ASC.toString());
			break;
		}

		// apply writes the preferences asynchronously; refreshAll, called next by
		// onOptionsItemSelected, reads them through the adapter.
		editor.apply();
	}

	protected void addToPlaylist(final MediaObject root, final MediaObject playlistItem) {
		// The add fails with a toast when the item is null, no playlist is being edited, or
		// applyAction rejects the item for the current action; on success the adapter is cleared.
		if ((playlistItem == null)
		        || (AviaTheApp.getInstance().getEditedPlaylist() == null)
		        || !AviaTheApp.getInstance().getEditedPlaylist()
		                .applyAction(playlistItem,
		                        AviaTheApp.getInstance().getPlaylistAction())) {
			Toast.makeText(getActivity(), R.string.playlist_fail_to_add,
			        Toast.LENGTH_SHORT).show();
		} else {
			browserAdapter.clear();
		}
	}

    @Override
	public void onLoadStarted() {
    	// Posting to the main looper lets this callback arrive from any thread while the view
    	// change runs on the UI thread; the runnable shows the waiting view.
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post(new ShowWaitingViewRunnable(this));
	}
    
    /**
     * Nothing happens here; execute and onResume call it when loading is complete.
     */
    @Override
	public void onLoadFinished() {
		
	}
    
    @Override
	public void onItemsChanged() {

    	// Rebuilds the playlist or album info on each change in the item list.
    	updateInfoText();
	}
    
    @Override
	public void onItemsShown() {
    	// Posts ShowGridViewRunnable to the main looper; onResume also calls this when the adapter
    	// already has items.
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post(new ShowGridViewRunnable(this));
		
	}

    @Override
	public void onNoItems() {
    	// Posts ShowNoMediaRunnable to the main looper when the adapter reports an empty result.
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post(new ShowNoMediaRunnable(this));
		
	}
    
    /**
     * Called after a sort option changes; the root itself is reloaded only when this fragment is
     * the visible one.
     */
    public void refreshAll() {
        browserAdapter.hasItems();

        browserAdapter.refresh();
        if (getUserVisibleHint()) {
            // Only reload the root while this fragment is visible.
            reloadRoot();
        }
    }

    /**
     * Tells the gui to focus on the items in the grid/item browser.
     */
    public void requestListFocus() {
        // we have not been loading any items yet.
        if (!itemsLoaded) {
            // Focus is not requested before the first items arrive, since updateInfoText and
            // onResume set itemsLoaded only once items are there.
            return;
        }
        // The active view is preferred; the list is the fallback when no layout has been chosen
        // yet.
        if (activeListView != null) {
            activeListView.requestFocus();
        } else if (listView != null) {
            listView.requestFocus();
        }
    }

    /** chooses the view that will be used for the current view */
    protected void selectLayout() {
        // Orientation is read from the configuration here, and "view_preference" defaults to GRID.
        orientation = getResources().getConfiguration().orientation;
        String viewPreference = PreferenceManager
                .getDefaultSharedPreferences(getAppContext()).getString(
                        "view_preference", "GRID");
        // ORIENTATION uses the list in portrait and the grid in landscape; any other orientation,
        // or an unrecognised preference value, leaves activeListView as it was.
        if ("ORIENTATION".equals(viewPreference)) {
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    activeListView = listView;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    activeListView = gridView;
                    break;
                default:
                    Logger.logDebug("Unhandled orientation:" + orientation);
                    break;
            }
        } else if ("LIST".equals(viewPreference)) {
            activeListView = listView;
        } else if ("GRID".equals(viewPreference)) {
            activeListView = gridView;
        } else if ("DEFAULT".equals(viewPreference)) {
        	// Set list view or grid view according to media file types.
            final LayoutMode layoutMode = layoutModeFor(root);
            // DEFAULT follows the media type via layoutModeFor, e.g. a ROOT_PICTURE root gives
            // GRID and the grid, while an unresolved type gives the list.
            switch (layoutMode) {
                case GRID:
                    activeListView = gridView;
                    break;
                case LIST:
                case UNKNOWN:
                    activeListView = listView;
                    break;
                default:
                    Logger.logDebug("Unhandled layoutMode:" + layoutMode);
                    break;
            }
        }
    }
    
    /**
     * Needs the view to exist, since datePanel is read directly; the flag remembers the choice
     * across onResume.
     */
    public void toggleDatePanel() {
    	if (datePanel.getVisibility() == View.VISIBLE) {
    		datePanel.setVisibility(View.GONE);
    		datePanelVisible = false;
    	}
    	else {
    		datePanel.setVisibility(View.VISIBLE);
    		datePanelVisible = true;
    	}
    }
    
    public void refreshContent() {
        // Empties the adapter first, then onLoadStarted posts a refresh runnable before the current
        // item plays.
        browserAdapter.addItems(new ArrayList<MediaObject>());
        browserAdapter.refresh();
        getBrowserListener().onLoadStarted();                	
        getCallback().playCurrentItem();
    }
    
    /**
     * These BrowseParams getters rely on root being non-null, which onCreate guarantees.
     */
    @Override
    public BrowseRoot getCategory() {
        return this.root.getFlowPath();
    }
    
    @Override
    public MediaType getSource() {
        return this.root.getMediaType();
    }
    
    @Override
    public MediaObject getRoot() {
        return root;
    }

    /** loads the items of the restored state, if any. */
    private void loadItems() {
        // Filters are set before items are added, so an RmmsBrowseAdapter receives its restored
        // filters before its items.
        if (pendingState != null) {
            if (browserAdapter instanceof RmmsBrowseAdapter) {
                ((RmmsBrowseAdapter) browserAdapter).setFilters(pendingState.getFilters());
            }
            // Saved items go straight into the adapter. With no saved items the adapter refreshes
            // and itemsLoaded stays false until updateInfoText sees items.
            Collection<MediaObject> items = pendingState.getItems();
            if (items != null) {
                browserAdapter.addItems(items);
                itemsLoaded = true;
            } else {
                itemsLoaded = false;
                browserAdapter.refresh();
            }
        }
    }

    /** Requests the root node to refresh itself */
    private void reloadRoot() {
        // Before onCreate has built the adapter this does nothing, which happens when a pager
        // marks a page visible before it is created.
        if (browserAdapter != null) {
            browserAdapter.hasItems();
            // Only PlayerController roots reload: sub-items are reset, the root is marked ready
            // and attached with the application context.
            if (root instanceof PlayerController) {
                PlayerController controller = (PlayerController) root;
                root.resetSubItems();
                root.setReady(true);
                controller.attach(AviaTheApp.getInstance().getApplicationContext());
            }
        }
    }

    /** restores the list position */
    private void restoreListPosition() {
        // The pending state is consumed only when all four conditions hold; otherwise it stays for
        // the next onResume. A position of -1 or a missing list state never restores.
        if (pendingState != null) {
            Parcelable state = pendingState.getListState();
            int position = pendingState.getPosition();
            if ((state != null)
                    && (position > -1)
                    && (browserAdapter.getCount() >= position)
                    && (activeListView != null)) {
                activeListView.onRestoreInstanceState(state);
                // Disposing and clearing the state stops later onResume calls from jumping back to
                // the old position.
                pendingState.dispose();
                pendingState = null;
            }
        }
    }

    /** activates either grid view, list view or text view. */
    private void showDesiredView() {
        // Before onCreateView or after onDestroyView viewSwitcher is null and nothing changes;
        // desiredView still holds the request for the next call.
        View activeList = null;
        switch (desiredView) {
            case WAITING_FOR_FIRST_ITEMS_VIEW:
                // Nothing can be done at this point.
                /* We are waiting for the first items. */
                break;
            case GRID_OR_LIST_VIEW:
                activeList = activeListView;
                break;
            case NO_MEDIA_VIEW:
                activeList = noMediaMessage;
                break;
            default:
                Logger.logDebug("Unhandled DESIRED_VIEW:" + desiredView);
                break;
        }
        // The view must be a child of the flipper, because its child index selects what is
        // displayed.
        if (activeList != null && viewSwitcher != null
                && (viewSwitcher.indexOfChild(activeList) != -1)) {
            viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(activeList));
            if (filterText != null) {
                // attempt to preserve filter
                if (activeList instanceof AbsListView) {
                    ((AbsListView) activeList).setFilterText(filterText.toString());
                }
            }
        }
    }

    private void updateInfoText() {
        // The first item change marks items as loaded and requests focus for them.
        if (!itemsLoaded) {
            itemsLoaded = true;
            requestListFocus();
        }

        if (root != null && root.getFlowPath() != null) {
            if (root.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST) {
                if (albumPanel != null) {
                    // The playlist panel text is built from the sub-item count, e.g. one item
                    // gives "1 " plus the song string, and three give "3 " plus the songs string.
                    int ns = root.getSubItems().size();
                    if (ns == 1) {
                        songInfo = Integer.toString(ns) + " " + getString(R.string.song);
                    } else {
                        songInfo = Integer.toString(ns) + " " + getString(R.string.songs);
                    }
                    // Adds up the parsed durations in seconds; a duration that parses to 0 marks
                    // the total as partial.
                    long tns = 0;
                    boolean parsingError = false;
                    for (int i = ns - 1; i >= 0; i--) {
                        long duration = TimeUtils.parseDurationSeconds(((MediaItem) root
                                .getSubItems().elementAt(i)).getDuration());
                        // For example, durations parsing to 180, 0 and 240 give a total of 420
                        // with the error flag set, so the formatted playtime gets a "+" suffix.
                        parsingError = parsingError || (duration == 0);

                        tns += duration;
                    }

                    // An empty playlist shows only the count; a null result from formatDuration
                    // also leaves out the playtime.
                    if (root.getSubItems().size() > 0) {
                        String formatDuration = TimeUtils.formatDuration(tns);
                        if (formatDuration != null) {
                            songInfo = songInfo + ", " + getString(R.string.playtime) + ": "
                                    + formatDuration;
                            if (parsingError) {
                                songInfo = songInfo + "+";
                            }
                        }
                    }

                    albumInfoText.setText(songInfo);
                }
            }
 
        }

        if (root != null && root.getFlowPath() != null) {
            if (root.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ALBUMS_ALBUM) {
                // Album roots ask the database for the album duration on the background scheduler;
                // the panel text updates only when that result arrives.
                if (albumPanel != null) {
                   // The album text arrives asynchronously through RefreshBrowserReceiver;
                   // albumInfo keeps its previous value until then.
                   MediaDatabase.getInstance(AviaTheApp.getInstance()).getAlbumDuration(root.getTitle(),
			    			new TitleUpdateCallback(BrowserFragment.this), CommandScheduler.BACKGROUND);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the fragment visible to the user handles the item; the others return false.
        if (getUserVisibleHint()) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // without menu info let the superclass handle the call
            if (info == null) {
                return super.onContextItemSelected(item);
            }
            Logger.logDebug("Info = " + info.position);
            // info.position is the adapter position that onCreateContextMenu used to build the
            // menu.
            final MediaObject mediaItem = browserAdapter.getItem(info.position);
            boolean contextActionDone = false;
            if (mediaItem == null) {
                return super.onContextItemSelected(item);
            } else {
                // Dropbox items go to MarkItemTask, which receives the menu item, and are reported
                // as handled whether or not the task ran.
                if (mediaItem instanceof MediaItemDropbox) {
                    AsyncTask<Void, Void, Void> task = new MarkItemTask(this, mediaItem, item);
                    try {
                        // The task runs only after the AsyncTask class loads; if loading fails the
                        // error is logged and the task never executes.
                        Class.forName("android.os.AsyncTask");
                        task.execute();
                    } catch (ClassNotFoundException e) {
                        Logger.logError("Could not find asynctask class");
                    }
                    contextActionDone = true;
                } else {
                    contextActionDone = handleContextAction(item, mediaItem);
                }
                // Ids the common handler does not know go to a new OptionsMenuHandler, which works
                // with the playback manager.
                if (!contextActionDone) {
                    contextMenuHelper = new OptionsMenuHandler(getAppContext(), getActivity(),
                            getCallback().getPlaybackManager());
                    if (contextMenuHelper.onSourceMenuItemSelected(item, mediaItem)) {
                        return true;
                    }
                }
                // If neither handler takes the id, the superclass decides.
                return contextActionDone || super.onContextItemSelected(item);
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring takes root from the saved bundle and replaces the one set by newInstance; the
        // restored root is reset and marked ready before use.
        if (savedInstanceState != null) {
            // Restoring replaces the root; it is reset and marked ready, and a PlayerController
            // root gets this fragment as its callback again, because the restored root is a
            // different object from the one newInstance configured.
            pendingState = SavedBrowserState.createForRestore();
            pendingState.restoreFrom(savedInstanceState);
            root = pendingState.getRoot();
            if (root != null) {
                root.setReady(true);
                root.resetSubItems();
                if (root instanceof PlayerController) {
                    ((PlayerController) root).setCallback(this);
                }
            }
        }

        // Fragments must not be created without a root: the exception is logged, reported and
        // thrown.
        if (root == null) {
            Logger.logError("null mRoot being reset to an empty container.");
            Mint.logException(new IllegalStateException("null mRoot being reset to an empty container."));
        	throw new IllegalStateException("null mRoot being reset to an empty container.");
        }

        // Registering with BrowsingManager must happen before the adapter is built, and the
        // returned id is kept for playback requests.
        observerId = BrowsingManager.getInstance().createPlaylist(root, dataListener);

        setHasOptionsMenu(true);
        final int orientation = getResources().getConfiguration().orientation;
        // The adapter depends on the root, this listener, the current orientation and the playback
        // manager; loadItems needs it to exist.
        browserAdapter = BrowseHelper.create(getAppContext(), root,
                getBrowserListener(), orientation, getCallback().getPlaybackManager());
        loadItems();
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // context menu only while no collection edit is in progress
    	PlaylistAction afterAction = AviaTheApp.getInstance().getPlaylistAction();
        // The context menu is built only while the PlaylistAction from getPlaylistAction is NONE,
        // that is, no collection edit is running.
        if (PlaylistAction.NONE == afterAction) {
            // The menu is built only when menu info with a position is present.
            if (menuInfo != null) {
                final Integer position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
                final MediaObject item = browserAdapter.getItem(position);

                // Add a title for the context menu
                menu.setHeaderTitle(item.getTitle());

                // Show context menu
                super.onCreateContextMenu(menu, v, menuInfo);
                // Rename and the art entries are added hidden or with visibility decided below;
                // the checks that follow only switch visibility.
                MenuItem renameMenuItem = menu.add(0, R.id.rename, 0, R.string.rename_playlist);

                // Clear album art shows for cached album nodes, and also below for cached audio
                // files.
                MenuItem clearAlbumArt = menu.add(0, R.id.clear_album_art, 0, R.string.clear_album_art).setVisible(false);
                if (item.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ALBUMS_ALBUM) {
                    if (item.fromCache) {
                        clearAlbumArt.setVisible(true);
                    }
                }
                // Clear artist art shows for artist nodes under either the artists list or a
                // genre.
                MenuItem clearArtistArt = menu.add(0, R.id.clear_artist_art, 0, R.string.clear_artist_art).setVisible(false);
                if (item.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST ||
                        item.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST) {
                    clearArtistArt.setVisible(true);
                }

                // Items without a file path are collections: rename shows only when the item can
                // be cast to TypedSource.
                if (item.getFilePath() == null) {
                    // Try to cast it to specifically playlists.
                    try {
                        TypedSource test = (TypedSource) item;
                        renameMenuItem.setVisible(true);
                    } catch (ClassCastException e) {
                        renameMenuItem.setVisible(false);
                    }
                } else {
                    // Items with a file path never show rename, but get the file actions added
                    // below.
                    renameMenuItem.setVisible(false);
                     
                    MenuItem shareSong = menu.add(0, R.id.share, 0, R.string.share);
                    MenuItem sync = menu.add(0, R.id.download, 0, R.string.sync);
                    MenuItem addToPlaylist = menu.add(0, R.id.add_to_playlist, 0, R.string.add_to_playlist);
                    MenuItem addToQueue = menu.add(0, R.id.add_to_queue, 0, R.string.add_to_queue);
                    MenuItem delFromUSB = menu.add(0, R.id.delete, 0, R.string.delete);
                    // File actions stay hidden unless the item is browsable; add to queue is shown
                    // for audio only.
                    if (item.isBrowsable() && item.getFilePath() != null) {
                    	// Add enable/disable logic for add to queue and clear album art
                    	if (item.getMediaType() == MediaType.AUDIO) {
                    		addToQueue.setVisible(true);
                    		if (item.fromCache) {
                    			clearAlbumArt.setVisible(true);
                    		}
                    	}
                    	else {
                    		addToQueue.setVisible(false);
                    	}

                        // Share and delete show only for USB items; sync always shows but is
                        // disabled for USB items, e.g. a USB song shows sync greyed out next to
                        // share and delete.
                        shareSong.setVisible(item.getProvider() == SourceType.USB);                        
                        sync.setVisible(true);
                        sync.setEnabled(item.getProvider() != SourceType.USB);
                        delFromUSB.setVisible(item.getProvider() == SourceType.USB);
                        addToPlaylist.setVisible(true);
                    } else {
                        shareSong.setVisible(false);
                        sync.setVisible(false);
                        delFromUSB.setVisible(false);
                        addToPlaylist.setVisible(false);
                        addToQueue.setVisible(false);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A state already restored in onCreate is reused; without a bundle any earlier state is
        // dropped.
        if (savedInstanceState != null) {
            if (pendingState == null) {
                pendingState = SavedBrowserState.createForRestore();
                pendingState.restoreFrom(savedInstanceState);
            }
        } else {
            pendingState = null;
        }

        if (root == null) {
        	IllegalStateException e = new IllegalStateException("null mRoot being reset to an empty container.");
            Logger.logError("null mRoot being reset to an empty container.");
            throw e;
        }

        BackgroundStrategy strategy = BackgroundStrategies.getStrategy();
        // The adapter reports back to this fragment from this point; onStop removes that link
        // again.
        browserAdapter.setLifecycle(getBrowserListener());
        /*
         * Inside a SwipeViewFragment the root is reloaded once this fragment becomes visible; a page
         * the pager made visible before it was attached had no adapter then, so it loads here.
         */
        if (!(getParentFragment() instanceof SwipeViewFragment) || getUserVisibleHint()) {
            reloadRoot();
        }

        // Top-level roots (music, video, picture) keep the default scrollbar behaviour; deeper
        // levels always show it.
        boolean isRootLevel = false;
        if ((root != null) &&
                (root.getFlowPath() != null) &&
                (root.getFlowPath().equals(BrowseRoot.ROOT_MUSIC)
                || root.getFlowPath().equals(BrowseRoot.ROOT_VIDEO)
                || root.getFlowPath().equals(BrowseRoot.ROOT_PICTURE))) {
            isRootLevel = true;
        }

        final View view = inflater.inflate(R.layout.fragment_item_browser_default, container, false);

        gridView = (GridView) view.findViewById(R.id.frag_item_browser_grid);
        listView = (ListView) view.findViewById(R.id.frag_item_browser_list);

        noMediaMessage = (TextView) view.findViewById(R.id.frag_item_no_media_message);

        // Plain ratings roots blank the no-media message, and the per-star ratings roots show a
        // loading text for their media type.
        if ((root != null) && (root.getFlowPath() != null)) {
            final BrowseRoot browseRoot = root.getFlowPath();
            if (browseRoot.equals(BrowseRoot.ROOT_MUSIC_RATINGS)) {
                noMediaMessage.setText("");
            }
            if (browseRoot.equals(BrowseRoot.ROOT_VIDEO_RATINGS)) {
                noMediaMessage.setText("");
            }
            if (browseRoot.equals(BrowseRoot.ROOT_PICTURE_RATINGS)) {
                noMediaMessage.setText("");
            }
            if (browseRoot.equals(BrowseRoot.ROOT_MUSIC_RATINGS_1_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_MUSIC_RATINGS_2_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_MUSIC_RATINGS_3_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_MUSIC_RATINGS_4_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_MUSIC_RATINGS_5_STAR)) {
                noMediaMessage.setText(getString(R.string.loading_ratings_music));
            }
            if (browseRoot.equals(BrowseRoot.ROOT_VIDEO_RATINGS_1_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_VIDEO_RATINGS_2_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_VIDEO_RATINGS_3_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_VIDEO_RATINGS_4_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_VIDEO_RATINGS_5_STAR)) {
                noMediaMessage.setText(getString(R.string.loading_ratings_videos));
            }
            if (browseRoot.equals(BrowseRoot.ROOT_PICTURE_RATINGS_1_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_PICTURE_RATINGS_2_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_PICTURE_RATINGS_3_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_PICTURE_RATINGS_4_STAR_OR_MORE)
                    || browseRoot.equals(BrowseRoot.ROOT_PICTURE_RATINGS_5_STAR)) {
                noMediaMessage.setText(getString(R.string.loading_ratings_photos));
            }
        }

        // Must run after gridView and listView are found, since selectLayout assigns one of them
        // to activeListView.
        selectLayout();
        viewSwitcher = (ViewFlipper) view.findViewById(R.id.frag_item_browser_switcher);
        if (gridView != null) {
            gridView.setTextFilterEnabled(true);
            // Always-visible scrollbars are set only below the root level and on API level 11 or
            // later.
            if (!isRootLevel) {
                if (Build.VERSION.SDK_INT >= 11) {
                    ScrollbarHelper.setScrollbarAlwaysVisible(gridView, true);
                }
            }
        }
        if (listView != null) {
            listView.setTextFilterEnabled(true);
            listView.setItemsCanFocus(true);
            if (!isRootLevel) {
                if (Build.VERSION.SDK_INT >= 11) {
                    ScrollbarHelper.setScrollbarAlwaysVisible(listView, true);
                }
            }
        }  

        // The date panel views are looked up for every root; the buttons are assumed to exist in
        // this layout, since listeners are set without checks.
        datePanel = (LinearLayout) view.findViewById(R.id.date_panel);
        fromDateButton = (Button) view.findViewById(R.id.date_section_from_date);
        toDateButton = (Button) view.findViewById(R.id.date_section_to_date);
        goButton = (Button) view.findViewById(R.id.date_section_GO);
        fromDateText = (TextView) view.findViewById(R.id.date_section_from_date_text);
        toDateText = (TextView) view.findViewById(R.id.date_section_to_date_text);
        
        fromDateButton.setOnClickListener(fromDateClickListener);
        toDateButton.setOnClickListener(toDateClickListener);
        goButton.setOnClickListener(goClickListener);  
        
        albumPanel = (LinearLayout) view.findViewById(R.id.album_panel);
        albumInfoText = (TextView) view.findViewById(R.id.album_info_text); 
    	
        // Button backgrounds and the divider colour are applied through the BackgroundStrategy
        // chosen for the device.
        strategy.setBackground(fromDateButton, R.drawable.btn_background_selector);
        strategy.setBackground(toDateButton, R.drawable.btn_background_selector);
    	
    	strategy.setBackground(goButton, R.drawable.btn_background_selector);
    	
    	strategy.setBackground((ImageView) view.findViewById(R.id.date_divider), R.color.highlighted_line_above);
   
        if (gridView != null) {
            // The grid takes getAdapter and uses an ItemClickListener on the view; a themed
            // selector replaces the default only when the theme supplies one.
            gridView.setAdapter(browserAdapter.getAdapter());
            ThemeHandler themeHandler = ThemeHandler.getInstance(getAppContext());
            Drawable gridSelector = themeHandler.getDrawable(R.drawable.browser_grid_selector);
            if (gridSelector != null) {
                gridView.setSelector(gridSelector);
            }
            gridView.setOnItemClickListener(new ItemClickListener(BrowserFragment.this));
            registerForContextMenu(gridView);
        }
        if (listView != null) {
            // The list takes getGridAdapter and its cells report taps and context menus through
            // the adapter, which gets itemClickListener and this fragment.
            listView.setAdapter(browserAdapter.getGridAdapter());
            browserAdapter.setClickListener(itemClickListener);
            browserAdapter.setContextMenuListener(this);
            listView.setItemsCanFocus(true);
            registerForContextMenu(listView);
        }  

        /* Show the view matching the current state. */
        showDesiredView();
        return view;
    }

    @Override
    public void onDestroy() {
        // The root is detached from this fragment: it is no longer ready, its sort order is reset
        // to -1, and a PlayerController loses its callback.
        if (root != null) {
            root.setReady(false);
            root.setSortOrder(-1);
            if (root instanceof PlayerController) {
                ((PlayerController) root).setCallback(null);
            }

        }

        super.onDestroy();

        // The adapter is attached with the application context before the reference is dropped.
        if (browserAdapter != null) {
            browserAdapter.hasItems();
            browserAdapter.attach(getAppContext());
        }
        browserAdapter = null;
        // Unsubscribing matches the createPlaylist registration in onCreate.
        BrowsingManager.getInstance().unsubscribeAll(dataListener);
        dataListener = null;
        
        // Listeners are dropped with the fragment; onCreateView cannot be called again afterwards,
        // since it would set null listeners.
        goClickListener = null;
        fromDateClickListener = null;
        toDateClickListener = null;
  
        fromDateSetListener = null;
        toDateSetListener = null;
    }

    @Override
    public void onDestroyView() {
        // Context menu registration, adapters and scroll listeners are removed from both views
        // before the references are cleared.
        super.onDestroyView();
        if (gridView != null) {
            unregisterForContextMenu(gridView);
            gridView.setAdapter(null);
            gridView.setOnScrollListener(null);
        }
        if (listView != null) {
            unregisterForContextMenu(listView);
            listView.setAdapter(null);
            listView.setOnScrollListener(null);
        }

        // With activeListView null from here on, onSaveInstanceState uses savedListState instead.
        noMediaMessage = null;
        gridView = null;
        listView = null;
        viewSwitcher = null;
        
        datePanel = null;
        if (fromDateButton != null) {
        	fromDateButton.setOnClickListener(null);
        }
        
        if (toDateButton != null) {
        	toDateButton.setOnClickListener(null);
        }
        
        if (goButton != null) {
        	goButton.setOnClickListener(null);
        }
        
        fromDateButton = null;
        toDateButton = null;
        goButton = null;
        fromDateText = null;
        toDateText = null;
        
        albumPanel = null;
        albumInfoText = null;
        
        activeListView = null;
        contextMenuHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final MainActivity listener = (MainActivity) getActivity();

        // A null listener makes applySortOption return without a change, but refreshAll still
        // runs.
        switch (item.getItemId()) {
        	case R.id.menu_date_panel:
        		toggleDatePanel();
        		return true;
            case R.id.menu_refresh:
                refreshContent();
                return true;
            case R.id.songs_sort_album:
            case R.id.songs_sort_artist:
            case R.id.songs_sort_asc:
            case R.id.songs_sort_desc:
            case R.id.artists_sort_album:
            case R.id.artists_sort_asc:
            case R.id.artists_sort_desc:
            case R.id.genres_sort_album:
            case R.id.genres_sort_artist:
            case R.id.genres_sort_asc:
            case R.id.genres_sort_desc:
            case R.id.playlists_sort_asc:
            case R.id.playlists_sort_desc:
            	// Sort ids store the new order and then refresh the adapter and, when visible, the
            	// root.
            	applySortOption(item, listener);
            	refreshAll();
            	return true;
            default:
                // other items are left to the superclass
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Undoes onResume: the current media type is set to UNKNOWN, the observer is removed and the
     * receiver unregistered.
     */
    @Override
    public void onPause() {
        super.onPause();

        /* Unset the source type for refreshing the browserlist. */
        getCallback().setCurrentMediaType(MediaType.UNKNOWN);

        ((MainActivity) getActivity()).unregisterObserver(this);
        // Unregistering can fail when onResume stopped before it registered the receiver; the
        // exception is caught and logged.
        try {
            getAppContext().unregisterReceiver(mediaReceiver);
        } catch (IllegalArgumentException e) {
            // Android does not provide a means to test whether a receiver is registered.
            Logger.logInfo("IllegalArgumentException in unregisterReceiver: Receiver was not registered. We must catch this exception as Android does not provide a means to test whether a receiver is registered.");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_date_panel);
        if (menuItem != null) {
        	// The date panel item shows only for the picture and video by-date roots.
        	if (root != null && root.getFlowPath() != null &&
        			(root.getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE || root.getFlowPath() == BrowseRoot.ROOT_VIDEO_BY_DATE)) {
        		menuItem.setVisible(true);
        	}	
        	else {
        		menuItem.setVisible(false);
        	}
        }
        
        final MenuItem refreshContent = menu.findItem(R.id.menu_refresh);
        if (refreshContent != null) {
        	refreshContent.setVisible(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the current orientation to the adapter on every resume.
        browserAdapter.removeItem(getResources().getConfiguration().orientation);

        if ((root != null) && (root.getFlowPath() != null)) {
        	if (root.getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE || root.getFlowPath() == BrowseRoot.ROOT_VIDEO_BY_DATE) {
		        // Reads back the dates stored by setFromDate and setToDate; an empty string means
		        // no date has been chosen.
		        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		        String fromDate, toDate;
		        if (root.getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE) {
			        fromDate = prefs.getString("picture_from_date", "");
			        toDate = prefs.getString("picture_to_date", "");
		        }
		        else {
			        fromDate = prefs.getString("video_from_date", "");
			        toDate = prefs.getString("video_to_date", "");
		        }

	        	// No date yet selected
		        String noDate = getString(R.string.date_select);

		        // Both labels start with the date_select text and are overwritten only by dates
		        // that parse.
		        fromDateText.setText(noDate);
		        toDateText.setText(noDate);

		        if (!"".equals(fromDate)) {
		    		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		        	try {
		        		Calendar c = Calendar.getInstance();
		        		// A stored "yyyy-MM-dd" value is shown again as "dd MMM yyyy"; a value
		        		// that does not parse keeps the placeholder.
		        		Date d = df.parse(fromDate);
		        		c.setTime(d);
		        		Date shownDate = c.getTime();
		        		SimpleDateFormat labelFormat = new SimpleDateFormat("dd MMM yyyy");
		        		fromDateText.setText(labelFormat.format(shownDate));
		        	}
		        	catch (ParseException e) {
		        		e.printStackTrace();
		        	}

		        }

		        if (!"".equals(toDate)) {
		        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		    		try {
		        		Calendar c = Calendar.getInstance();
		        		Date d = df.parse(toDate);
		        		c.setTime(d);
		        		Date shownDate = c.getTime();
		        		SimpleDateFormat labelFormat = new SimpleDateFormat("dd MMM yyyy");
		        		toDateText.setText(labelFormat.format(shownDate));
		        	}
		        	catch (ParseException e) {
		        		e.printStackTrace();
		        	}
		        }
		        
		        // The panel is shown again only if the user left it open; it is not hidden here.
		        if (datePanelVisible) {
		        	datePanel.setVisibility(View.VISIBLE);
		        }
        	}
        }
        // The cached orientation is refreshed from the default display.
        orientation = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        getMainActivity().registerObserver(this);
        // Tells the activity which node is current before the load callbacks run.
        getCallback().setCurrentItem(root);

        // A ready PlayerController root calls onLoadFinished instead of posting another refresh.
        if ((root instanceof PlayerController) && ((PlayerController) root).isReady()) {
            // A root not yet ready starts the waiting view through onLoadStarted.
            getBrowserListener().onLoadFinished();
        } else {
            getBrowserListener().onLoadStarted();
        }

        if (root != null) {
            /*
             * Tell the main activity about the media type and the root node.
             */
            getCallback().setCurrentMediaType(root.getMediaType());
            getCallback().setCurrentRootNode(root.getFlowPath());
        }

        // The layout is chosen again because the view preference or orientation may have changed
        // while paused.
        selectLayout();

        // Update items loaded status
        itemsLoaded = browserAdapter.getCount() > 0;
        // itemsLoaded is recomputed from the adapter so focus is requested only when items exist.
        requestListFocus();

        // Update view with real current edit state
        update(null, new CollectionEditState());

        // Resets the action bar title and makes the ad area visible.
        ActionBarHelper.resetTitle((ActionBarActivity)getActivity());

        ((MainActivity)getActivity()).updateAdVisibility(true);

        // finish a pending Dropbox login
        if (root != null) {
            // Exact DropboxSource roots that are not linked try to finish authentication; on
            // success a toast appears and the current item plays.
            if (root.getClass().equals(DropboxSource.class)) {
                DropboxManager manager = DropboxManager.getInstance();
                if (!manager.isLinked()) {
                    if (manager.finishAuthentication()) {
                        Toast.makeText(MainActivity.getAppContext(),
                                R.string.dropbox_login, Toast.LENGTH_SHORT).show();

                        getCallback().playCurrentItem();

                    }
                }
            }
        }
        // During an edit the leading new-playlist entry is removed, so it cannot be tapped while a
        // collection action is running.
        if ((root != null) && root.getSubItems().size() > 0) {
            final Class<? extends MediaObject> topItemClass = root.getSubItems().elementAt(0).getClass();
            if (NewPlaylistItem.class.equals(topItemClass)) {
                if (AviaTheApp.getInstance().getPlaylistAction() != PlaylistAction.NONE) {
                    root.getSubItems().removeElementAt(0);
                    browserAdapter.clear();
                }
            }
        }
        // Album and playlist roots show the info panel with the latest text; other roots leave it
        // as the layout defines.
        if (root != null) {
            if (root.getFlowPath() != null) {
                if (albumPanel != null) {
                    if (root.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST) {
                        albumPanel.setVisibility(View.VISIBLE);
                        albumInfoText.setText(songInfo);
                    } else if (root.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ALBUMS_ALBUM) {
                        albumPanel.setVisibility(View.VISIBLE);
                        albumInfoText.setText(albumInfo);
                    }
                }
            }
        }

        // restore the saved list position, if any
        restoreListPosition();
        // Items already in the adapter switch the flipper to the grid or list without waiting for
        // a callback.
        if (browserAdapter.getCount() > 0) {
            onItemsShown();
        }
        // register the refresh receiver
        getAppContext().registerReceiver(mediaReceiver, new IntentFilter("com.selteza.android.refresh_browser_fragment"));
    }

    /**
     * Saves the root, the scroll state, the adapter items and, for an RmmsBrowseAdapter, its
     * filters; onCreate and onCreateView read them back through SavedBrowserState.
     */
    @Override
    public void onSaveInstanceState(Bundle sceneState) {
        super.onSaveInstanceState(sceneState);
        // The save object is disposed after writing into the bundle.
        final SavedBrowserState toSave = SavedBrowserState.createForSave();
        if (root != null) {
            toSave.setRoot(root);
        } else {
            Mint.leaveBreadcrumb("Inside onSaveInstanceState() and mRoot is null");
        }
        // A live list provides its scroll state; after onDestroyView the values captured in
        // setUserVisibleHint are saved instead.
        if (activeListView != null) {
            toSave.setListState(activeListView.onSaveInstanceState());
            toSave.setPosition(activeListView.getFirstVisiblePosition());
        } else if (savedListState != null) {
            toSave.setPosition(savedFirstVisible);
            toSave.setListState(savedListState);
        }
        if (browserAdapter != null) {
            toSave.setItems(browserAdapter.getItems());
            if (browserAdapter instanceof RmmsBrowseAdapter) {
                toSave.setFilters(((RmmsBrowseAdapter) browserAdapter).getFilters());
            }
        }
        toSave.saveTo(sceneState);
        toSave.dispose();
    }

    /**
     * The adapter reports to this fragment while it is started; onStop removes the listener so no
     * callbacks touch a stopped fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        browserAdapter.setLifecycle(getBrowserListener());
        AnalyticsTracker.trackScreen("BrowserFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        browserAdapter.setLifecycle(null);
    }
    
    /**
     * In a pager this is called for each page, even before its view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The options menu is rebuilt because the date panel item depends on this fragment's root.
        // A pager makes a new page visible before the page is attached; it has no activity yet.
        if (isVisibleToUser) {
            // A page that becomes visible reloads its root; the menu is rebuilt only when an
            // activity is attached.
            reloadRoot();
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        } else {
            // this fragment is not visible
            if (activeListView != null) {
                // A page leaving view keeps its scroll state for onSaveInstanceState once its view
                // is gone.
                savedListState = activeListView.onSaveInstanceState();
                savedFirstVisible = activeListView.getFirstVisiblePosition();
            }    
        	if (browserAdapter != null) {
                browserAdapter.hasItems();    		
        	}
        }
    }

    /**
     * Used for logging; prints the root and the adapter, or "null" for the adapter.
     */
    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder("BrowserFragment{");
        buf.append("mRoot=").append(root);
        if (browserAdapter != null)
            buf.append(", mBrowserAdapter=").append(browserAdapter);
        else
            buf.append(", mBrowserAdapter=null");
        buf.append('}');
        return buf.toString();
    }
    
    /**
     * onResume calls this directly with a fresh CollectionEditState, and MainActivity calls it
     * while the observer is registered; data must be a UiState, and a COLLECTION_EDIT_MODE state
     * must be a CollectionEditState.
     */
    @Override
    public void update(Observable observable, Object data) {
        StateKind state = ((UiState) data).getState();
        switch (state) {
            case COLLECTION_EDIT_MODE:

                // The app-wide action decides the branch; the edit mode from the state is read
                // only when no action is already set.
                PlaylistAction afterAction = AviaTheApp.getInstance().getPlaylistAction();
                switch (afterAction) {
                    case NONE:
                        // With no action set, the state's edit mode is used. A non-empty devices
                        // map on a playlist root then opens the confirmation dialog for that
                        // delete mode, e.g. PHOTO_ALBUM_DELETE shows notify_photo_playlist.
                        afterAction = ((CollectionEditState) data).getEditMode();
                        Map<PlaylistBase, MediaObject> devices = AviaTheApp
                                .getInstance().getDevicesMap();
                        if (devices != null) {
                            if (devices.size() > 0) {
                                if (isPlaylistRoot(root.getFlowPath())) {
                                    if (afterAction == PlaylistAction.PLAYLIST_DELETE) {
                                    	
                                    	AlertDialog dialog = createConfirmDialog(getString(R.string.notify_music_playlist));
                                    	dialog.show();
                                    } else if (afterAction == PlaylistAction.PHOTO_ALBUM_DELETE) {
                                    	AlertDialog dialog = createConfirmDialog(getString(R.string.notify_photo_playlist));
                                    	dialog.show();
                                    } else if (afterAction == PlaylistAction.VIDEO_PLAYLIST_DELETE) {
                                    	AlertDialog dialog = createConfirmDialog(getString(R.string.notify_video_playlist));
                                    	dialog.show();
                                    }
                                }
                            }
                        }
                        
                        // An edit mode reloads a TypedSource root so its list reflects the edited
                        // collection.
                        if (afterAction == PlaylistAction.PHOTO_ALBUM_EDIT ||
                                afterAction == PlaylistAction.PLAYLIST_EDIT ||
                                afterAction == PlaylistAction.VIDEO_PLAYLIST_EDIT) {
                            if (root instanceof TypedSource) {
                                root.resetSubItems();
                                ((TypedSource) root).attach(AviaTheApp.getInstance()
                                        .getApplicationContext());
                            }
                        }
                        // Every branch ends by clearing the adapter so the list redraws for the
                        // new mode.
                        browserAdapter.clear();
                        break;
                    case PLAYLIST_DELETE:
                    case PHOTO_ALBUM_DELETE:
                    case VIDEO_PLAYLIST_DELETE:
                        // During a delete mode the leading new-playlist entry is removed, as
                        // onResume also does.
                        if (root.getSubItems().size() > 0) {
                            final Class<? extends MediaObject> topItemClass = root.getSubItems()
                                    .elementAt(0).getClass();
                            if (NewPlaylistItem.class.equals(topItemClass)) {
                                if (afterAction != PlaylistAction.NONE) {
                                    root.getSubItems().removeElementAt(0);
                                    browserAdapter.clear();
                                }
                            }
                        }
                        browserAdapter.clear();
                        break;
                    // Unknown actions and unknown state kinds are logged and still clear the
                    // adapter.
                    default:
                        Logger.logDebug("Unhandled collectionEditMode:" + afterAction);
                        browserAdapter.clear();
                        break;
                }
                break;
            default:
                Logger.logDebug("Unhandled OBSERVABLE_TYPE:" + state);
                browserAdapter.clear();
                break;
        }
    }

}
