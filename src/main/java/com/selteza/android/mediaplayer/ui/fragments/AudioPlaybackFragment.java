/*
 * Shows the audio now-playing screen: a ViewSwitcher flips between track controls and the play
 * queue, both fed by a PlaybackController taken from the host callback. attachPlayback stores that
 * controller and registers a broadcast receiver, then refreshSections submits query commands whose
 * listeners fill the track, progress and state views; detachPlayback undoes both. onResume
 * attaches, sends a message through the controller's binder, starts a 200 ms progress poll and
 * observes MainActivity for UI state; onPause reverses these. A static weak reference lets the
 * static reply handler and refresh task reach the fragment without holding it, and ticket search
 * and swipe gestures share the same controller.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.command.GetCurrentItemCommand;
import com.selteza.android.command.GetDurationCommand;
import com.selteza.android.command.GetMediaItemCommand;
import com.selteza.android.command.GetPositionCommand;
import com.selteza.android.command.IsPlayingCommand;
import com.selteza.android.command.IsRepeatModeCommand;
import com.selteza.android.command.IsShuffledCommand;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.controls.LazyLoadImageView;
import com.selteza.android.drawable.ThemeException;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.helpers.NameDialog;
import com.selteza.android.helpers.ShareUtils;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.imagecache.ImageCacheManager.ScaleType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.KeyHandler;
import com.selteza.android.mediaplayer.MenuActionListener;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.ActivityHolder;
import com.selteza.android.mediaplayer.interfaces.ActivityState;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.activities.PrefsPageStubHubLocation;
import com.selteza.android.mediaplayer.ui.actionbar.ActionBarHelper;
import com.selteza.android.mediaplayer.ui.state.CollectionEditState;
import com.selteza.android.mediaplayer.ui.state.UiState;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playback.playlist.PlaylistEntry;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.storage.PlaylistBase;
import com.selteza.android.upnp.PidManager;
import com.selteza.android.webdata.EventInfo;
import com.selteza.android.webdata.JsonFetcher;
import com.selteza.android.webdata.PipeRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as an ActivityHolder for command submission and as an Observer of MainActivity's UI state,
 * so it must be registered with the host before update calls arrive.
 */
public class AudioPlaybackFragment extends SeltezaSherlockFragment implements ActivityHolder, Observer {

    /**
     * Set in onCreateView to the instance whose view was built last; getInstance reads it so
     * static helpers never keep a destroyed fragment alive.
     */
    private static WeakReference<AudioPlaybackFragment> fragmentRef = null;
    private static String playlistModeKey = "playlistMode";

    /**
     * One reply channel shared by every instance; it goes out as replyTo on the messages sent in
     * onResume and onPause, and its handler looks up the live fragment through getInstance.
     */
    static final Messenger replyMessenger = new Messenger(new IncomingHandler());
    /**
     * Static guard for ticket fetches: it holds the uuid of the request whose download is in
     * progress and is reset to null once that fetch ends, whether it succeeds or fails.
     */
    static ParcelUuid activeTicketUuid = null;

    static Handler uiHandler = new PlaybackHandler();

    private ViewSwitcher switcher = null;
    private ViewGroup playbackLayout = null;
    private ViewGroup playlistLayout = null;
    PlaylistAdapter playlistAdapter = null;
    ListView playlistView = null;
    LazyLoadImageView albumArtView = null;
    ProgressBar timelineBar = null;
    TextView timeView;
    TextView currentTimeView;
    ImageButton pauseButton;
    ImageButton shuffleButton;
    ImageButton repeatButton;
    ImageView bannerImage = null;

    TextView title2View;
    TextView album2View;
    TextView artist2View;
    TextView next2View;
    TextView next1View;
    CheckBox inPlaylistCheckBox;
    private RatingBar ratingBar;
    private ImageButton playlistButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    protected boolean landscape;
    protected PlaybackController audioInterface;

    /**
     * When true the switcher shows the queue layout; when false it shows the playback controls.
     * newInstance, onCreate, onCreateView and togglePlaylistMode set it.
     */
    boolean playlistShown = false;

    private String remoteFragmentTag = "remote.control.fragment.tag";

    /**
     * elapsedRealtime of the last adapter refresh done by DelayedRefreshTask; onPreExecute
     * compares against it to skip a refresh made within the last second.
     */
    private long lastUpdateTime = 0;

    PlaybackManager.PlaybackController uiListener = null;

    final int defaultIndex = 0;
    KeyHandler mediaHolder = null;
    MenuActionListener serviceHolder = null;
    /**
     * Pool of five core threads that runs the progress poll; onDestroy shuts it down, so no task
     * can be scheduled on it after that.
     */
    ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(5);
    /**
     * Handle to the repeating progress poll; onPause cancels it and nulls it, and onResume creates
     * a fresh one.
     */
    private ScheduledFuture<?> progressFuture = null;
    private AudioPlaybackFragment.DelayedRefreshTask refreshTask = null;
    TicketSearchTask ticketTask = null;
    Messenger serviceMessenger = null;
    private boolean receiverRegistered = false;
    GestureDetector gestureDetector = null;
    JSONObject ticketResults = null;
    /**
     * The ticket request the screen currently wants; TicketSearchTask.showTickets applies a result
     * only when its own uuid equals this, which drops replies to older searches.
     */
    ParcelUuid currentUuid = null;
    String lastSearch = null;
    /**
     * Rebuilt by showTicketDialog in the same order as the dialog rows, so a row position is also
     * the index of its EventInfo here.
     */
    Vector<EventInfo> ticketItems = new Vector<EventInfo>();
    MenuItem shareMenuItem = null;

    List<Dialog> openDialogs = new ArrayList<Dialog>();

    /**
     * Sets playlistShown directly on the new object and also stores the flag under playlistModeKey
     * in the arguments bundle.
     */
    public static AudioPlaybackFragment newInstance(boolean playlist) {
        AudioPlaybackFragment f = new AudioPlaybackFragment();
        f.playlistShown = playlist;

        Bundle args = new Bundle();
        args.putBoolean(playlistModeKey, playlist);
        f.setArguments(args);

        return f;
    }

    private Runnable progressUpdater = new PlaybackPostRunnable(this);

