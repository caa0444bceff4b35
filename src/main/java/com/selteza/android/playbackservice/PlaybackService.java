/*
 * Runs an Android service that plays media items from playlists on one of four backends (local,
 * DLNA, Chromecast, Connect) and fans playback events out to weakly held listeners. Commands such
 * as play, next, seekTo or the notification button broadcasts go through playItem to
 * mCurrentPlaybackBackend. The backend reports back through the listener callbacks, where
 * onMoveToState rewrites states, advances the playlist and drives a local position clock. Picture
 * slideshows are simulated by a sleeping AsyncTask that feeds a STOPPED state back into the same
 * path, while a time window drops stop reports that arrive too early. For remote backends, a
 * foreground notification and media-session metadata are built after a thumbnail loads in the
 * background; onCreate must run first because it fills the backend map and selects the local
 * backend.
 */
package com.selteza.android.playbackservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.Playlist;
import com.selteza.android.browsing.Subscriber;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.imagecache.ImageRequest;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.MediaPlayerUiHelper;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playback.playlist.Direction;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.playback.session.MediaSession;
import com.selteza.android.playback.session.MediaSessionHelper;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.Identifiable;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaRenderer;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.fourthline.cling.android.NetworkUtils;

/**
 * Enables playback of local and remote files.
 * Handles movement through playlist.
 * Distributes events to listeners.
 */
public class PlaybackService extends Service implements Subscriber, IPlaybackServiceBackend.IPlaybackServiceBackendListener {

    /**
     * Keys of mPlaybackBackends; activateBackend takes one of these to switch playback, and
     * listeners receive it through onMovingToBackend.
     */
    public enum BACKEND { CONNECT, CAST, DLNA, LOCAL }

    /**
     * Holds one backend per BACKEND value, filled in onCreate and cleared in onDestroy.
     * mCurrentPlaybackBackend is always one of them between the two. They are initialized in the
     * order onCreate puts them: the Chromecast backend makes the cast manager that the Connect
     * backend then registers with.
     */
    Map<BACKEND, IPlaybackServiceBackend> mPlaybackBackends  = new LinkedHashMap<BACKEND, IPlaybackServiceBackend>();
    /**
     * Backend that receives every command and whose callbacks are the only ones honored: each
     * listener callback compares the reporting backend against it and drops the rest. It is null
     * before the first activation in onCreate and after onDestroy.
     */
    IPlaybackServiceBackend mCurrentPlaybackBackend = null;

    // keep track media item so that we can easily look up it information in case of casting
    UUID mCurrentPlaylistId = null;
    /**
     * Item last handed to the backend by playItem. activateBackend replays it on the new backend;
     * it is dropped when a switch happens while nothing is active, or when the current backend
     * reports completion.
     */
    MediaItem mCurrentMediaItem = null;
    /**
     * Set by killService while a remote backend is current. The next activation of a non-remote
     * backend then stops the current item and calls killService again, which now finds a local
     * backend and reaches stopSelf.
     */
    private boolean mShouldKillServiceOnLocalBackendActivation = false;
    /**
     * Cache from which GetNotificationDataAsyncTask loads notification thumbnails.
     */
    private ImageCacheManager imageCacheManager = null;

    /**
     * mState is the service's own view of playback and can differ from what the backend reported,
     * because rewriteState substitutes states. mPreviousState is the state before the last change,
     * and listeners always receive the two together.
     */
    private PlaybackState mPreviousState = PlaybackState.UNKNOWN;
    private PlaybackState mState = PlaybackState.UNKNOWN;
    /**
     * Assigned in onCreate only after the local backend has been activated, so code reachable from
     * that first activation, such as cancelFlingNotification, has to tolerate null.
     */
    private AudioManager mAudioManager;
    /**
     * Created lazily by prepareRemoteControlClient the first time audio focus is granted;
     * updateRemoteControlClient does nothing while it is null.
     */
    private MediaSession mRemoteControlClientCompat;
    /**
     * Receiver component for media button events: registered with the audio manager in onCreate,
     * used as the target of the media session's pending intent, and unregistered in onDestroy.
     */
    private ComponentName mRemoteControlResponder;

    /**
     * Returned from onBind; MyBinder gives bound local clients the service instance directly.
     */
    private final IBinder mBinder = new MyBinder();

    /**
     * Playlist being played: null until play or enqueue runs, and set back to null on backend
     * completion or destroy. pausePlay, resumePlay and advanceToNextItem do nothing while it is
     * null.
     */
    private Playlist mPlaylist = null;
    /**
     * True for automatic advances driven by a STOPPED report. next and previous clear it for one
     * call so that a manual skip always plays the playlist's current item, and every advance that
     * runs restores it to true.
     */
    private boolean stopFlingOnPlaylistWrap = true;
    /**
     * Direction passed to the playlist on the next advance. previous sets it to backward, and each
     * successful advance resets it to forward.
     */
    private Direction mPlaybackDirection = Direction.DIRECTION_FORWARD;
    /**
     * Gate that allows one advance per started item. It opens when the backend reaches PLAYING, on
     * next and previous, and on a STOPPED picture. It closes at the start of each advance and
     * after play or a backend switch starts an item. While it is closed, a STOPPED report becomes
     * NO_MEDIA instead of skipping ahead.
     */
    private boolean mAllowedToAdvance = false;

    /**
     * Listeners are held weakly, so a screen that is never unsubscribed can still be collected;
     * cleared references are pruned during each notify pass. Vector's own methods lock on the
     * vector itself, which is the same monitor the synchronized blocks use.
     */
    private final Vector<WeakReference<IPlaybackServiceListener>> mMediaRouterListeners = new Vector<WeakReference<IPlaybackServiceListener>>();