    private View.OnClickListener pauseClickListener = new PlaybackControlClickListener(this);
    private final View.OnClickListener playlistClickListener = new ShuffleToggleClickListener(this);
    private final View.OnClickListener nextClickListener = new NextTrackClickListener(this);
    private final View.OnClickListener prevClickListener = new PreviousTrackClickListener(this);
    private final View.OnClickListener shuffleClickListener = new PlayClickListener(this);
    private final View.OnClickListener repeatClickListener = new StopClickListener(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new ProgressSeekBarListener(this);
    private BroadcastReceiver playbackReceiver = new PlaybackBroadcastReceiver(this);
    private final RatingBar.OnRatingBarChangeListener ratingListener = new RatingChangeListener(this);


    /**
     * The precondition is a controller that reports isConnected; a disconnected one leads to
     * detachPlayback instead, which unregisters the receiver and leaves audioInterface null.
     */
    private void attachPlayback(final PlaybackController playbackInterface) {

        if (!playbackInterface.isConnected()) {
            detachPlayback();
            return;
        }

        // The flag stops a second registration when attach runs again from onCreateView, onResume
        // and update, and it is what lets detachPlayback unregister only after a registration.
        if (!receiverRegistered) {
            IntentFilter playbackFilter = new IntentFilter("com.selteza.android.playback.updated");
            playbackFilter.addAction("com.selteza.android.finish.nowplaying");
            getAppContext().registerReceiver(playbackReceiver, playbackFilter);
            receiverRegistered = true;
        }

        audioInterface = playbackInterface;

        // All three sections refresh, so the track, progress and state views catch up with the new
        // controller straight away.
        refreshSections(true, true, true);
    }

    /**
     * Each flag picks one group of query commands to submit; nothing is sent while no controller
     * is attached. For example, togglePlayPause passes only meta so the play, shuffle and repeat
     * state is queried again without asking for track or position.
     */
    final void refreshSections(boolean track, boolean progress, boolean meta) {

        if (audioInterface == null) {
            return;
        }

        if (track) {
            bindTrackListeners();
        }

        if (progress) {
            bindProgressListeners();
        }

        if (meta) {
            bindMetaListeners();
        }
    }

    /**
     * The share item is visible only for a current item with a file path whose provider is USB. If
     * there is no item, no path, or any Throwable, including a null controller, the item is
     * hidden. It does nothing until onPrepareOptionsMenu has found the menu item.
     */
    final void updateShareVisibility() {

        if (shareMenuItem == null) {
            return;
        }

        try {
            MediaItem item = audioInterface.getCurrentItem();

            if (item == null || item.getFilePath() == null) {
                shareMenuItem.setVisible(false);
            } else {
                shareMenuItem.setVisible(item.getProvider() == MediaConstants.SourceType.USB);
            }
        } catch (Throwable t) {
            shareMenuItem.setVisible(false);
        }

    }

    /**
     * Dismisses each tracked dialog in list order, then empties the list so later calls do not
     * dismiss the same dialogs again.
     */
    final void dismissDialogs() {

        ListIterator<Dialog> iter = openDialogs.listIterator();

        while (iter.hasNext()) {
            iter.next().dismiss();
        }

        openDialogs.clear();
    }

    /**
     * Builds the ticket list dialog from the "docs" array of the last search response. With no
     * response the dialog opens empty; if parsing fails partway, the rows already added stay and
     * the error is only logged.
     */
    private void showTicketDialog() {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        ContextThemeWrapper mcontext = new ContextThemeWrapper(activity, R.style.aViaAlertDialog);
        // A result of zero or more means the theme handler has a variant of the alert style; a
        // negative result keeps the base style.
        if (ThemeHandler.getInstance(getAppContext()).resolveVariantId(R.style.aViaAlertDialog) >= 0) {
            mcontext = new ContextThemeWrapper(activity,
                    ThemeHandler.getInstance(getAppContext()).resolveVariantId(R.style.aViaAlertDialog));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setTitle(getString(R.string.stubhub_recommended_tickets));
        final ListView ticketListView = new ListView(mcontext);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(mcontext,
                R.layout.simple_list_item, R.id.simple_list_item);
        // Both lists are cleared before they are filled so rows and ticketItems stay aligned
        // position for position.
        ticketItems.clear();
        listAdapter.clear();
        try {
            if (ticketResults != null) {
                JSONArray docs = ticketResults.getJSONArray("docs");
                for (int i = 0; i < docs.length(); i++) {
                    EventInfo evInfo = new EventInfo(docs.getJSONObject(i));
                    ticketItems.add(evInfo);
                    // Display description: city, state
                    listAdapter.add(evInfo.description + " : "
                            + evInfo.city + ", " + evInfo.state);
                    Logger.logDebug("Looked at ticket info");
                }
                // Sends the event to analytics with the document count as its value, and only when
                // a response was present.
                AnalyticsTracker.trackEvent("Stubhub", "displayTickets",
                        "Number of tickets", docs.length());
            }
        } catch (Exception e) {
            Logger.logError(">> Exception in onClickDialog");
        }
        ticketListView.setAdapter(listAdapter);
        ticketListView.setOnItemClickListener(new TicketClickListener(this));
        builder.setView(ticketListView);
        AlertDialog ticketDialog = builder.create();
        ticketDialog.show();
    }

    /**
     * Cycles the two-child ViewSwitcher with showNext until the wanted layout is current, tells
     * the callback whether the queue is active, moves focus to the pause button and, in queue
     * mode, scrolls to the playing row. Needs the fragment's view, since it calls getView without
     * a null check.
     */
    final void refreshLayout() {
        // switch between the playback and the playlist views
        if (switcher != null && playbackLayout != null && playlistLayout != null) {
            if (playlistShown) {
                while (switcher.getCurrentView() != playlistLayout) {
                    switcher.showNext();
                }
            } else {
                while (switcher.getCurrentView() != playbackLayout) {
                    switcher.showNext();
                }

                // The checkbox lives on the playback layout, so it is synced only when that layout
                // is shown.
                updateInPlaylistCheckbox();
            }

        }

        com.selteza.android.mediaplayer.interfaces.PlaybackController callback = getCallback();
        if (callback != null) {
            callback.setActive(playlistShown);
        }

        View pauseView = getView().findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.requestFocus();
        }

        if (playlistShown) {
            // getPlayingIndex returns -1 when nothing is playing, and no selection is made then.
            if (audioInterface != null && audioInterface.getPlayingIndex() != -1) {
                playlistView.setSelection(audioInterface.getPlayingIndex());
            }
        }
    }

    /**
     * Submits two lookups, the current item and the media item, each with a listener that gets the
     * result; any ordering between them is decided by the controller.
     */
    private void bindTrackListeners() {
        audioInterface.submit(this, new GetCurrentItemCommand(audioInterface,
                new NowPlayingItemListener(this)));
        audioInterface.submit(this, new GetMediaItemCommand(audioInterface, new ArtistVisibilityListener(this)));
    }

    /**
     * Position and duration are asked for separately, each through its own command and listener.
     */
    private void bindProgressListeners() {
        audioInterface.submit(this, new GetPositionCommand(audioInterface, new PositionListener(this)));

        audioInterface.submit(this, new GetDurationCommand(audioInterface, new DurationListener(this)));
    }

    /**
     * The repeat query passes false as its second argument, next to the listener that receives the
     * repeat state.
     */
    private void bindMetaListeners() {
        audioInterface.submit(this, new IsPlayingCommand(audioInterface, new PlaybackIconUpdater(this)));

        audioInterface.submit(this, new IsShuffledCommand(audioInterface, new AudioShuffleStateListener(this)));

        audioInterface.submit(this, new IsRepeatModeCommand(audioInterface, false, new RepeatAllStateListener(this)));
    }

    /**
     * Unregisters only a receiver this fragment registered, then drops the controller so the null
     * checks elsewhere skip playback work.
     */
    private void detachPlayback() {
        if (receiverRegistered) {
            getAppContext().unregisterReceiver(playbackReceiver);
            receiverRegistered = false;
        }
        audioInterface = null;
    }

    /**
     * Shows the checkbox only while a playlist is being created or edited and an edited playlist
     * exists, checked when that playlist contains the current item. If the lookup throws, the
     * error is logged and visibility stays VISIBLE with the previous check state.
     */
    private void updateInPlaylistCheckbox() {

        PlaylistBase playlist = AviaTheApp.getInstance().getEditedPlaylist();
        PlaylistAction playlistMode = AviaTheApp.getInstance().getPlaylistAction();

        if (inPlaylistCheckBox == null) {
            return;
        }

        if (playlist != null && (playlistMode == PlaylistAction.PLAYLIST_CREATE ||
                playlistMode == PlaylistAction.PLAYLIST_EDIT)) {
            inPlaylistCheckBox.setVisibility(View.VISIBLE);

            try {

                inPlaylistCheckBox.setChecked(playlist.containsItem(audioInterface.getCurrentItem()));

            } catch (Exception e) {
                Logger.logError(" generic exception in updateInPlaylistCheckbox", e);
                return;
            }
        } else {
            inPlaylistCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null both before any view was created and after the last instance has been
     * collected.
     */
    static AudioPlaybackFragment getInstance() {
        return (fragmentRef == null ? null : fragmentRef.get());
    }

    /**
     * Static so the shared replyMessenger keeps no fragment in memory; each message looks the
     * fragment up again and is ignored when there is none.
     */
    private static class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            AudioPlaybackFragment fragment = AudioPlaybackFragment.getInstance();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {

                // Message 3 starts a DelayedRefreshTask unless one is still pending or running; a
                // finished task, or none, allows a new one.
                case 3:
                    // Check running versions of android for AsyncTask
                    if ((fragment.refreshTask == null) ||
                            (fragment.refreshTask.getStatus() == AsyncTask.Status.FINISHED)) {
                        try {
                            // The refresh task starts only when the AsyncTask class can be loaded;
                            // otherwise the failure is logged and no refresh runs.
                            Class.forName("android.os.AsyncTask");
                            fragment.refreshTask = new DelayedRefreshTask();
                            fragment.refreshTask.execute();
                        } catch (ClassNotFoundException e) {
                            Logger.logError("Could not find asynctask class");
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Integer division drops the milliseconds before formatting; for example, 61500 ms becomes 61
     * seconds.
     */
    public String formatTime(int ms) {
        return TimeUtils.formatDuration(ms / 1000);
    }

    @Override
    public WeakReference<Activity> getActivity2() {
        // Each call wraps the current activity in a new weak reference, which holds null when the
        // fragment is detached.
        return new WeakReference<Activity>(getActivity());
    }

    /**
     * Static, so a task keeps no fragment reference; each step reaches the fragment through
     * getInstance. A run refreshes the queue list before the wait when the last refresh is more
     * than a second old, sleeps one second on a worker thread, then refreshes the list and all
     * three sections.
     */
    private static class DelayedRefreshTask extends AsyncTask<Void, Void, Void> {

        /**
         * An interrupted sleep counts as a finished wait, so the refresh after it still runs.
         */
        protected Void waitBeforeRefresh(Void... nothing) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Ignore
            }
            return null;
        }

        protected void finishRefresh(Void nothing) {

            // If the fragment has gone, the task stops here without touching any view.
            AudioPlaybackFragment frag = AudioPlaybackFragment.getInstance();
            if (frag == null) {
                return;
            }

            if (frag.playlistAdapter != null) {
                frag.playlistAdapter.refreshAndNotify();
                frag.lastUpdateTime = SystemClock.elapsedRealtime();
            }

            // Clearing the reference first lets the next message 3 start a new task.
            frag.refreshTask = null;
            frag.refreshSections(true, true, true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return (waitBeforeRefresh(params));
        }

        @Override
        protected void onCancelled() {
            // A cancelled task clears the reference so a later message can start over; onDestroy
            // cancels through this path.
            AudioPlaybackFragment frag = AudioPlaybackFragment.getInstance();
            if (frag != null) {
                frag.refreshTask = null;
            }
        }

        @Override
        protected void onPostExecute(Void nothing) {
            finishRefresh(nothing);
        }

        @Override
        protected void onPreExecute() {
            AudioPlaybackFragment frag = AudioPlaybackFragment.getInstance();
            if (frag == null) {
                return;
            }

            // For example, a refresh 300 ms ago skips this step and the refresh after the
            // one-second wait does it; a refresh 1500 ms ago refreshes now as well.
            if ((SystemClock.elapsedRealtime() - frag.lastUpdateTime) > 1000) {
                Logger.logDebug(" onPreExecute() Time to update");
                if (frag.playlistAdapter != null) {
                    frag.playlistAdapter.refreshAndNotify();
                    frag.lastUpdateTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    /**
     * Flips the mode and redraws at once, which also updates the callback's active flag and focus.
     */
    public void togglePlaylistMode() {
        playlistShown = !playlistShown;
        refreshLayout();
    }

    /**
     * Does nothing beyond logging when no controller is attached; otherwise it toggles by the
     * controller's playing state and then refreshes only the state section.
     */
    public void togglePlayPause() {
        if (audioInterface == null) {
            Logger.logError("Audio Interface is null.");
            return;
        }

        if (audioInterface.isPlaying()) {
            audioInterface.pause();
        } else {
            audioInterface.play();
        }

        refreshSections(false, false, true);
    }

    public boolean isPlaylistMode() {
        return playlistShown;
    }


    @Override
    public ActivityState getState() {
        // Starts as DESTROYED and moves to CREATED, RESUMED, PAUSED and back to DESTROYED in the
        // matching lifecycle methods.
        return playerState;
    }

    private ActivityState playerState = ActivityState.DESTROYED;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.logDebug("onActivityResult()");

        switch (requestCode) {

            // Request code 5 is handed to the playback service; only when it reports the result as
            // handled are the options menu rebuilt and a UI refresh posted on MainActivity.
            case 5: {
                com.selteza.android.mediaplayer.interfaces.PlaybackController controller = getCallback();
                if (controller != null) {
                    PlaybackService service = controller.getPlaybackService();
                    if (service != null) {
                        if (service.flingListFromRendererDialogResult(resultCode, data)) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.supportInvalidateOptionsMenu();
                            }
                            MainActivity.getInstance().postUiRefresh();
                        }
                    }
                }
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state overrides the value newInstance placed in the field; without one, the
        // field keeps its current value.
        if (savedInstanceState != null) {
            playlistShown = savedInstanceState.getBoolean(playlistModeKey, false);
        }

        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);

        playerState = ActivityState.CREATED;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.audio_fragment_menu, menu);

        // Replaces the menu icons with the theme's drawables after the resource is inflated.
        ThemeHandler.getInstance(getActivity()).setMenuIcons(menu);

        AviaTheApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reused for the background drawable id of each control button.
        int action;
        if (savedInstanceState != null) {
            playlistShown = savedInstanceState.getBoolean(playlistModeKey, false);
        }

        // isReady is not declared in this class; when it is set, the callback is marked inactive
        // before the view is built.
        if (isReady) {
            getCallback().setActive(false);
        }

        View v = inflater.inflate(R.layout.fragment_audio_playback, container, false);

        BackgroundStrategy backgroundStrategy = BackgroundStrategies.getStrategy();

        switcher = (ViewSwitcher) v.findViewById(R.id.nowplay_switcher);

        playbackLayout = (ViewGroup) v.findViewById(R.id.audio_playback_layout);
        playlistLayout = (ViewGroup) v.findViewById(R.id.audio_playlist_layout);

        // Set here, not in onCreate, so the static helpers find this instance as soon as its views
        // exist.
        fragmentRef = new WeakReference<AudioPlaybackFragment>(this);

        RelativeLayout mediaControlLayout = (RelativeLayout) v.findViewById(R.id.mediacontroller_layout);
        backgroundStrategy.setBackground(mediaControlLayout, R.drawable.background_media_control_selector);

        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        // Each control is optional in the layout; when it is present it gets its listener, a
        // themed drawable when the theme supplies one, and the square button background.
        if (pauseButton != null) {
            pauseButton.setFocusable(true);
            pauseButton.setOnClickListener(pauseClickListener);

            Drawable pauseDrawable = ThemeHandler.getInstance(getAppContext())
                    .getDrawable(R.drawable.ic_mc_pause_selector);
            if (pauseDrawable != null) {
                pauseButton.setImageDrawable(pauseDrawable);
            }

            action = R.drawable.button_background_square;
            backgroundStrategy.setBackground(pauseButton, action);
        }

        nextButton = (ImageButton) v.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(nextClickListener);

            Drawable nextDrawable = ThemeHandler.getInstance(getAppContext())
                    .getDrawable(R.drawable.ic_mc_skip_forward_selector);
            if (nextDrawable != null) {
                nextButton.setImageDrawable(nextDrawable);
            }
            action = R.drawable.button_background_square;
            backgroundStrategy.setBackground(nextButton, action);
        }

        prevButton = (ImageButton) v.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(prevClickListener);

            Drawable prevDrawable = ThemeHandler.getInstance(getAppContext())
                    .getDrawable(R.drawable.ic_mc_skip_backward_selector);
            if (prevDrawable != null) {
                prevButton.setImageDrawable(prevDrawable);
            }

            action = R.drawable.button_background_square;
            backgroundStrategy.setBackground(prevButton, action);
        }

        shuffleButton = (ImageButton) v.findViewById(R.id.shuffle);
        if (shuffleButton != null) {
            shuffleButton.setVisibility(View.VISIBLE);
            shuffleButton.setOnClickListener(shuffleClickListener);
            // Moving focus left from shuffle goes to the playlist button.
            shuffleButton.setNextFocusLeftId(R.id.playlist_button);

            Drawable shuffleOffDrawable = ThemeHandler.getInstance(getAppContext())
                    .getDrawable(R.drawable.mc_shuffle_off_selector);
            if (shuffleOffDrawable != null) {
                shuffleButton.setImageDrawable(shuffleOffDrawable);
            }

            action = R.drawable.button_background_square;
            backgroundStrategy.setBackground(shuffleButton, action);
        }

        repeatButton = (ImageButton) v.findViewById(R.id.repeat);
        if (repeatButton != null) {
            repeatButton.setVisibility(View.VISIBLE);
            repeatButton.setOnClickListener(repeatClickListener);

            Drawable repeatOffDrawable = ThemeHandler.getInstance(getAppContext())
                    .getDrawable(R.drawable.mc_repeat_off_selector);
            if (repeatOffDrawable != null) {
                repeatButton.setImageDrawable(repeatOffDrawable);
            }

            action = R.drawable.button_background_square;
            backgroundStrategy.setBackground(repeatButton, action);
        }

        playlistButton = (ImageButton) v.findViewById(R.id.playlist_button);
        if (playlistButton != null) {
            playlistButton.setVisibility(View.VISIBLE);
            playlistButton.setOnClickListener(playlistClickListener);

            Drawable playlistDrawable = ThemeHandler.getInstance(getAppContext())
                    .getDrawable(R.drawable.btn_my_playlist);
            if (playlistDrawable != null) {
                playlistButton.setImageDrawable(playlistDrawable);
            }

            action = R.drawable.button_background_square;
            backgroundStrategy.setBackground(playlistButton, action);
        }

        // The view is cast to SeekBar before the instanceof test; only a seek bar gets the
        // listener, progress drawable and thumb.
        timelineBar = (SeekBar) v.findViewById(R.id.timeline);
        if (timelineBar != null && timelineBar instanceof SeekBar) {
            SeekBar timelineSeek = (SeekBar) timelineBar;
            timelineSeek.setOnSeekBarChangeListener(seekListener);

            Drawable progressBarDrawable = ThemeHandler.getInstance(getAppContext())
                    .getDrawable(R.drawable.mc_progress_bar);
            if (progressBarDrawable != null) {
                timelineSeek.setProgressDrawable(progressBarDrawable);
            }

            Drawable thumbDrawable = ThemeHandler.getInstance(getAppContext())
                    .getDrawable(R.drawable.mc_scrub_selector);

            if (thumbDrawable != null) {
                timelineSeek.setThumb(thumbDrawable);
            }

        }

        ratingBar = (RatingBar) v.findViewById(R.id.ratings);
        if (ratingBar != null) {
            ratingBar.setOnRatingBarChangeListener(ratingListener);
        }

        inPlaylistCheckBox = (CheckBox) v.findViewById(R.id.in_playlist);
        if (inPlaylistCheckBox != null) {
            // A new listener object is created for the checkbox each time the view is built.
            inPlaylistCheckBox.setOnClickListener(new AddToPlaylistListener(this));
        }

        timeView = (TextView) v.findViewById(R.id.time);
        currentTimeView = (TextView) v.findViewById(R.id.time_current);

        TextView title1View = (TextView) v.findViewById(R.id.Title1);
        TextView artist1View = (TextView) v.findViewById(R.id.Artist1);
        TextView album1View = (TextView) v.findViewById(R.id.Album1);

        title2View = (TextView) v.findViewById(R.id.Title2);
        album2View = (TextView) v.findViewById(R.id.Album2);
        artist2View = (TextView) v.findViewById(R.id.Artist2);

        next1View = (TextView) v.findViewById(R.id.Next1);
        next2View = (TextView) v.findViewById(R.id.Next2);

        // title1View, artist1View, album1View and next1View are used without null checks, so the
        // layout must define them. A ThemeException falls back to the resource color.
        try {
            int playbackColor = ThemeHandler.getInstance(getAppContext()).
                    getColor(R.color.text_nowplaying_small);

            title1View.setTextColor(playbackColor);
            artist1View.setTextColor(playbackColor);
            album1View.setTextColor(playbackColor);
            next1View.setTextColor(playbackColor);

        } catch (ThemeException e1) {

            int playbackColor = getResources().getColor(R.color.text_nowplaying_small);

            title1View.setTextColor(playbackColor);
            artist1View.setTextColor(playbackColor);
            album1View.setTextColor(playbackColor);
            next1View.setTextColor(playbackColor);
        }

        albumArtView = (LazyLoadImageView) v.findViewById(R.id.albumart);
        // albumArtView is used without a null check, so the layout must define the album art view.
        albumArtView.setAnimateOnLoad(false);

        // Attaches before the adapter is built so the adapter constructor can read the queue size
        // from the controller.
        attachPlayback(getCallback().getPlaybackManager());

        playlistView = (ListView) v.findViewById(android.R.id.list);

        // The adapter is an inner class that reads the controller on each refresh, so it follows
        // later attach and detach calls.
        playlistAdapter = new PlaylistAdapter(getAppContext());
        playlistView.setAdapter(playlistAdapter);

        Drawable selector = ThemeHandler.getInstance(getAppContext()).
                getDrawable(R.drawable.browser_list_selector);

        // Uses the theme's list selector when there is one, else the selector resource.
        if (selector != null) {
            playlistView.setSelector(selector);
        } else {
            playlistView.setSelector(R.drawable.browser_list_selector);
        }

        playlistView.setOnItemClickListener(new PlaylistItemClickListener(this));

        // The detector keeps its own scroll anchor and toast; the view's touch listener is given
        // this fragment.
        gestureDetector = new GestureDetector(new SwipeGestureListener());

        v.setOnTouchListener(new PlaybackTouchListener(this));

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll executor first; tasks already running may finish, but no new ones start.
        scheduler.shutdown();

        playlistAdapter = null;

        // getCallback is used without a null check, so the host must still provide the callback at
        // destroy time.
        getCallback().release();

        // Both tasks are cancelled with interruption allowed and their references cleared, so
        // their callbacks find no task to reset.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (ticketTask != null) {
            ticketTask.cancel(true);
            ticketTask = null;
        }

        playerState = ActivityState.DESTROYED;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {

            // Home pops the fragment back stack when an activity and fragment manager are present.
            case (android.R.id.home): {

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    if (fm != null) {
                        fm.popBackStack();
                    }
                }

                retVal = true;
                break;
            }

            // The AUDIO mapping is removed from the browsing manager before the queue is cleared,
            // and both happen only with an attached controller.
            case R.id.clear_queue:
                if (audioInterface != null) {
                    BrowsingManager.getInstance().removeTypeMapping(MediaType.AUDIO);
                    audioInterface.clearQueue();
                }

                retVal = true;
                break;

            case R.id.save_queue:
                // The dialog is built on MainActivity's instance; the listener given to it holds
                // this fragment.
                new NameDialog(MainActivity.getInstance(), null, null, MediaType.AUDIO,
                        new PlaylistSaveListener(this)).createDialog().show();

                retVal = true;
                break;

            case R.id.menu_ticket:
                showTicketDialog();
                retVal = true;
                break;

            case R.id.share_audio:
                // Any Throwable, including a null controller, is swallowed, so a failed share does
                // nothing visible.
                try {
                    ShareUtils.shareMedia(audioInterface.getCurrentItem(), getActivity());
                } catch (Throwable t) {

                }
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Message 2 is sent only when onResume created serviceMessenger for non-stopped playback.
     * Detaching, stopping progress polling and removing the observer happen either way. The host
     * must be a MainActivity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressFuture != null) {
            // cancel(false) lets a poll already in progress finish without being interrupted.
            progressFuture.cancel(false);
            progressFuture = null;
        }
        detachPlayback();
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }

        getMainActivity().unregisterObserver(this);

        playerState = ActivityState.PAUSED;

        ((MainActivity) getActivity()).setDrawerEnabled(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Without a search result, ticketResults is null and getInt throws; the catch logs this
        // and leaves the item's visibility unchanged.
        final MenuItem item = menu.findItem(R.id.menu_ticket);

        if (item != null) {
            try {
                // If there are results then display the "Tickets" button
                // and show a dialog when the button is clicked
                if (ticketResults.getInt("numFound") > 0) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            } catch (Exception e) {
                Logger.logError(">> Failed to get ticket results");
            }
        }

        // The menu item is cached so updateShareVisibility can be called again later without the
        // menu.
        shareMenuItem = menu.findItem(R.id.share_audio);
        updateShareVisibility();

        // The superclass call comes after this fragment has set its own items.
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        int pidID = 0;

        // Registers before the initial update so this fragment also gets state changes that
        // follow.
        getMainActivity().registerObserver(this);
        // Runs the observer path once with a new CollectionEditState instead of waiting for the
        // first notification.
        update(null, new CollectionEditState());
        
        attachPlayback(getCallback().getPlaybackManager());

        if (audioInterface == null) {
            Logger.logError("Audio Interface is null.");
        } else if (!audioInterface.isStopped()) {
            serviceMessenger = new Messenger(audioInterface.getBinder());
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // With playback stopped, the screen pops itself off the back stack and returns before
            // polling, layout and menu setup. The state stays unchanged and the drawer is not
            // touched.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm != null) {
                    fm.popBackStack();
                }
            }
            return;
        }

        if (playlistAdapter != null) {
            playlistAdapter.refreshAndNotify();
        }

        try {
            // Starts polling with no delay and repeats every 200 ms on the executor; if scheduling
            // fails the error is only logged and the screen shows no progress.
            progressFuture = scheduler.scheduleAtFixedRate(progressUpdater, 0, 200, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.logError("Excpetion Caught scheduling the scrub bar timer. " + e);
        }

        // Read before refreshLayout and before queue cells are built; the adapter hides the album
        // field in portrait.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        refreshLayout();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();

            PidManager pidManager = (PidManager) PidManager.getInstance(getAppContext());
            pidID = pidManager.pickPid(pidID);

            // Only the analytics flag differs between the two branches; both clear the action bar
            // title.
            if (pidID >= 0x7f010000 && pidID <= 0x7f01000f) {
                AnalyticsTracker.trackUpgradeStatus("AudioPlaybackFragment:onResume", true);
                ActionBarHelper.setTitle((ActionBarActivity)activity, null);
            } else {
                AnalyticsTracker.trackUpgradeStatus("AudioPlaybackFragment:onResume", false);
                ActionBarHelper.setTitle((ActionBarActivity)activity, null);
            }

            // The host is cast to MainActivity, so the fragment works only inside that activity;
            // ads are hidden while it is shown.
            MainActivity a = (MainActivity) activity;
            a.updateAdVisibility(false);
        }

        playerState = ActivityState.RESUMED;
        ((MainActivity) getActivity()).setDrawerEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(playlistModeKey, playlistShown);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The local backend's now-playing flag is true from onStart until onStop sets it back to
        // false.
        PlaybackServiceLocalBackend.getInstance().setLocalPlaybackOnNowPlayingScreen(true);
        AnalyticsTracker.trackScreen("AudioPlaybackFragment");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Marks the callback active again once the screen is no longer visible.
        getCallback().setActive(true);

        PlaybackServiceLocalBackend.getInstance().setLocalPlaybackOnNowPlayingScreen(false);
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a non-null UiState; a null or another type throws here.
        UiState state = (UiState)data;

        switch(state.getState()) {

            // In collection edit mode the queue rows are rebuilt so their checkboxes match, and
            // the playback checkbox is synced.
            case COLLECTION_EDIT_MODE:
                if (playlistAdapter != null) {
                    playlistAdapter.refreshAndNotify();
                }

                updateInPlaylistCheckbox();
                break;

            case AUDIO_INTERFACE_CONNECTED:

                // Reattaches to the newly connected controller, then refreshes the list and
                // reselects the playing row in queue mode. playlistAdapter is used without a null
                // check here.
                attachPlayback(getCallback().getPlaybackManager());

                playlistAdapter.refreshAndNotify();

                if (playlistShown) {
                    if (audioInterface != null && audioInterface.getPlayingIndex() != -1) {
                        playlistView.setSelection(audioInterface.getPlayingIndex());
                    }
                }

                break;

            default:
                break;
        }
    }