    /**
     * Receives the action broadcasts that buildView attaches to the notification buttons and maps
     * each one to the matching command; null intents and other actions are ignored. It is
     * registered once per action in onCreate, and the single unregisterReceiver call in onDestroy
     * removes all of those registrations.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.selteza.android.mediaplayer.stop_fling_playlist".equals(intent.getAction())) {
                    // Only disconnects the route; any backend change then has to come through
                    // onAvailabilityChange.
                    cancelRemotePlayback();
                } else if ("com.selteza.android.mediaplayer.prev_fling_playlist".equals(intent.getAction())) {
                    previous();
                } else if ("com.selteza.android.mediaplayer.next_fling_playlist".equals(intent.getAction())) {
                    next();
                } else if ("com.selteza.android.mediaplayer.pause_fling_playlist".equals(intent.getAction())) {
                    pausePlay();
                } else if ("com.selteza.android.mediaplayer.play_fling_playlist".equals(intent.getAction())) {
                    resumePlay();
                }
            }
        }
    };

    /** OnAudioFocusChangeListener that logs focus changes */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.reset();
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Logger.logDebug("AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Logger.logDebug("AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Logger.logDebug("AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logger.logDebug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                default:
                    break;
            }
            Logger.logEmpty();
        }
    };

    /**
     * The last known playback container this device was either in
     * or attempting to be fling to.
     */
    private WeakReference<MediaObject> mCurrentAudioPlaybackContainer = null;

    /**
     * Record time for position updates.
     */
    private long mMediaPlaybackStartTimestamp = 0;
    /**
     * Wall-clock time when the position clock was paused, or 0 while it runs. Together with the
     * start timestamp, where 0 means no position is known, it lets the position be computed on
     * demand instead of being ticked by a timer.
     */
    private long mMediaPlaybackPauseTimestamp = 0;
    /**
     * Duration in seconds as last accepted from the backend: 0 before any report and -1 after
     * setMediaPositionToInvalidState.
     */
    private long mMediaDuration = 0;

    /**
     * Computes the position as now minus start, minus the time spent in the current pause, then
     * clamps it to the duration converted to milliseconds. Example: start 1000, paused at 8000 and
     * now 11000 gives 10000 - 3000 = 7000 ms; with a 5 s duration the result is 5000. Without a
     * start timestamp the result is -1, and the clamp leaves it at -1.
     */
    private long getMediaPlaybackPositionMillis() {
        long positionMillis = -1;
        if (mMediaPlaybackStartTimestamp > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            positionMillis = currentTimeMillis - mMediaPlaybackStartTimestamp;
            if (mMediaPlaybackPauseTimestamp > 0) {
                positionMillis -= currentTimeMillis - mMediaPlaybackPauseTimestamp;
            }
        }

        if (mMediaDuration > 0) {
            positionMillis = Math.min(positionMillis, mMediaDuration*1000);
        }

        return positionMillis;
    }

    /**
     * Moves the clock to a reported position only when no position is known or the report differs
     * from the local estimate by more than 1500 ms, so small drift between reports and the local
     * clock does not make the shown time jump. Example: with a local estimate of 10000, a report
     * of 11000 is ignored, while a report of 20000 sets start to now - 20000.
     */
    private void setMediaPositionInMillis(long positionInputMillis) {
        Logger.reset();

        // Candidate position
        long newPositionMillis = positionInputMillis;

        // Current local media position
        long currentPositionMillis = getMediaPlaybackPositionMillis();

        // Calculate the delta
        long deltaMillis = Math.abs(currentPositionMillis - newPositionMillis);

        if (currentPositionMillis < 0 || deltaMillis > 1500) {
            long currentTimeStamp = System.currentTimeMillis();
            mMediaPlaybackStartTimestamp = currentTimeStamp - newPositionMillis;
            // While paused, the pause time is moved to now as well, so the frozen position reads
            // exactly the new value instead of the new value minus the earlier paused span.
            if (mMediaPlaybackPauseTimestamp > 0) {
                mMediaPlaybackPauseTimestamp = currentTimeStamp;
            }
        }

        Logger.logEmpty();
    }

    /**
     * Marks both position and duration as unknown and tells listeners at once; afterwards
     * getMediaElapsedTimeInSecs reports 0 and getMediaDurationInSecs reports -1.
     */
    private void setMediaPositionToInvalidState() {
        Logger.reset();
        mMediaPlaybackStartTimestamp = 0;
        mMediaPlaybackPauseTimestamp = 0;
        mMediaDuration = -1;
        notifyPositionUpdate();
        Logger.logEmpty();
    }

    /**
     * Only the first pause is recorded, so repeated PAUSED reports keep the original pause time
     * and the frozen position does not creep.
     */
    private void pauseMediaPositionMovement() {
        if (mMediaPlaybackPauseTimestamp == 0) {
            mMediaPlaybackPauseTimestamp = System.currentTimeMillis();
        }
        notifyPositionUpdate();
    }

    /**
     * Shifts the start forward by the paused span, so the position continues where it froze.
     * Example: start 1000, paused at 8000 and resumed at 11000 makes start 4000, and the position
     * stays 7000 ms. With no start known, the clock starts from 0 now.
     */
    private void resumeMediaPositionMovement() {
        if (mMediaPlaybackStartTimestamp > 0) {
            if (mMediaPlaybackPauseTimestamp > 0) {
                // shift the start by the time spent paused
                long currentTimeMillis = System.currentTimeMillis();
                mMediaPlaybackStartTimestamp = currentTimeMillis - mMediaPlaybackPauseTimestamp + mMediaPlaybackStartTimestamp;
            }
        } else {
            setMediaPositionInMillis(0);
        }
        mMediaPlaybackPauseTimestamp = 0;
        notifyPositionUpdate();
    }

    /**
     * True only for that exact manufacturer and model pair.
     */
    private boolean isKindle() {
        if (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.equals("Kindle Fire")) {
            return true;
        }
        return false;
    }

    /**
     * Moves the checked mark from the previously remembered container, if that container is still
     * reachable, to the given one. The container is held weakly so the service does not keep it
     * alive; the argument must not be null, because it is dereferenced.
     */
    private void setCurrentAudioPlaylistContainer(MediaObject container) {
        MediaObject currentContainer = null;
        if (mCurrentAudioPlaybackContainer != null) {
            currentContainer = mCurrentAudioPlaybackContainer.get();
        }

        if (currentContainer != null) {
            currentContainer.setChecked(false);
        }

        mCurrentAudioPlaybackContainer = new WeakReference<MediaObject>(container);
        container.setChecked(true);
    }

    /**
     * Sends elapsed seconds and duration to each live listener. The list is copied under its lock
     * and the callbacks run outside it, so a listener can subscribe or unsubscribe from inside its
     * callback, and dead references found on the way are removed. The other notify methods follow
     * the same pattern.
     */
    private void notifyPositionUpdate() {
        int positionSecs = getMediaElapsedTimeInSecs();
        int durationSecs = getMediaDurationInSecs();


        // copy the listener list as callbacks from any of the functions
        // could result in the removal of a listener
        Vector<WeakReference<IPlaybackServiceListener>> copy;
        synchronized(mMediaRouterListeners) {
            copy = new Vector<WeakReference<IPlaybackServiceListener>>(mMediaRouterListeners);
        }
        IPlaybackServiceListener currentListener;
        for (WeakReference<IPlaybackServiceListener> listenerWeakReference : copy) {
             currentListener = listenerWeakReference.get();
            if (currentListener != null) {
                currentListener.onReceivedPositionUpdate(positionSecs, durationSecs);
            } else {
                synchronized(mMediaRouterListeners) {
                    mMediaRouterListeners.remove(listenerWeakReference);
                }
            }
        }

    }

    /**
     * Pushes mCurrentMediaItem, which may be null, to every live listener.
     */
    private void notifyMediaItemUpdate() {
        // copy the listener list as callbacks from any of the functions
        // could result in the removal of a listener
        Vector<WeakReference<IPlaybackServiceListener>> copy;
        synchronized(mMediaRouterListeners) {
            copy = new Vector<WeakReference<IPlaybackServiceListener>>(mMediaRouterListeners);
        }
        IPlaybackServiceListener currentListener;
        for (WeakReference<IPlaybackServiceListener> listenerWeakReference : copy) {
             currentListener = listenerWeakReference.get();
            if (currentListener != null) {
                currentListener.onReceivedMediaItemUpdate(mCurrentMediaItem);
            } else {
                synchronized(mMediaRouterListeners) {
                    mMediaRouterListeners.remove(listenerWeakReference);
                }
            }
        }
    }

    /**
     * Reports mState together with mPreviousState. It is called after a transition, on a picture
     * pause, and on every PLAYING report even when the state did not change.
     */
    private void notifyMoveToState() {
        // copy the listener list as callbacks from any of the functions
        // could result in the removal of a listener
        Vector<WeakReference<IPlaybackServiceListener>> copy;
        synchronized(mMediaRouterListeners) {
            copy = new Vector<WeakReference<IPlaybackServiceListener>>(mMediaRouterListeners);
        }

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.logDebug("Notifying state: " + mState.toString() + ", prev: "+ mPreviousState.toString() + " to " + copy.size() +  " listeners.");
        }
        IPlaybackServiceListener currentListener;
        for (WeakReference<IPlaybackServiceListener> listenerWeakReference : copy) {
            currentListener = listenerWeakReference.get();

            if (currentListener != null) {
                currentListener.onMoveToState(mState, mPreviousState);
            } else {
                synchronized(mMediaRouterListeners) {
                    mMediaRouterListeners.remove(listenerWeakReference);
                }
            }
        }
    }

    /**
     * Tells listeners that playback carries over to another backend; activateBackend sends this
     * instead of onPlaybackCompleted when the current item continues.
     */
    private void notifyMovingToBackend(BACKEND newBackend) {
        // copy the listener list as callbacks from any of the functions
        // could result in the removal of a listener
        Vector<WeakReference<IPlaybackServiceListener>> copy;
        synchronized(mMediaRouterListeners) {
            copy = new Vector<WeakReference<IPlaybackServiceListener>>(mMediaRouterListeners);
        }
        IPlaybackServiceListener currentListener;
        for (WeakReference<IPlaybackServiceListener> listenerWeakReference : copy) {
            currentListener = listenerWeakReference.get();
            if (currentListener != null) {
                currentListener.onMovingToBackend(newBackend);
            } else {
                synchronized(mMediaRouterListeners) {
                    mMediaRouterListeners.remove(listenerWeakReference);
                }
            }
        }
    }

    /**
     * Tells listeners that playback ended. It is sent at the end of a playlist, on backend
     * completion, and when a backend switch stops the current item.
     */
    private void notifyPlaybackCompleted() {
        // copy the listener list as callbacks from any of the functions
        // could result in the removal of a listener
        Vector<WeakReference<IPlaybackServiceListener>> copy;
        synchronized(mMediaRouterListeners) {
            copy = new Vector<WeakReference<IPlaybackServiceListener>>(mMediaRouterListeners);
        }
        IPlaybackServiceListener currentListener;
        for (WeakReference<IPlaybackServiceListener> listenerWeakReference : copy) {
            currentListener = listenerWeakReference.get();

            if (currentListener != null) {
                currentListener.onPlaybackCompleted();
            } else {
                synchronized(mMediaRouterListeners) {
                    mMediaRouterListeners.remove(listenerWeakReference);
                }
            }
        }
    }

    /**
     * Returns the stored duration as is: 0 before any report and -1 once marked invalid.
     */
    public int getMediaDurationInSecs() {
        return (int)mMediaDuration;
    }

    /**
     * The cast applies to the millisecond value before the division, so the unknown position of -1
     * ms comes out as 0 s, and 7999 ms comes out as 7 s.
     */
    public int getMediaElapsedTimeInSecs() {
        return (int)getMediaPlaybackPositionMillis() / 1000;
    }

    public MediaItem getCurrentMediaItem() {
        return mCurrentMediaItem;
    }

    /**
     * Moves away from the given state: if it is the current state,
     * the current state becomes UNKNOWN.
     */
    private boolean moveFromState(PlaybackState old_state) {
        boolean transitioned = false;

        // Leaves the state only when the backend's previous state matches the current one, so an
        // UNKNOWN report about a state the service has already left changes nothing and reports no
        // transition.
        if (old_state == mState) {
            mPreviousState = mState;
            mState = PlaybackState.UNKNOWN;
            transitioned = true;
        }

        return transitioned;
    }

    /**
     * Records the old state and switches to requestedState; asking for the current state reports
     * no transition. With goGetMediaNotificationData set, a remote backend, a loaded current item
     * and a new state other than NO_MEDIA or STOPPED, it starts a background thumbnail load that
     * ends in flingNotification. That rebuild lets the notification show the play or pause button
     * for the new state.
     */
    private boolean moveToState(PlaybackState requestedState, boolean goGetMediaNotificationData) {
        boolean transitioned = false;
        if (requestedState != mState) {
            mPreviousState = mState;
            mState = requestedState;

            // only fetch notification data if we are playing
            if (goGetMediaNotificationData) {
                if ((mPlaylist != null) && (mPlaylist.getCurrentItem() != null)) {
                    // this will only happen if the item is remote
                    if (mCurrentPlaybackBackend.isThisBackendRemote()) {
                        if((mState != PlaybackState.NO_MEDIA) && mState != PlaybackState.STOPPED) {
                            try {
                                // The AsyncTask class is looked up by name before use; if the
                                // lookup fails, the notification refresh is skipped and only an
                                // error is logged. The same guard appears wherever such a task is
                                // started.
                                Class.forName("android.os.AsyncTask");
                                new GetNotificationDataAsyncTask().execute( mPlaylist.getCurrentItem() );
                            } catch (ClassNotFoundException e) {
                                Logger.logError("Could not find asynctask class");
                            }
                        }
                    }
                }
            }

            transitioned = true;
        }
        return transitioned;
    }

    /**
     * activateBackend sends this broadcast whenever it drops the notification, together with the
     * cancellation.
     */
    public void broadcastInvalidateOptionsMenuItent() {
        Intent intent = new Intent();
        intent.setAction("com.selteza.android.mediaplayer.invalidate_options_menu_intent");
        sendBroadcast(intent);
    }

    /**
     * Returns the DLNA renderer only while DLNA is the current backend; otherwise null.
     */
    public MediaRenderer getMediaRenderer() {
        MediaRenderer renderer = null;
        PlaybackServiceDLNABackend dlnaBackend = (PlaybackServiceDLNABackend)mPlaybackBackends.get(BACKEND.DLNA);

        if (dlnaBackend == mCurrentPlaybackBackend) {
            renderer = dlnaBackend.getMediaRenderer();
        }
        return renderer;
    }

    public void requestStateUpdate() {
        notifyMoveToState();
    }

    public void requestMediaItemUpdate() {
        notifyMediaItemUpdate();
    }

    /**
     * The route name fills the casting line in the notification views and the album field of the
     * media session.
     */
    public String getRouteName() {

        return ((AviaTheApp)getApplication()).getRouteManager(this).getRouteName();
    }

    public boolean isPlaylistLoaded() {
        return (mPlaylist != null);
    }

    public boolean isCurrentBackendRemote() {
        return mCurrentPlaybackBackend.isThisBackendRemote();
    }

    /**
     * Compares backend identity with the map entry, so it is false after onDestroy has cleared the
     * map.
     */
    public boolean isCurrentBackendChromecast() {
        return (mCurrentPlaybackBackend == mPlaybackBackends.get(BACKEND.CAST));
    }

    public void setSubtitleFile(String aSubtitleFilePath) {
        mCurrentPlaybackBackend.setSubtitleFile(aSubtitleFilePath);
   }

    public void subtitleFontChange(String aSubtitleFont) {
        mCurrentPlaybackBackend.subtitleFontChange(aSubtitleFont);
    }

    /**
     * The backend receives the current playlist id and item along with the angle.
     */
    public void rotateItem(int aRotationAngle) {
        mCurrentPlaybackBackend.rotateItem(mCurrentPlaylistId, mCurrentMediaItem, aRotationAngle);
    }

    /**
     * Order matters here. Backends go into the map, each gets this service as listener and is
     * initialized, and then the local backend is activated before mAudioManager exists. In that
     * first activation the state is UNKNOWN, so nothing counts as active: the item is treated as
     * stopped, nothing is replayed, and cancelFlingNotification skips audio focus because
     * mAudioManager is still null.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        AviaTheApp app = (AviaTheApp)getApplicationContext();

        Logger.logDebug("onCreate");

        imageCacheManager = ImageCacheManager.getInstance(app, 4);

        // initialize all the backends
        mPlaybackBackends.put(BACKEND.DLNA, new PlaybackServiceDLNABackend());
        mPlaybackBackends.put(BACKEND.CAST, new PlaybackServiceChromeCastBackend());
        mPlaybackBackends.put(BACKEND.LOCAL, PlaybackServiceLocalBackend.getInstance());
        mPlaybackBackends.put(BACKEND.CONNECT, new PlaybackServiceConnectBackend());

        // we initialize all the backends here
        for (IPlaybackServiceBackend backend : mPlaybackBackends.values()) {
            // The listener is set before initialize, so a callback raised during initialization
            // can already reach this service.
            backend.setListener(this);
            backend.initialize(app);
        }

        // use the local backend as the default
        activateLocalPlaybackBackend(false);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // Build the component name that points to the our receiver
        // Register that component name with the audio manager service
        mRemoteControlResponder = new ComponentName(getPackageName(), PlaybackServiceRemoteControlReceiver.class.getName());
        // Media button events are routed to the receiver component; the media session built later
        // points its pending intent at the same component.
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

        // Register to the app intent
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.selteza.android.mediaplayer.stop_fling_playlist"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.selteza.android.mediaplayer.prev_fling_playlist"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.selteza.android.mediaplayer.next_fling_playlist"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.selteza.android.mediaplayer.pause_fling_playlist"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.selteza.android.mediaplayer.play_fling_playlist"));

        // Slide duration
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as text, and Integer.valueOf throws NumberFormatException on
        // non-numeric text. Examples: "3" yields 5 after the max with the field's initial value,
        // and "8" yields 8.
        String photoSlideshowDurationSecondsString = sharedPref.getString("slide_duration", "5");
        // We make sure this is never below 5 seconds
        mPhotoSlideshowDurationSeconds = Math.max(mPhotoSlideshowDurationSeconds, Integer.valueOf(photoSlideshowDurationSecondsString));
    }

    /**
     * With a local backend the service stops at once. In the remote branch the flag stays set, so
     * activateBackend's second call into this method finds a local backend current and reaches
     * stopSelf.
     */
    public void killService() {
        if (mCurrentPlaybackBackend.isThisBackendRemote()) {
            // we can't kill the service until the remote playback has been wrapped up;
            // it is killed once the local backend gets activated
            mShouldKillServiceOnLocalBackendActivation = true;
            ((AviaTheApp)getApplication()).getRouteManager(this).disconnect();
        } else {
            stopSelf();
        }

    }

    /**
     * Tears down in roughly the reverse order of onCreate. The notification and audio focus go
     * first, then the current backend is nulled before each backend has its listener detached and
     * is disposed. Then the map is cleared, the playlist dropped and both receivers unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.logDebug("onDestroy");

        cancelFlingNotification();

        mCurrentPlaybackBackend = null;

        // dispose of all the backends and then clear them
        for (IPlaybackServiceBackend backend : mPlaybackBackends.values()) {
            backend.setListener(null);
            backend.dispose();
        }
        mPlaybackBackends.clear();

        mPlaylist = null;

        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        try {
            // One call removes every filter registered for this receiver.
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException ex) {
            Logger.logInfo("IllegalArgumentException in unregisterReceiver: Receiver was not registered. We must catch this exception as Android does not provide a means to test whether a receiver is registered.");
        }
    }

    /**
     * Playlist change notifications from BrowsingManager are received but not acted on.
     */
    public void onListUpdated() {
    }

    public void updateTransportInfo() {
        mCurrentPlaybackBackend.requestTransportInfoUpdate();
    }

    public void updatePositionInfo() {
        mCurrentPlaybackBackend.requestPositionInfoUpdate();
    }

    public void setVolume(int aVolumePercent) {
        Logger.logDebug("__lab__ setVolume = " + aVolumePercent);
        mCurrentPlaybackBackend.setVolume(aVolumePercent);
    }

    /**
     * setVolume passes an absolute percentage, while these two pass a relative change of plus or
     * minus one to updateVolume.
     */
    public void incrementVolume() {
        Logger.logDebug("__lab__");
        mCurrentPlaybackBackend.updateVolume(1);
    }

    public void decrementVolume() {
        Logger.logDebug("__lab__");
        mCurrentPlaybackBackend.updateVolume(-1);
    }

    /**
     * Runs only when a playlist is loaded and the advance gate is open, and closes the gate first
     * so that a second STOPPED report cannot advance again. removeMatching is called with
     * mPlaybackDirection. For an automatic advance, a true result ends playback through
     * endOfPlaylistReached; otherwise, and always for next and previous, the playlist's current
     * item is played from 0. On a remote backend the notification is then refreshed. The return
     * value tells rewriteState whether an item was started.
     */
    private boolean advanceToNextItem() {
        Logger.logDebug("advanceToNextItem()");

        // local flag used to check that the next item was available
        boolean itemWasAvailable = false;

        if ( mPlaylist != null && mAllowedToAdvance ) {
            Logger.logDebug("mAllowedToAdvance was true");
            Logger.logDebug("Setting mAllowedToAdvance to false");
            mAllowedToAdvance = false;

            Logger.logDebug("Advancing to next item in playlist.");
            itemWasAvailable = mPlaylist.removeMatching(mPlaybackDirection);

            // Outcomes: true with the wrap stop set ends playback; true after next or previous
            // plays; false plays in either case.
            if(itemWasAvailable && stopFlingOnPlaylistWrap) {
                itemWasAvailable = false;
            } else {
                itemWasAvailable = true;
            }

            if (!itemWasAvailable) {
                Logger.logDebug("Stopping because playlist wrapped during normal playback.");
                endOfPlaylistReached();
            }
            else {
                Logger.logDebug("Playing next item in playlist.");
                mCurrentMediaItem = mPlaylist.getCurrentItem();
                Logger.logDebug("About to fling item " + mCurrentMediaItem);
                mPlaybackDirection = Direction.DIRECTION_FORWARD;

                playItem( mCurrentPlaylistId, mCurrentMediaItem, 0, false );
                if (mCurrentPlaybackBackend.isThisBackendRemote()) {
                    try {
                        Class.forName("android.os.AsyncTask");
                        new GetNotificationDataAsyncTask().execute( mPlaylist.getCurrentItem() );
                    } catch (ClassNotFoundException e) {
                        Logger.logError("Could not find asynctask class");
                    }
                }
            }
            stopFlingOnPlaylistWrap = true;
        }

        return itemWasAvailable;
    }

    /**
     * Tells the backend and the listeners, then drops the foreground notification and gives up
     * audio focus.
     */
    public void endOfPlaylistReached() {
        Logger.logDebug("endOfPlaylistReached");
        mCurrentPlaybackBackend.notifyPlaybackComplete();
        notifyPlaybackCompleted();
        cancelFlingNotification();
    }

    public void cycleRepeatMode() {
        if (mPlaylist != null) {
            mPlaylist.clearPlaylist();
        }
    }

    public void toggleShuffleMode() {
        if (mPlaylist != null) {
            mPlaylist.moveToNext();
        }
    }

    public boolean isShuffle() {
        return (mPlaylist != null) ? mPlaylist.isEmpty() : false;
    }

    public boolean isRepeatOne() {
        return (mPlaylist != null) ? mPlaylist.hasPrevious() : false;
    }

    public boolean isRepeat() {
        return (mPlaylist != null) ? mPlaylist.hasNext() : false;
    }

    /**
     * When MainActivity exists, the local players are dealt with first: a video goes to the video
     * handler and an audio item stops the local controller. A jukebox playlist holding the item is
     * then created and played through play, whether or not the activity exists.
     */
    public void playSingleShot(MediaItem seltezaItem) {
        MainActivity activity = MainActivity.getInstance();

        PlaybackController playbackController;
        PlaybackManager.VideoPlaybackHandler videoPlaybackHandler = null;
        if( activity != null) {
            playbackController = activity.getPlaybackController();
            PlaybackManager playbackManager = PlaybackManager.getInstance(activity);
            videoPlaybackHandler = (PlaybackManager.VideoPlaybackHandler) playbackManager.getHandler();
        } else {
            playbackController = null;
        }

        switch (seltezaItem.getMediaType()) {
            case VIDEO:
                if (videoPlaybackHandler != null) {
                    videoPlaybackHandler.playVideo(seltezaItem);
                }
                break;
            case AUDIO:
                if (playbackController != null) {
                    playbackController.stopPlayback();
                }
                break;
            default:
                break;
        }

        BrowsingManager.getInstance();
        UUID playlistId = BrowsingManager.createJukeboxPlaylist(seltezaItem);
        play(playlistId, seltezaItem);
    }

    /**
     * For a picture the backend is not asked: the slideshow simulator stops and the service moves
     * itself to PAUSED and notifies. For other media the backend is asked, and the service state
     * changes only when the backend reports through onMoveToState.
     */
    public void pausePlay() {
        if (mPlaylist != null && mPlaylist.getCurrentItem() != null) {
            if (getCurrentMediaType() == MediaType.PICTURE) {
                stopPhotoSlideSimulatorTask();
                moveToState(PlaybackState.PAUSED, true);
                notifyMoveToState();
            } else{
                mCurrentPlaybackBackend.pausePlay();
            }

        }
    }

    public boolean isCurrentlyPlaying() {
        return mState == PlaybackState.PLAYING;
    }

    /**
     * PAUSED, TRANSITIONING, PLAYING and IDLE count as active. activateBackend uses this to decide
     * whether the current item carries over to the new backend and from which position.
     */
    public boolean isPlaybackActive() {
        boolean playbackActive = false;
        switch(mState) {
            case PAUSED:
                playbackActive = true;
                break;
            case TRANSITIONING:
                playbackActive = true;
                break;
            case PLAYING:
                playbackActive = true;
                break;
            case IDLE:
                playbackActive = true;
                break;
            case STOPPED:
                break;
            case NO_MEDIA:
                break;
            case UNKNOWN:
                break;
            default:
                Logger.logError("All states must be represented in isPlaybackActive.");
                break;
        }

        return playbackActive;
    }

    /**
     * In any state other than PLAYING or PAUSED, such as STOPPED or TRANSITIONING, the toggle has
     * no effect.
     */
    public void togglePlayAndPause() {
        if (mState == PlaybackState.PLAYING ) {
            pausePlay();
        } else if (mState == PlaybackState.PAUSED)  {
            resumePlay();
        }
    }

    /**
     * A manual skip opens the advance gate and disables the wrap stop for this one call. As a
     * result, the playlist's current item after removeMatching is played even where an automatic
     * advance would have ended playback.
     */
    public void previous() {
        mPlaybackDirection = Direction.DIRECTION_BACKWARD;
        Logger.logDebug("Setting mAllowedToAdvance to true");
        mAllowedToAdvance = true;

        stopFlingOnPlaylistWrap = false;
        advanceToNextItem();
    }

    public void next() {
        mPlaybackDirection = Direction.DIRECTION_FORWARD;
        Logger.logDebug("Setting mAllowedToAdvance to true");
        mAllowedToAdvance = true;

        stopFlingOnPlaylistWrap = false;
        advanceToNextItem();
    }

    /**
     * A remote picture resumes the slideshow locally. The simulator starts with the slideshow
     * interval, the stop window is cleared, and a synthetic STOPPED goes into onMoveToState.
     * rewriteState then opens the gate, tries to advance, and moves to PLAYING when a picture was
     * started. Everything else is resumed by the backend.
     */
    public void resumePlay() {
        if (mPlaylist != null && mPlaylist.getCurrentItem() !=null ) {
            if (getCurrentMediaType() == MediaType.PICTURE && mCurrentPlaybackBackend.isThisBackendRemote()) {
                startPhotoSlideSimulatorTask(mPhotoSlideshowDurationSeconds*1000);
                ignoreStopStatesForSeconds(0);
                onMoveToState(mCurrentPlaybackBackend, PlaybackState.STOPPED, PlaybackState.UNKNOWN);
            } else {
                mCurrentPlaybackBackend.resumePlay();
            }
        }
    }

    /**
     * Finds the renderer whose toString equals the "renderer_title" extra; every device is cast to
     * MediaRenderer. Returns null for a null intent, a missing title or no match.
     */
    private MediaRenderer getMediaRendererFromRendererDialogResult(Intent playbackIntent) {
        Logger.logDebug("getMediaRendererFromRendererDialogResult");
        if (playbackIntent != null) {
            String rendererTitle = playbackIntent.getStringExtra("renderer_title");
            if (rendererTitle != null) {
                // look up the renderer whose name matches the selected title
                Iterator<Identifiable> iterator = DeviceManager.getInstance(false).getDevices().iterator();
                while (iterator.hasNext()) {
                    MediaRenderer renderer = (MediaRenderer) iterator.next();
                    if (renderer.toString().equals(rendererTitle)) {
                        return renderer;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the "playlist_id" extra as a ParcelUuid; null when the intent or the extra is missing.
     */
    private UUID getPlaylistIDFromRendererDialogResult(Intent playbackIntent) {
        Logger.logDebug("getPlaylistIDFromRendererDialogResult");
        if (playbackIntent != null) {
            ParcelUuid playlistUuid = (ParcelUuid) playbackIntent.getParcelableExtra("playlist_id");
            if (playlistUuid != null) {
                return playlistUuid.getUuid();
            }
        }
        return null;
    }

    /**
     * Only request code 8 passes the condition. It needs both a matching renderer and a playlist
     * id. DLNA is then activated with useCurrentPlayhead true, which makes activateBackend stop
     * the current item instead of carrying it over, and the list is played from its current item.
     * Otherwise it returns false and nothing changes.
     */
    public boolean flingListFromRendererDialogResult(int mRequestCode, Intent playbackIntent) {
        Logger.logDebug("flingListFromRendererDialogResult");
        MediaRenderer mediaRenderer;
        UUID playlistId;

        // fling the list to the renderer the user selected
        if (7 != mRequestCode && 8 == mRequestCode) {
            mediaRenderer = getMediaRendererFromRendererDialogResult(playbackIntent);
            playlistId = getPlaylistIDFromRendererDialogResult(playbackIntent);
            if (mediaRenderer != null && playlistId != null) {
                activateDLNAPlaybackBackend(mediaRenderer, true);
                play(playlistId, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the BrowsingManager subscription to the jukebox playlist for the item's media type,
     * which also becomes mPlaylist. The item becomes current only when there is none yet or
     * overwriteCurrent is set; the backend receives the enqueue flags as given.
     */
    public void enqueue(MediaItem seltezaItem, boolean overwriteCurrent, PlaylistMode enqueueFlags) {
        // remove subscriber from current list
        BrowsingManager.getInstance().unsubscribe(mCurrentPlaylistId, this);

        // generate a new local playlist reference
        mPlaylist = BrowsingManager.getInstance().getOrCreatePlaylist(seltezaItem.getMediaType());
        mCurrentPlaylistId = mPlaylist.getPlaylistId();

        // subscribe to new list
        BrowsingManager.getInstance().subscribe(mCurrentPlaylistId, this);

        if (mCurrentMediaItem == null || overwriteCurrent) {
            mCurrentMediaItem = seltezaItem;
        }

        mCurrentPlaybackBackend.enqueueItem(seltezaItem, overwriteCurrent, enqueueFlags);
    }

    /**
     * With a selected item, removeItem is called with that item's UUID and the item is used; with
     * null, the list's current item is used. When the list is not the jukebox playlist for that
     * media type, a child playlist is created from it, and the jukebox playlist of that type and
     * its current item are used instead. The service then resubscribes, marks the audio container,
     * ends any slideshow and starts the item from 0 with startPlay false.
     */
    public void play(UUID listId, MediaItem selectedMediaItem) {
        BrowsingManager browsingManager = BrowsingManager.getInstance();
        Playlist flingPlaylist = browsingManager.getPlaylist(listId);
        MediaItem flingMediaItem;

        if (selectedMediaItem != null) {
            flingMediaItem = selectedMediaItem;
            flingPlaylist.removeItem(flingMediaItem.getParcelUuid());
        } else {
            flingMediaItem = flingPlaylist.getCurrentItem();
        }
        MediaType mediaType = flingMediaItem.getMediaType();
        ParcelUuid playlistItemUuid = flingMediaItem.getParcelUuid();

        Playlist jukeboxPlaylist = browsingManager.getOrCreatePlaylist(mediaType);
        if (!jukeboxPlaylist.getPlaylistId().equals(listId)) {
            BrowsingManager.createChildPlaylist(listId, playlistItemUuid);

            flingPlaylist = browsingManager.getOrCreatePlaylist(mediaType);
            flingPlaylist.removeItem(playlistItemUuid);
            flingMediaItem = flingPlaylist.getCurrentItem();
        }

        mPlaylist = flingPlaylist;

        if (mPlaylist == null) {
            Logger.logError("Playlist is unexpectedly null.");
            return;
        }
        if (flingMediaItem == null) {
            Logger.logError("The flung list contained zero items or a null item; aborting.");
            return;
        }

        BrowsingManager.getInstance().unsubscribe(mCurrentPlaylistId, this);
        mCurrentPlaylistId = flingPlaylist.getPlaylistId();
        BrowsingManager.getInstance().subscribe(mCurrentPlaylistId, this);

        mCurrentMediaItem = flingMediaItem;
        MediaObject container = mPlaylist.getMediaRoot();
        if (((MediaType.AUDIO == mediaType) && (container != null))) {
            setCurrentAudioPlaylistContainer(container);
        }

        Logger.logDebug("About to play item " + flingMediaItem + " to " + mCurrentPlaybackBackend.toString());

        stopPhotoSlideSimulatorTask();
        playItem(mCurrentPlaylistId, mCurrentMediaItem, 0, false);
        if (mCurrentPlaybackBackend.isThisBackendRemote()) {
            try {
                Class.forName("android.os.AsyncTask");
                new GetNotificationDataAsyncTask().execute(flingMediaItem);
            } catch (ClassNotFoundException e) {
                Logger.logError("Could not find asynctask class");
            }
        }

        Logger.logDebug("Setting mAllowedToAdvance to false");
        // The gate is closed last, so only a later PLAYING report lets a STOPPED report skip to
        // the next item.
        mAllowedToAdvance = false;
    }

    /**
     * UNKNOWN when no item is current, so every picture check is false in that case.
     */
    private MediaType getCurrentMediaType() {
        MediaType mediaType;
        if (mCurrentMediaItem != null) {
            mediaType = mCurrentMediaItem.getMediaType();
        } else {
            mediaType = MediaType.UNKNOWN;
        }
        return mediaType;
    }

    /**
     * Builds a one-shot task, because an AsyncTask instance can execute only once. doInBackground
     * sleeps for the given milliseconds, and cancel(true) can interrupt that sleep; a cancelled
     * task gets onCancelled instead of onPostExecute. On normal completion, onPostExecute runs on
     * the main thread, clears the stop window and feeds STOPPED into onMoveToState, which advances
     * the slideshow.
     */
    private AsyncTask<Integer, Void, Void> getPhotoSlideSimulatorTask() {
        return new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... params) {
                try {
                    Logger.logVerbose("photo slide simulator sleeping...");
                    if(!isCancelled()) {
                        Thread.sleep(params[0]);
                    }
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                Logger.logVerbose("photoSlideSimulatorTask onCancelled");
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Logger.logVerbose("photo slide simulator done, advancing to next photo");

                if (!isCancelled()) {
                    ignoreStopStatesForSeconds(0);
                    onMoveToState(mCurrentPlaybackBackend, PlaybackState.STOPPED, PlaybackState.UNKNOWN);
                }
            }
        };
    }

    /**
     * Wall-clock deadline in milliseconds before which STOPPED reports are dropped; 0 disables it.
     */
    private long mIgnoreStopStatesUntilCurrentTimeMillis = 0;
    /**
     * Example: 4 puts the deadline 4000 ms after now, while 0 or a negative value clears it.
     */
    final void ignoreStopStatesForSeconds(int seconds) {
        if (seconds <= 0) {
            mIgnoreStopStatesUntilCurrentTimeMillis = 0;
        } else {
            mIgnoreStopStatesUntilCurrentTimeMillis = System.currentTimeMillis() + (seconds * 1000);
        }
    }

    /**
     * STOPPED reports are ignored until the deadline. On Chromecast only pictures keep that
     * protection, so a stop for video or audio there always passes through.
     */
    private boolean shouldIgnoreStopStates() {
        boolean shouldIgnore = System.currentTimeMillis() < mIgnoreStopStatesUntilCurrentTimeMillis;

        // on Chromecast, "stops" are only ignored while the current media item is a picture
        if (shouldIgnore && isCurrentBackendChromecast()) {
            shouldIgnore &= getCurrentMediaType() == MediaType.PICTURE;
        }

        return shouldIgnore;
    }

    /**
     * Slideshow interval in seconds; its initial 5 is also the floor applied in onCreate.
     */
    private int mPhotoSlideshowDurationSeconds = 5;
    /**
     * The current simulator task. isPhotoSlideSimulatorRunning treats any non-null value as
     * running, including after the task has finished, until the task is stopped or replaced.
     */
    AsyncTask<Integer, Void, Void> photoSlideSimulatorTask = null;
    /**
     * Each call cancels any previous task and then creates a fresh one, because stopping leaves
     * the field null; the argument is in milliseconds.
     */
    private void startPhotoSlideSimulatorTask(int millis) {
        if (photoSlideSimulatorTask != null) {
            Logger.logVerbose("making sure photo slide simulator is stopped");
            stopPhotoSlideSimulatorTask();
        }

        if (photoSlideSimulatorTask == null) {
            Logger.logVerbose("creating photo slide simulator");
            photoSlideSimulatorTask = getPhotoSlideSimulatorTask();
        }

        Logger.logVerbose("starting photo slide simulator");
        try {
            Class.forName("android.os.AsyncTask");
            photoSlideSimulatorTask.execute(millis);
        } catch (ClassNotFoundException e) {
            Logger.logError("Could not find asynctask class");
        }
    }

    /**
     * Dropping the reference makes the running check false at once, even while the cancelled task
     * is still winding down.
     */
    private void stopPhotoSlideSimulatorTask() {
        if (photoSlideSimulatorTask != null) {
            photoSlideSimulatorTask.cancel(true);
            photoSlideSimulatorTask = null;
        }
    }

    private boolean isPhotoSlideSimulatorRunning() {
        return photoSlideSimulatorTask != null;
    }

    /**
     * The position is in seconds: the backend gets it as is, and the local clock gets it
     * multiplied by 1000. Clearing the stop window first lets a stop report after the seek
     * through.
     */
    public void seekTo(int position) {
        ignoreStopStatesForSeconds(0);

        mCurrentPlaybackBackend.seekTo(position);

        setMediaPositionInMillis(position*1000);
    }

    /**
     * Maps the service state to a remote-control state, with every state other than PAUSED,
     * PLAYING or STOPPED shown as buffering. It writes artist and title, plus the casting line as
     * album. Artwork is the loaded bitmap if usable, the launcher image when the item has no
     * thumbnail, or no artwork when a thumbnail exists but did not load.
     */
    private void updateRemoteControlClient(MediaItem mediaItem, Bitmap aBitmap) {
        int playbackState;

        switch (mState) {
            case PAUSED:
                playbackState = RemoteControlClient.PLAYSTATE_PAUSED;
                break;
            case PLAYING:
                playbackState = RemoteControlClient.PLAYSTATE_PLAYING;
                break;
            case STOPPED:
                playbackState = RemoteControlClient.PLAYSTATE_STOPPED;
                break;
            default:
                playbackState = RemoteControlClient.PLAYSTATE_BUFFERING;
                break;
        }

        if (null != mRemoteControlClientCompat) {
            mRemoteControlClientCompat.setPlaybackState(playbackState);
            mRemoteControlClientCompat.editMetadata(false)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mediaItem.getArtist())
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, getString(R.string.casting_to, this.getRouteName()))
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mediaItem.getTitle())
                    .apply();

            if (aBitmap != null && !aBitmap.isRecycled()) {
                mRemoteControlClientCompat.editMetadata(false).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, aBitmap).apply();
            } else if (mediaItem.getThumbnail() == null) {
                Bitmap launcherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_large);
                mRemoteControlClientCompat.editMetadata(false).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, launcherBitmap).apply();
            } else {
                mRemoteControlClientCompat.editMetadata(false).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, (Bitmap) null).apply();
            }
        }
    }

    /**
     * Runs on the main thread after the thumbnail load. When audio focus is granted, the media
     * session is prepared and updated. The notification is built and posted whether or not focus
     * was granted, provided an item is given. startForeground then makes the service foreground
     * with it.
     */
    private void flingNotification(MediaItem seltezaItem, Bitmap aBitmap) {
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
            Logger.logDebug("got audio focus");
            prepareRemoteControlClient();

            updateRemoteControlClient(seltezaItem, aBitmap);
        } else {
            Logger.logDebug("FAILED to get audio focus");
        }

        if (seltezaItem != null) {
            String contentTitle;
            String contentText;

            // Build the notification view
            switch(seltezaItem.getMediaType()) {
                // Title and ticker are always the item title; only the secondary text depends on
                // the media type.
                case VIDEO: {
                    contentTitle = seltezaItem.getTitle();
                    contentText = getString(R.string.video);
                    break;
                }
                case AUDIO: {
                    contentTitle = seltezaItem.getTitle();
                    contentText = seltezaItem.getArtist();
                    break;
                }
                case PICTURE: {
                    contentTitle = seltezaItem.getTitle();
                    contentText = getString(R.string.photos);
                    break;
                }
                default: {
                    contentTitle = seltezaItem.getTitle();
                    contentText = getString(R.string.app_name);
                    break;
                }
            }

            // Open the main activity when user taps on notification
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.putExtra("com.selteza.android.mediaplayer.launch_fragment", MediaConstants.NOTIFICATION_LAUNCH_FRAGMENT );

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 67108864);

            // Java construction of views
            RemoteViews notificationCustomView = buildView( R.layout.custom_notification_layout, seltezaItem, aBitmap );

            // Compose the notification
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.ic_statusicon)
                            .setContent(notificationCustomView)
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setTicker(contentTitle)
                            .setOngoing(true)
                            .setContentIntent(pendingIntent);

            // Build the notification
            Notification notification = null;

            notification = notificationBuilder.build();
            // On platforms without bigContentView, the field access throws NoSuchFieldError and
            // the notification keeps only its collapsed view.
            try {
                RemoteViews bigNotificationCustomView = buildView(R.layout.expanded_custom_notification_layout, seltezaItem, aBitmap);
                notification.bigContentView = bigNotificationCustomView;
            } catch (NoSuchFieldError e) {
                Logger.logDebug("Not a device that supports bigContentView notifications");
            }

            // Hook the open button to the notification tap action on Google TV
            final PackageManager packageManager = getPackageManager();
            // On devices with this feature, the open button in the collapsed view also fires the
            // content intent.
            if (packageManager.hasSystemFeature("com.google.android.tv")) {
                notification.contentView.setOnClickPendingIntent(R.id.notification_open, pendingIntent);
            }

            // Place the notification
            startForeground(2, notification);
        }
    }

    /**
     * Request codes 0 to 3 give each button its own PendingIntent, and FLAG_UPDATE_CURRENT
     * refreshes an existing one. The play/pause action and its icon are both taken from mState
     * when the view is built: pause while PLAYING, play in every other state.
     */
    private RemoteViews buildView(int layoutId, MediaItem seltezaItem, Bitmap bitmap) {
        Intent nextIntent = new Intent("com.selteza.android.mediaplayer.next_fling_playlist");
        Intent playPauseIntent;
        if (mState == PlaybackState.PLAYING) {
            playPauseIntent = new Intent("com.selteza.android.mediaplayer.pause_fling_playlist");
        } else {
            playPauseIntent = new Intent("com.selteza.android.mediaplayer.play_fling_playlist");
        }

        Intent prevIntent = new Intent("com.selteza.android.mediaplayer.prev_fling_playlist");
        Intent stopIntent = new Intent("com.selteza.android.mediaplayer.stop_fling_playlist");

        String itemLabel = "";
        RemoteViews notificationCustomView = new RemoteViews(this.getPackageName(), layoutId);
        // The loaded bitmap wins; without one, the launcher image is used only when the item has
        // no thumbnail, otherwise the layout's default image stays.
        if(bitmap!=null && !bitmap.isRecycled()) {
            notificationCustomView.setImageViewBitmap(R.id.now_playing_icon, bitmap);
        } else if(seltezaItem.getThumbnail()==null){
            notificationCustomView.setImageViewResource(R.id.now_playing_icon, R.drawable.ic_launcher_large);
        }

        if (mState == PlaybackState.PLAYING) {
            notificationCustomView.setImageViewResource(R.id.np_pause, R.drawable.ic_widget_pause);
        } else {
            notificationCustomView.setImageViewResource(R.id.np_pause, R.drawable.ic_widget_play);
        }

        notificationCustomView.setTextViewText(R.id.content_title, seltezaItem.getTitle());
        // The expanded label is the description for video and pictures, the artist for audio, and
        // empty for other types. A non-empty label takes the first line and pushes the casting
        // line to the second; otherwise the casting line comes first and the second line is blank.
        // The collapsed layout shows only the casting line.
        if (layoutId == R.layout.expanded_custom_notification_layout) {
            switch(seltezaItem.getMediaType()) {
                case VIDEO:
                case PICTURE:
                    itemLabel = seltezaItem.getDescription();
                    break;
                case AUDIO:
                    itemLabel = seltezaItem.getArtist();
                    break;
            }
            if((itemLabel != null) && !"".equals(itemLabel)) {
                notificationCustomView.setTextViewText(R.id.content_text, itemLabel);
                notificationCustomView.setTextViewText(R.id.content_text_2, getString(R.string.casting_to, this.getRouteName()));
            } else {
                notificationCustomView.setTextViewText(R.id.content_text, getString(R.string.casting_to, this.getRouteName()));
                notificationCustomView.setTextViewText(R.id.content_text_2, "");
            }
        }
        else
            notificationCustomView.setTextViewText(R.id.content_text, getString(R.string.casting_to, this.getRouteName()));

        // Fire broadcasted actions: goes to onReceive(Context context, Intent intent) of the BroadcastReceiver attached to the Context
        notificationCustomView.setOnClickPendingIntent( R.id.np_prev, PendingIntent.getBroadcast(this, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT) );
        notificationCustomView.setOnClickPendingIntent( R.id.np_pause, PendingIntent.getBroadcast(this, 1, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT ) );
        notificationCustomView.setOnClickPendingIntent( R.id.np_next, PendingIntent.getBroadcast(this, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT) );
        notificationCustomView.setOnClickPendingIntent( R.id.notification_close, PendingIntent.getBroadcast(this, 3, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT) );

        return notificationCustomView;
    }

    public void cancelRemotePlayback() {
        Logger.logDebug("cancelRemotePlayback");

        ((AviaTheApp)getApplication()).getRouteManager(this).disconnect();
    }

    /**
     * Tolerates a null mAudioManager, as during the first activation in onCreate;
     * stopForeground(true) also removes the notification.
     */
    private void cancelFlingNotification() {
        if (mAudioManager != null ) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
        stopForeground(true);
    }

    /**
     * Makes the requested backend current; oldPlaybackBackend holds that requested backend. The
     * current item carries over only when useCurrentPlayhead is false and playback is active, and
     * it is then replayed from the elapsed seconds; otherwise listeners get onPlaybackCompleted.
     * Example: playing locally at 42 s when Chromecast appears, onAvailabilityChange passes false.
     * The item restarts on CAST at 42 s with startPlay false, the local controller stops and the
     * remote control screen opens.
     */
    private void activateBackend(BACKEND newBackend, boolean useCurrentPlayhead) {
        IPlaybackServiceBackend oldPlaybackBackend = mPlaybackBackends.get(newBackend);

        // check if Chromecast or local playback is going to the background
        boolean newBackendIsRemote = oldPlaybackBackend.isThisBackendRemote();

        boolean playbackActive = isPlaybackActive();

        // calculate the location that we'd like to check and resume time
        int localCurrentMediaMillis = (playbackActive) ? getMediaElapsedTimeInSecs() : 0;

        // the current item is stopped unless it is kept playing on the new backend
        boolean stoppedPlaybackCurrentItem = !(!useCurrentPlayhead && isPlaybackActive());

        // A pending shutdown forces the stop, so nothing is replayed on the local backend before
        // killService runs.
        if (newBackendIsRemote == false && mShouldKillServiceOnLocalBackendActivation) {
            stoppedPlaybackCurrentItem = true;
        }

        boolean currentBackendIsRemote = false;
        // On replay a local backend gets startPlay true and a remote one gets false; moving to a
        // local backend also ends the slideshow simulator.
        boolean kickOffFling = true;
        if (newBackendIsRemote) {
            kickOffFling = false;
        } else {
            stopPhotoSlideSimulatorTask();
        }
        if (mCurrentPlaybackBackend != null) {
            currentBackendIsRemote = mCurrentPlaybackBackend.isThisBackendRemote();
        }

        // The notification is posted only for remote backends, so it is dropped when the item
        // stops or when playback moves from a remote backend to a local one.
        if (stoppedPlaybackCurrentItem || (currentBackendIsRemote && !newBackendIsRemote) ) {
            cancelFlingNotification();
            broadcastInvalidateOptionsMenuItent();
        }

        // deactivate the old back end
        if (mCurrentPlaybackBackend != null) {
            // The old backend is deactivated before listeners are told and before the new backend
            // becomes current.
            mCurrentPlaybackBackend.deactivate();
        }

        if (stoppedPlaybackCurrentItem) {
            notifyPlaybackCompleted();
        } else {
            notifyMovingToBackend(newBackend);
        }

        // With nothing active, the item is dropped so that this activation has nothing to replay.
        if (!playbackActive) {
            mCurrentMediaItem = null;
        }

        mCurrentPlaybackBackend = oldPlaybackBackend;

        // ask the local backend for its state
        if (!newBackendIsRemote) {
            // Resetting to UNKNOWN without notifying means the local backend's next reported state
            // is taken as a fresh transition.
            mState = PlaybackState.UNKNOWN;
            mCurrentPlaybackBackend.requestState();
        }

        // The flagged shutdown runs only once a non-remote backend is current, which is the case
        // killService needs to reach stopSelf.
        if (newBackendIsRemote == false && mShouldKillServiceOnLocalBackendActivation) {
            killService();
        } else {
            if (stoppedPlaybackCurrentItem == false) {
                if (mCurrentPlaylistId != null
                    && mCurrentMediaItem != null) {

                    playItem(mCurrentPlaylistId, mCurrentMediaItem, localCurrentMediaMillis, kickOffFling);
                    if (mCurrentPlaybackBackend.isThisBackendRemote()) {
                        try {
                            Class.forName("android.os.AsyncTask");
                            new GetNotificationDataAsyncTask().execute( mCurrentMediaItem );
                        } catch (ClassNotFoundException e) {
                            Logger.logError("Could not find asynctask class");
                        }
                    }
                    mAllowedToAdvance = false;
                }
            }

            if (!currentBackendIsRemote && newBackendIsRemote) {
                PlaybackController playbackController;
                MainActivity mainActivity = MainActivity.getInstance();
                if( mainActivity != null) {
                    playbackController = mainActivity.getPlaybackController();
                } else {
                    playbackController = null;
                }
                if (playbackController != null) {
                    playbackController.stopPlayback();
                }
            }

            if (newBackendIsRemote && stoppedPlaybackCurrentItem == false) {
                MediaPlayerUiHelper.openRemoteControl();
            }

            // A 2 s window swallows STOPPED reports right after the switch, replacing any window
            // that playItem set during the replay.
            ignoreStopStatesForSeconds(2);
        }
    }

    private void activateChromeCastPlaybackBackend(boolean useCurrentPlayhead) {
        activateBackend(BACKEND.CAST, useCurrentPlayhead);
    }

    private void activateLocalPlaybackBackend(boolean useCurrentPlayhead) {
        activateBackend(BACKEND.LOCAL, useCurrentPlayhead);
    }

    /**
     * The renderer is set before activation, so the DLNA backend has its target when
     * activateBackend replays the item.
     */
    public void activateDLNAPlaybackBackend(MediaRenderer mediaRenderer, boolean useCurrentPlayhead) {
        PlaybackServiceDLNABackend dlnaBackend = (PlaybackServiceDLNABackend) mPlaybackBackends.get(BACKEND.DLNA);
        dlnaBackend.setMediaRenderer(mediaRenderer);

        activateBackend(BACKEND.DLNA, useCurrentPlayhead);
    }

    /**
     * Before handing the item to the backend, opens a STOPPED-ignore window sized from the item.
     * Pictures use the slideshow interval minus 1, clamped to 1..10 s. Other media use 10 s, or
     * their duration minus 1 when that is shorter. Examples: an interval of 5 gives 4 s, a 6 s
     * clip gives 5 s, and a 1 s clip gives 0, which clears the window. Non-picture items also end
     * any slideshow.
     */
    private void playItem(UUID listID, MediaItem mediaItem, int startPositionInSeconds, boolean startPlay) {
        mCurrentMediaItem = mediaItem;

        int fakeDurationSeconds = 10;
        if (mediaItem.getMediaType() == MediaType.PICTURE) {
            fakeDurationSeconds = Math.min(10, Math.max(1, mPhotoSlideshowDurationSeconds - 1));
        } else {
            stopPhotoSlideSimulatorTask();
            photoSlideSimulatorTask = null;

            long durationInSeconds = TimeUtils.parseDurationSeconds(mediaItem.getDuration());
            if (durationInSeconds > 0) {
                fakeDurationSeconds = Math.min(10, (int) durationInSeconds - 1);
            }
        }

        // remote playback is only kept up on Wi-Fi or Ethernet connections
        NetworkInfo currentNetworkInfo = NetworkUtils.getConnectedNetworkInfo(AviaTheApp.getInstance());
        // A remote backend with no network, or with one other than Wi-Fi or Ethernet, gets its
        // route disconnected; the backend is still asked to play afterwards.
        if ((currentNetworkInfo == null || currentNetworkInfo.getType() != ConnectivityManager.TYPE_ETHERNET && currentNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) && mCurrentPlaybackBackend.isThisBackendRemote()) {
            AviaTheApp.getInstance().getRouteManager(this).disconnect();
        }
        ignoreStopStatesForSeconds(fakeDurationSeconds);

        mCurrentPlaybackBackend.playItem(listID, mediaItem, startPositionInSeconds, startPlay);
    }

    /**
     * The media session is created and registered with the audio manager only once, with media
     * buttons sent as a broadcast to mRemoteControlResponder. The transport flags for previous,
     * play/pause and next are set again on every call.
     */
    private void prepareRemoteControlClient() {

        if (null == mRemoteControlClientCompat) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mRemoteControlResponder);
            mRemoteControlClientCompat = new MediaSession(PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
            MediaSessionHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        }

        // Flags for the media transport control that this client supports.
        mRemoteControlClientCompat.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
   }

    /**
     * Only the current backend counts. Dropping the playlist and item means commands that need a
     * playlist do nothing until play or enqueue runs again.
     */
    @Override
    public void onPlaybackCompleted(IPlaybackServiceBackend backend) {
        if (backend != mCurrentPlaybackBackend) {
            Logger.logDebug("Ignoring onPlaybackCompleted from " + backend.toString());
            return;
        }

        mPlaylist = null;

        mCurrentMediaItem = null;

        notifyPlaybackCompleted();
    }

    /**
     * Central state path for backend reports, and for the synthetic STOPPED from the slideshow and
     * from resumePlay. Reports from other backends, and STOPPED inside the ignore window, are
     * dropped. UNKNOWN only leaves the named previous state; any other state goes through
     * rewriteState, which may advance the playlist, and then moveToState. The position clock
     * follows the final state, and listeners hear about every transition and every PLAYING report.
     */
    @Override
    public void onMoveToState(IPlaybackServiceBackend backend, PlaybackState desiredState, PlaybackState previousState) {
        if (backend != mCurrentPlaybackBackend) {
            Logger.logDebug("Ignoring onMoveToState from " + backend.toString());
            return;
        } else if (PlaybackState.STOPPED == desiredState && shouldIgnoreStopStates()) {
            Logger.logDebug("Silently ignoring this onStoppedState call");
            return;
        }

        boolean transitionOccured = true;

        if (PlaybackState.UNKNOWN == desiredState) {
            transitionOccured = moveFromState(previousState);
        } else {
            PlaybackState rewrittenState = rewriteState(desiredState);
            if (rewrittenState != desiredState) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.logDebug("Rewriting state from: " + desiredState.toString() + " to: " + rewrittenState.toString());
                }
                desiredState = rewrittenState;
            }

            // notify state transition
            transitionOccured = moveToState(desiredState, true);
        }

        // manage position info for the new state
        switch (desiredState) {
            case PAUSED:
                pauseMediaPositionMovement();
                break;
            case TRANSITIONING:
                setMediaPositionToInvalidState();
                break;
            case STOPPED:
                setMediaPositionToInvalidState();
                break;
            case PLAYING:
                // A picture whose simulator is running restarts it, so each PLAYING begins a full
                // slide interval.
                if (getCurrentMediaType() == MediaType.PICTURE && isPhotoSlideSimulatorRunning()) {
                    startPhotoSlideSimulatorTask(mPhotoSlideshowDurationSeconds*1000);
                }

                resumeMediaPositionMovement();
                // allow the playlist to advance
                if (mPlaylist != null) {
                    // Reaching PLAYING opens the advance gate, so the next STOPPED report moves on
                    // to the following item.
                    Logger.logDebug("Setting mAllowedToAdvance to true.");
                    mAllowedToAdvance = true;
                }
                break;
            case NO_MEDIA:
                setMediaPositionToInvalidState();
                break;
            case UNKNOWN:
                setMediaPositionToInvalidState();
                break;
        }

        // notify listeners on a transition or while playing
        if(transitionOccured || PlaybackState.PLAYING == mState) {
            notifyMoveToState();
        }
    }

    /**
     * Translates an incoming backend state into the state the service moves to.
     */
    private PlaybackState rewriteState(PlaybackState desiredState) {
        // STOPPED has side effects here: it runs advanceToNextItem, and getCurrentMediaType is
        // read afterwards, so it refers to the item just started. Pictures open the gate
        // themselves, because their PLAYING is rewritten to PAUSED when no simulator runs and
        // PAUSED never opens it. Examples: a video stops and audio follows, giving TRANSITIONING;
        // a picture follows, giving PLAYING; nothing is started, giving NO_MEDIA.
        switch (desiredState) {
            case PLAYING:
                if (getCurrentMediaType() == MediaType.PICTURE) {
                    // we have no real understanding of playing pictures, so unless the
                    // slideshow simulator is running we substitute in a state of pause
                    if ( !isPhotoSlideSimulatorRunning() ) {
                        desiredState = PlaybackState.PAUSED;
                    }
                }
                break;
            case STOPPED:
                if (getCurrentMediaType() == MediaType.PICTURE) {
                    mAllowedToAdvance = true;
                }

                if (advanceToNextItem()) {
                    if (getCurrentMediaType() != MediaType.PICTURE) {
                        desiredState = PlaybackState.TRANSITIONING;
                    } else {
                        desiredState = PlaybackState.PLAYING;
                    }
                } else {
                    // no media distinction for end of playlist
                    desiredState = PlaybackState.NO_MEDIA;
                }
                break;
        }

        return desiredState;
    }

    /**
     * For local playback, removeItem is called with the reported item's UUID and mCurrentMediaItem
     * follows the playlist's current item; remote backends only log. Listeners receive the current
     * item on every report from the current backend, including a null report.
     */
    @Override
    public void onReceivedMediaItemUpdate(IPlaybackServiceBackend backend, MediaItem mediaItem) {
        if (backend != mCurrentPlaybackBackend) {
            Logger.logDebug("Ignoring onReceivedMediaItemUpdate from " + backend.toString());
            return;
        }

        if (mPlaylist != null && mediaItem != null && mediaItem.getParcelUuid() != null) {
            // for local playback, follow the reported item in the playlist
            if (!isCurrentBackendRemote()) {
                mPlaylist.removeItem(mediaItem.getParcelUuid());
                mCurrentMediaItem = mPlaylist.getCurrentItem();
            }
            Logger.logDebug("onReceivedMediaInfo " + mediaItem.getFilePath());
            Logger.logDebug("onReceivedMediaInfo " + mediaItem.toString());
        } else {
            Logger.logDebug("onReceivedMediaInfo  = null");
        }

        notifyMediaItemUpdate();
    }

    /**
     * A duration is accepted when it differs from the stored one and is positive, or when none is
     * known yet, so a report of 0 never erases a known 240 s. Progress counts only outside STOPPED
     * and TRANSITIONING, and only when positive. Listeners are told only when something was
     * accepted.
     */
    @Override
    public void onReceivedPositionUpdate(IPlaybackServiceBackend backend, Long progressSeconds, Long durationSeconds) {
        if (backend != mCurrentPlaybackBackend) {
            Logger.logDebug("Ignoring onReceivedPositionUpdate from " + backend.toString());
            return;
        }

        boolean receivedDuration = false;
        boolean receivedProgress = false;

        if (durationSeconds != null) {
            // One side is a primitive long, so the Long is unboxed and the comparison is numeric,
            // not by reference.
            if (durationSeconds != mMediaDuration) {
                // accept positive durations, or any duration while none is known
                if (durationSeconds > 0 || mMediaDuration <= 0) {
                    mMediaDuration = durationSeconds;
                    Logger.logDebug("mMediaDuration is: " + mMediaDuration);
                    receivedDuration = true;
                }
            }
        }

        long secondsTemp = -1;
        // ignore position updates while transitioning or stopped
        if (PlaybackState.STOPPED != mState && PlaybackState.TRANSITIONING != mState) {
            if (progressSeconds != null) {
                secondsTemp = progressSeconds;
            }
        }


        // A progress of 0 never moves the clock, so the local estimate keeps running over such
        // reports.
        if (secondsTemp > 0) {
            setMediaPositionInMillis(secondsTemp);
            receivedProgress = true;
        }

        if (receivedProgress || receivedDuration) {
            notifyPositionUpdate();
        }
    }

    /**
     * Loads the thumbnail off the main thread and posts the notification back on it. A picture
     * with no thumbnail gets its own file path as thumbnail path, which changes the item itself.
     * The request is a gridItemDim square scaled to fit; any exception leaves the bitmap null, so
     * the artwork falls back as in buildView.
     */
    private class GetNotificationDataAsyncTask extends AsyncTask<MediaItem, Void, Bitmap> {
        /**
         * Stored by doInBackground so that onPostExecute can build the notification for the same
         * item.
         */
        MediaItem mediaItem = null;

        @Override
        protected Bitmap doInBackground(MediaItem... mediaItems) {
            mediaItem = mediaItems[0];
            Bitmap bitmap = null;

            if((MediaType.PICTURE == mediaItem.getMediaType()) && (mediaItem.getThumbnail()==null)) {
                mediaItem.setThumbnailPath(mediaItem.getFilePath());
            }

            if (mediaItem.getThumbnail()!=null) {
                try {
                    int itemDim = getResources().getDimensionPixelSize(R.dimen.gridItemDim);
                    ImageRequest request = mediaItem.buildThumbnailRequest(itemDim, itemDim, ImageCacheManager.ScaleType.FIT, false);
                    bitmap = imageCacheManager.getBitmap(request, false);
                } catch (Exception e) {
                    Logger.logDebug("Caught exception " + e);
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            flingNotification(mediaItem, aBitmap);
        }
    }

    /**
     * When the current backend becomes unavailable, playback falls back to local with
     * useCurrentPlayhead false, so active playback carries over. A Chromecast, DLNA or Connect
     * backend that becomes available takes over unless it is already current, even from another
     * remote backend. Other reports, such as a non-current backend going away or the local backend
     * appearing, change nothing.
     */
    @Override
    public void onAvailabilityChange(IPlaybackServiceBackend backend, boolean isNowAvailable) {
        IPlaybackServiceBackend ccBackend = mPlaybackBackends.get(BACKEND.CAST);
        IPlaybackServiceBackend dlnaBackend = mPlaybackBackends.get(BACKEND.DLNA);
        IPlaybackServiceBackend connectBackend = mPlaybackBackends.get(BACKEND.CONNECT);

        boolean isCCBackend = backend == ccBackend;
        boolean isCurrentBackendCC = mCurrentPlaybackBackend == ccBackend;

        boolean isDLNABackend = backend == dlnaBackend;
        boolean isCurrentBackendDLNA = mCurrentPlaybackBackend == dlnaBackend;

        boolean isConnectBackend = backend == connectBackend;
        boolean isCurrentBackendConnect = mCurrentPlaybackBackend == connectBackend;

        boolean isCurrentlyUsingBackend = backend == mCurrentPlaybackBackend;

        // fall back to the local backend when the current one goes away
        if (isCurrentlyUsingBackend && !isNowAvailable) {
            activateLocalPlaybackBackend(false);

        } else if (isCCBackend && !isCurrentBackendCC && isNowAvailable) {
            activateChromeCastPlaybackBackend(false);
        } else if (isDLNABackend && !isCurrentBackendDLNA && isNowAvailable) {
            activateBackend(BACKEND.DLNA, false);
        } else if (isConnectBackend && !isCurrentBackendConnect && isNowAvailable) {
            activateBackend(BACKEND.CONNECT, false);
        }
    }

    /**
     * Works only for local binding: the caller receives the service object itself.
     */
    public class MyBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * is ignored.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Logger.logDebug("onStartCommand");

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * The new listener gets the current state and item at once instead of waiting for the next
     * change. The listener must not be null, and subscribing twice holds two references, so every
     * event is delivered twice.
     */
    public void subscribe(IPlaybackServiceListener screen) {
        mMediaRouterListeners.add(new WeakReference<IPlaybackServiceListener>(screen));
        screen.onMoveToState(mState, mPreviousState);
        screen.onReceivedMediaItemUpdate(mCurrentMediaItem);
    }

    /**
     * Removes every reference to this listener along with any cleared ones, using the same
     * copy-then-remove pattern as the notify methods.
     */
    public void unsubscribe(IPlaybackServiceListener screen) {
        // copy the listener list as callbacks from any of the functions
        // could result in the removal of a listener
        Vector<WeakReference<IPlaybackServiceListener>> copy;
        synchronized(mMediaRouterListeners) {
            copy = new Vector<WeakReference<IPlaybackServiceListener>>(mMediaRouterListeners);
        }
        IPlaybackServiceListener currentListener;
        for (WeakReference<IPlaybackServiceListener> listenerWeakReference : copy) {
            currentListener = listenerWeakReference.get();
            if ((currentListener == screen) || (currentListener == null)) {
                synchronized(mMediaRouterListeners) {
                    mMediaRouterListeners.remove(listenerWeakReference);
                }
            }
        }
    }
}