    /**
     * The list count is the controller's queue size read at build time and on each refresh, and
     * rows are drawn from controller entries on demand. An item is its position, and its id comes
     * from the entry's id.
     */
    class PlaylistAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Shared by getItemId and getView, so it holds whichever entry was read last; getView
         * reads it right after setting it.
         */
        private PlaylistEntry cachedEntry;
        /**
         * Holds the queue size used as the row count, not a playing position; it is -1 while no
         * controller is attached.
         */
        private int currentIndex = -1;

        public PlaylistAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            if(audioInterface == null) {
                currentIndex = -1;
                Logger.logError("Audio Interface is null.");
            } else {
                currentIndex = audioInterface.getSize();
            }
        }

        /**
         * Same update as refreshAndNotify without notifying the list, so the list keeps its old
         * rows until something notifies it.
         */
        public void refreshCount() {

            if(audioInterface == null) {
                currentIndex = -1;
                Logger.logError("Audio Interface is null.");
            } else {
                currentIndex = audioInterface.getSize();
            }
        }

        /**
         * Notifies the list in both cases; when detached it sets the count to -1.
         */
        public void refreshAndNotify() {

            if(audioInterface == null) {
                currentIndex = -1;
                Logger.logError("Audio Interface is null.");
            } else {
                currentIndex = audioInterface.getSize();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return currentIndex;
        }

        @Override
        public Object getItem(int i) {
            // The item is its own position boxed as an Integer; rows are resolved through getEntry
            // instead.
            return i;
        }

        /**
         * Ids follow entries, not positions, when the entry exists: the hash of the entry's id is
         * used, else the position itself.
         */
        @Override
        public long getItemId(int i) {
            if (audioInterface != null) {
                cachedEntry = audioInterface.getEntry(i);
                return cachedEntry != null ? cachedEntry.getId().hashCode() : i;
            } else {
                return i;
            }
        }

        /**
         * Uses the view-holder pattern: colors and child views are resolved only when a cell is
         * inflated, and recycled cells reuse them through the tag. Each call then resets padding,
         * background, colors and checkbox, since a recycled cell still holds another row's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PlaylistViewHolder holder;
            BackgroundStrategy backgroundStrategy = BackgroundStrategies.getStrategy();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nowplaying_playlist_list_cell, parent, false);

                holder = new PlaylistViewHolder();
                holder.albumArtView = (LazyLoadImageView) convertView.findViewById(R.id.albumart);
                holder.albumArtView.setAsyncLoad(true);
                holder.albumArtView.setAnimateOnLoad(true);

                holder.artistView = (TextView) convertView.findViewById(R.id.artist_name);
                holder.albumView = (TextView) convertView.findViewById(R.id.artist_album);
                holder.durationView = (TextView) convertView.findViewById(R.id.artist_duration);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);

                // Each themed color falls back to the resource color on ThemeException, and the
                // holder keeps both normal and promoted colors for recoloring later.
                try {
                    holder.artistColor = ThemeHandler.getInstance(getAppContext()).
                            getColor(R.color.text_nowplaying_small);
                    holder.artistView.setTextColor(holder.artistColor);
                    holder.albumView.setTextColor(holder.artistColor);
                    holder.durationView.setTextColor(holder.artistColor);
                } catch (ThemeException e) {
                    holder.artistColor = getResources().getColor(R.color.text_nowplaying_small);
                    holder.artistView.setTextColor(holder.artistColor);
                    holder.albumView.setTextColor(holder.artistColor);
                    holder.durationView.setTextColor(holder.artistColor);
                }

                try {
                    holder.titleColor = ThemeHandler.getInstance(getAppContext()).
                            getColor(R.color.text_color_primary);
                    holder.titleView.setTextColor(holder.titleColor);
                } catch (ThemeException e) {
                    holder.titleColor = getResources().getColor(R.color.text_color_primary);
                    holder.titleView.setTextColor(holder.titleColor);
                }

                try {
                    holder.promotedColor = ThemeHandler.getInstance(getAppContext()).
                            getColor(R.color.promoted_text_nowplaying);
                } catch (ThemeException e) {
                    holder.promotedColor = getResources().getColor(R.color.promoted_text_nowplaying);
                }

                try {
                    holder.promotedSmallColor = ThemeHandler.getInstance(getAppContext()).
                            getColor(R.color.promoted_text_nowplaying_small);
                } catch (ThemeException e) {
                    holder.promotedSmallColor = getResources().getColor(R.color.promoted_text_nowplaying_small);
                }

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.in_playlist);

                convertView.setTag(holder);

                // Checked only when a cell is inflated, so a recycled cell keeps the album
                // visibility it was built with.
                if (!landscape) {
                    holder.albumView.setVisibility(View.GONE);
                }

            } else {
                holder = (PlaylistViewHolder) convertView.getTag();
            }

            if (audioInterface != null) {
                cachedEntry = audioInterface.getEntry(position);

                if (cachedEntry != null && cachedEntry.getItem() != null) {
                    // Items without a thumbnail load unscaled; items with one are scaled to fit.
                    if (cachedEntry.getItem().getThumbnail() == null) {
                        holder.albumArtView.setMediaObject(cachedEntry.getItem(), ScaleType.NO_SCALE, true);
                    } else {
                        holder.albumArtView.setMediaObject(cachedEntry.getItem(), ScaleType.FIT, true);
                    }

                    holder.titleView.setText(cachedEntry.getItem().getTitle());
                    holder.artistView.setText(cachedEntry.getItem().getArtist());

                    holder.albumView.setText(cachedEntry.getItem().getAlbum());

                    String dataString = cachedEntry.getItem().getDuration();
                    // The duration string is parsed into seconds and then formatted; an empty or
                    // missing string leaves the cell blank rather than showing an old value.
                    if (dataString != null && !dataString.isEmpty()) {
                        holder.durationView.setText(TimeUtils.formatDuration(
                                TimeUtils.parseDurationSeconds(cachedEntry.getItem().getDuration())));
                    } else {
                        holder.durationView.setText("");
                    }

                    // The playing row gets 4 px padding and the currently-playing background;
                    // other rows reset to no padding and no background, which matters for recycled
                    // cells.
                    if (audioInterface.getPlayingIndex() == position) {
                        holder.albumArtView.setPadding(4, 4, 4, 4);

                        int action = R.color.playlist_currently_playing;
                        backgroundStrategy.setBackground(holder.albumArtView, action);

                    } else {
                        holder.albumArtView.setPadding(0, 0, 0, 0);

                        holder.albumArtView.setBackgroundResource(0);
                    }

                    // Pending entries use the promoted colors; all others go back to the normal
                    // colors saved in the holder.
                    if (cachedEntry.isPending()) {
                        holder.titleView.setTextColor(holder.promotedColor);
                        holder.artistView.setTextColor(holder.promotedSmallColor);
                        holder.albumView.setTextColor(holder.promotedSmallColor);
                        holder.durationView.setTextColor(holder.promotedSmallColor);
                    } else {
                        holder.titleView.setTextColor(holder.titleColor);
                        holder.artistView.setTextColor(holder.artistColor);
                        holder.albumView.setTextColor(holder.artistColor);
                        holder.durationView.setTextColor(holder.artistColor);
                    }

                }
            }
            PlaylistBase playlist = AviaTheApp.getInstance().getEditedPlaylist();
            PlaylistAction playlistMode = AviaTheApp.getInstance().getPlaylistAction();
            // The checkbox is shown only in playlist create or edit mode, with an edited playlist,
            // for a browsable audio item; it is then checked when the playlist already contains
            // the item.
            if (audioInterface != null && playlist != null && cachedEntry != null && cachedEntry.getItem() != null
                    && (playlistMode == PlaylistAction.PLAYLIST_CREATE || playlistMode == PlaylistAction.PLAYLIST_EDIT) && cachedEntry.getItem().isBrowsable() 
            		&& cachedEntry.getItem().getMediaType() == MediaType.AUDIO) {

                if (playlist.containsItem(cachedEntry.getItem())) {
                    holder.checkBox.setChecked(true);
                     holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class PlaylistViewHolder {
            LazyLoadImageView albumArtView;
            TextView titleView, artistView, albumView, durationView;
            CheckBox checkBox;

            int titleColor, artistColor, promotedColor, promotedSmallColor;
        }
    }

    /**
     * An index of -1 means unset; PlayItemTask applies an index only when it is zero or more.
     */
    class QueuedItem {

        MediaItem item;
        int index = -1;
    }

    /**
     * Applies the queued index to the item on a worker thread and returns true whenever a queued
     * item was given, even if nothing was applied.
     */
    class PlayItemTask extends AsyncTask<QueuedItem, String, Boolean> {

        @Override
        protected Boolean doInBackground(QueuedItem... queuedItem) {

            if (queuedItem[0] != null) {
                MediaItem in = queuedItem[0].item;
                int idx = queuedItem[0].index;

                if (in != null && idx >= 0) {

                    in.setIndex(getAppContext(), idx);
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Builds a search URL from the base query plus region, date and keyword filters, fetches the
     * JSON on a worker thread and keeps the "response" object when the request is still the
     * current one.
     */
    class TicketSearchTask extends AsyncTask<ParcelUuid, String, JSONObject> {

        /**
         * rows=10 caps each response at ten documents. fl limits the fields returned for each
         * event. The catalogue's address is the "ticket_search_url" setting, else the resource.
         */
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getString(
                "ticket_search_url", getAppContext().getString(R.string.ticket_search_url)) +
                "?wt=json&indent=on" +
                "&start=0&rows=10" +
                "&fl=description+city+state+event_date_local+urlpath+totalTickets" +
                "&q=%2BstubhubDocumentType%3Aevent";

        String keywordFilter = null;
        String regionFilter = null;
        String dateFilter = null;
        String regionGeoFilter = null;

        /**
         * Set only when the activity's preferences were read; without it fetchTickets sends no
         * request and returns null.
         */
        boolean preferencesLoaded = false;
        String searchUrl = null;
        ParcelUuid requestUuid = null;

        public TicketSearchTask(String keyword, String region, ParcelUuid requestUuid) {

            // Runs first so a region changed by automatic location is the one read below.
            applyLocationPreference(getAppContext());
            searchUrl = baseUrl;

            FragmentActivity activity = getActivity();
            if (activity != null) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                if (settings != null) {
                    preferencesLoaded = true;
                    String chosenRegion = settings.getString("choose_location_preference",
                            getString(R.string.stubhub_all_regions));
                    // The all-regions choice adds no geographic filter, and a region missing from
                    // regionRecords adds none either.
                    if (!(chosenRegion.equals(getString(R.string.stubhub_all_regions)))) {
                        PipeRecord rec = MediaConstants.regionRecords.get(chosenRegion);
                        if (rec != null) {
                            regionGeoFilter = "+%2BancestorGeoIds%3A" + rec.getRank();
                            searchUrl = searchUrl.concat(regionGeoFilter);
                        }
                    }
                    // The range defaults to "1", which adds
                    // "+%2Bevent_date%3A[NOW+TO+NOW%2B1DAYS]" to the URL.
                    String dateRange = settings.getString("stubhub_date_range", "1");
                    dateFilter = "+%2Bevent_date%3A"
                            + "[NOW+TO+NOW%2B" + dateRange + "DAYS]";
                    searchUrl = searchUrl.concat(dateFilter);
                }
            }

            if (keyword != null) {
                // The keyword is wrapped in double quotes and URL-encoded so it is matched as one
                // phrase.
                keywordFilter = "+%2BsearchKeywords%3A" + Uri.encode("\"" + keyword + "\"");
                searchUrl = searchUrl.concat(keywordFilter);
            }

            this.requestUuid = requestUuid;
        }

        /**
         * Only in "auto" mode, and only when the nearest region is known and differs from the
         * stored choice, the new region is written with apply, which writes in the background.
         */
        private void applyLocationPreference(Context context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String mode = sp.getString("choose_location_preference_mode", "auto");
            if (mode.equals("auto")) {
                String region = sp.getString("choose_location_preference",
                        getString(R.string.stubhub_all_regions));
                String nearesetRegion = PrefsPageStubHubLocation.findNearestRegion(context);
                if (nearesetRegion != null && !(nearesetRegion.equals(region))) {
                    sp.edit().putString("choose_location_preference", nearesetRegion).apply();
                }
            }
        }

        protected JSONObject fetchTickets(ParcelUuid... params) {

            JSONObject response = null;

            if (preferencesLoaded) {
                // A fetch already in progress for the same uuid makes this call return null
                // without a request; any other uuid takes the guard, fetches, and clears the guard
                // even on failure.
                if ((activeTicketUuid == null) || !activeTicketUuid.equals(params[0])) {
                    activeTicketUuid = params[0];
                    try {
                        JSONObject ticketJson = JsonFetcher.fetchJson(searchUrl);
                        response = ticketJson.getJSONObject("response");
                    } catch (Exception e) {
                        Logger.logError(">> AsyncTaks Failed doInBackground");
                    }
                    activeTicketUuid = null;
                }
            }

            return response;
        }

        protected void showTickets(JSONObject result) {

            // Null results, a missing uuid or a uuid that no longer matches currentUuid are
            // dropped, and ticketTask keeps its reference in that case.
            if (result != null && requestUuid != null &&
                    requestUuid.equals(currentUuid)) {

                ticketResults = result;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Rebuilding the menu runs onPrepareOptionsMenu, which shows the ticket item
                    // when numFound is greater than zero.
                    ActionBarHelper.invalidateOptionsMenu((ActionBarActivity)activity);
                }

                AnalyticsTracker.trackEvent("Stubhub", "checkTickets",
                        "ticketResults", ticketResults.length());

                Logger.logDebug("Showing Tickets");
                ticketTask = null;
            }
        }

        @Override
        protected JSONObject doInBackground(ParcelUuid... params) {
            return (fetchTickets(params));
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            showTickets(result);
        }
    }

    /**
     * Sets ratingBar from the item's getIndexFor value; onPostExecute redraws the bar only when an
     * item was given.
     */
    class RatingLoadTask extends AsyncTask<MediaItem, String, Boolean> {

        @Override
        protected Boolean doInBackground(MediaItem... mediaItem) {

            if (mediaItem[0] != null) {
                MediaItem item = mediaItem[0];

                ratingBar.setRating(item.getIndexFor(getAppContext()));

                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                ratingBar.invalidate();
            }
        }
    }

    /**
     * Horizontal flings skip tracks, and vertical drags that stay within 20 px horizontally step
     * the volume; both callbacks swallow exceptions and return false.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
    	/**
    	 * The vertical anchor for volume steps; 0 means unset, and it is set from the next scroll
    	 * event.
    	 */
    	int lastScrollY = 0;
    	Toast toast = null;
    	 /**
    	  * Reuses one Toast and only changes its text, so quick repeated swipes update one message
    	  * instead of stacking them.
    	  */
    	 private void showToast(int id)
    	{
    		 try {
	    		 if (toast == null)
	    			 toast = Toast.makeText(getActivity(), id,Toast.LENGTH_SHORT);
	    		 else
	    			 toast.setText(id);
	    		 
	    		 toast.show();
    		 }
    		 catch (Exception e) {
    			 Logger.logError("generic Exception in MyGestureDetector:Toast", e);
    		 }
             
    	}

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event, which the detector reports as handled for that
            // gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	try {
            // Vertical travel above 250 px is not counted as a horizontal swipe.
            if(Math.abs(e1.getY() - e2.getY()) > 250) return false;

            // Right-to-left travel over 120 px with horizontal speed above 200 goes to the next
            // track. For example, a start x of 400, an end x of 250 and a speed of 300 give a 150
            // px travel and call next.
            if( e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200 ) {
	            audioInterface.next();
	            showToast(R.string.next_song);
            }
	        else if( e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200 )  {
	        	audioInterface.previous();
	        	showToast(R.string.previous_song);

	        }
        	}
        	catch (Exception e) {

        	}
            return false;
        }



        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	try {
            // Horizontal drift over 20 px cancels volume tracking and resets the anchor, so a
            // later vertical drag starts fresh.
            if(Math.abs(e1.getX() - e2.getX()) > 20) {
            	lastScrollY = 0;
            	return false;
            }

            if ( lastScrollY == 0) {
            	lastScrollY = (int)e2.getY();
            }
            // The volume changes once per 10 px step from the anchor, which then moves to the
            // finger. For example, an anchor of 300 and a finger at 312 give one step and a new
            // anchor of 312; positive distanceY lowers the volume, and anything else raises it.
            if (((int)Math.abs(e2.getY()- lastScrollY)) > 10) {
            	lastScrollY = (int) e2.getY();
            	if (distanceY > 0) audioInterface.volumeDown();
            	else audioInterface.volumeUp();
            	
            }
        	}
        	catch (Exception e) {
        		
        	}
            return false;
        }
    }
}
