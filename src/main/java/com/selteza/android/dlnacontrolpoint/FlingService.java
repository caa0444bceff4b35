/*
 * Keeps the playlist being sent ("flung") to a DLNA media renderer and drives its playback as an
 * Android service. flingList looks up a playlist by UUID, registers the service with
 * DLNAControlPoint, sends the current item to the renderer and posts a foreground notification.
 * Renderer events arrive through the IControlPointListener methods and are relayed to subscribed
 * listeners. A stopped state also advances the playlist, but only while mAllowedToAdvance is set
 * and outside a short time window after each play command. Photos are paced by a timed AsyncTask.
 * stop() or the notification's stop button ends monitoring, clears the playlist and stops the
 * service.
 */
package com.selteza.android.dlnacontrolpoint;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.selteza.android.R;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.Playlist;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaRenderer;
import com.selteza.android.playback.playlist.Direction;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.Identifiable;
import com.selteza.android.helpers.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.gena.RemoteGENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;

public class FlingService extends Service implements IControlPointListener {

    /**
     * Every bind returns this same binder, which hands back this service instance.
     */
    private final IBinder mBinder = new MyBinder();

    private UUID mPlaylistUuid = null;
    private Playlist mPlaylist = null;
    /**
     * When true, a wrap detected in advanceToNextItem ends the fling. next and previous clear it
     * for one advance, and advanceToNextItem sets it back to true afterwards.
     */
    private boolean stopFlingOnPlaylistWrap = true;
    /**
     * Passed to removeMatching when advancing. advanceToNextItem resets it to forward after each
     * advance, so previous moves back only one step.
     */
    Direction mPlaybackDirection = Direction.DIRECTION_FORWARD;
    /**
     * Gate that lets advanceToNextItem act once per playing state. onPlayingStateEntry, next and
     * previous set it; flingList and advanceToNextItem clear it. A stopped event that arrives
     * before the renderer reports playing therefore cannot skip ahead.
     */
    private boolean mAllowedToAdvance = false;
    /**
     * Renderer used by advanceToNextItem for later items; flingList sets it after sending the
     * first item.
     */
    private MediaRenderer mediaRenderer = null;
    /**
     * Created lazily by subscribe and null until then, which is why every dispatch method checks
     * for null before locking it.
     */
    private List<IControlPointListener> mControlPointListeners = null;
    /**
     * Seconds each photo stays on screen; onCreate raises it to the stored preference but never
     * below 5.
     */
    private int mPhotoSlideshowDurationSeconds = 5;

    /**
     * Holds either a task created but not yet executed (prepared by flingList) or a running one;
     * null when no photo pacing is pending.
     */
    AsyncTask<Integer, Void, Void> photoSlideSimulatorTask = null;

    /**
     * Wall-clock deadline in milliseconds before which stopped events are dropped. Zero disables
     * the window, since any current time is later.
     */
    private long mIgnoreStopStatesUntilCurrentTimeMillis = 0;

    /**
     * Receives the broadcast sent by the stop button that buildView puts in the notification, so
     * tapping that button ends the fling through stop().
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
     @Override
     public void onReceive(Context context, Intent intent) {
         if (intent != null && "com.selteza.android.mediaplayer.stop_fling_playlist".equals(intent.getAction())) {
             stop();
         }
     }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("onCreate");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as text. Integer.valueOf throws NumberFormatException for
        // non-numeric text, and onCreate does not catch it.
        String slideDurStr = prefs.getString("slide_duration","5");
        // Math.max keeps 5 as a floor: "3" gives 5 and "8" gives 8.
        mPhotoSlideshowDurationSeconds = Math.max(mPhotoSlideshowDurationSeconds, Integer.valueOf(slideDurStr));
        // Registered here and unregistered in onDestroy; onDestroy catches the exception thrown if
        // it was never registered.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.selteza.android.mediaplayer.stop_fling_playlist"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy");
        // Leaves the foreground state and removes the notification before monitoring stops and the
        // playlist is dropped.
        cancelFlingNotification();

        DLNAControlPoint.getInstance().stopMonitoring();
        stopPhotoSlideSimulatorTask();
        mPlaylist = null;
        try {
            unregisterReceiver(mBroadcastReceiver);
        }
        catch(IllegalArgumentException e)
        {
            // We must catch this exception as Android does not provide a means to test whether a receiver is registered.
            Logger.warn("IllegalArgumentException in unregisterReceiver: Receiver was not registered. We must catch this exception as Android does not provide a means to test whether a receiver is registered.");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed. This method
        // does nothing else, so the playlist and renderer are not restored on a restart.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets clients bound in the same process call the service's public methods directly on this
     * instance.
     */
    public class MyBinder extends Binder {
        public FlingService getService() {
            return FlingService.this;
        }
    }

    /**
     * Points DLNAControlPoint at the renderer, registers this service as its listener, and sends
     * the playlist's current item. An unknown UUID does nothing and logs nothing. A playlist
     * without a current item logs an error, but monitoring has already started by then.
     */
    public void flingList(UUID playlistUuid, MediaRenderer renderer)
    {
        Logger.info("flingList");

        //Get the playlist from PlaylistManager
        mPlaylist = BrowsingManager.getInstance().getPlaylist(playlistUuid);

        if (null != mPlaylist)
        {
            DLNAControlPoint.setMediaRenderer(renderer);
            DLNAControlPoint.getInstance().startMonitoring(new WeakReference<IControlPointListener>(this));

            MediaItem item = mPlaylist.getCurrentItem();
            if (null != item)
            {
                Logger.info("About to fling item " + item + " to " + renderer);

                // Default stop-ignoring window, used when no shorter one applies.
                int gracePeriodSeconds = 10;
                // A list of several photos gets a slide task that is created here but not
                // executed; the first onPlayingStateEntry finds it and starts it. The window is
                // one second less than the slide time, clamped to 1..10: with 5-second slides it
                // is 4 seconds.
                if (item.getMediaType() == MediaType.PICTURE && mPlaylist.getSize() > 1)
                {
                    stopPhotoSlideSimulatorTask();
                    photoSlideSimulatorTask = getPhotoSlideSimulatorTask();
                    gracePeriodSeconds = Math.min(10, Math.max(1, mPhotoSlideshowDurationSeconds - 1));
                }
                else
                {
                    // set up "ignore these onStopped states for this many seconds..."

                    stopPhotoSlideSimulatorTask();
                    // A single photo or any non-photo item has no slide task. For a single photo,
                    // onPlayingStateEntry then reports paused to listeners instead of playing.
                    photoSlideSimulatorTask = null;
                    // The window shrinks for short items so their real end is not swallowed. A
                    // parsed duration of 4 gives 3 seconds and 30 gives 10. A duration of 1 gives
                    // 0, which disables the window. A result of 0 or less keeps the default 10.
                    long timePassed = TimeUtils.parseDuration(item.getDuration());
                    if (timePassed > 0)
                    {
                        gracePeriodSeconds = Math.min(10, (int) timePassed - 1);
                    }
                }
                // The window is armed before playThisOn, so stopped events the renderer reports
                // while it switches media are dropped instead of advancing the list.
                ignoreStopStatesForSeconds(gracePeriodSeconds);

                DLNAControlPoint.getInstance().playThisOn(item, renderer, null);

                flingNotification(item);
                // Stored only after the first item is sent; advanceToNextItem plays later items on
                // this renderer.
                mediaRenderer = renderer;

                Logger.info("Setting mAllowedToAdvance to false");
                // Advancing stays blocked until the renderer reports a playing state for this
                // item.
                mAllowedToAdvance = false;
            }
            else
            {
                Logger.error("The flung list contained zero items or a null item; aborting.");
            }
        }
    }

    /**
     * Returns true only before the deadline. After the deadline passes, or after a reset to 0,
     * stopped events are handled normally.
     */
    private boolean shouldIgnoreStopStates()
    {
        boolean shouldIgnore = false;
        if (System.currentTimeMillis() < mIgnoreStopStatesUntilCurrentTimeMillis)
        {
            shouldIgnore = true;
        }
        return shouldIgnore;
    }

    /**
     * Arms or clears the window. For example, 4 seconds requested at time T gives a deadline of T
     * + 4000 ms; 0 or a negative value clears it.
     */
    private void ignoreStopStatesForSeconds(int seconds)
    {
        if (seconds <= 0)
        {
            // Set to 0 to disable this.
            mIgnoreStopStatesUntilCurrentTimeMillis = 0;
        }
        else
        {
            mIgnoreStopStatesUntilCurrentTimeMillis = System.currentTimeMillis() + (seconds * 1000);
        }
    }


    /**
     * Only requestCode 8 can start a fling, and only when both the renderer title and the playlist
     * id resolve. Code 7 and every other code return false without reading data. True means
     * flingList was called, not that playback started.
     */
    public boolean flingListFromRendererDialogResult(int requestCode, Intent data)
    {
        Logger.info("flingListFromRendererDialogResult");
        boolean bSuccess = false;

        if (7 != requestCode)
        {
            if ( 8 == requestCode )
            {
                MediaRenderer renderer = getMediaRendererFromRendererDialogResult(data);
                UUID playlistUuid = getPlaylistIDFromRendererDialogResult(data);

                if ((null != renderer) && (null != playlistUuid))
                {
                    flingList(playlistUuid, renderer);
                    bSuccess = true;
                }
            }
        }
        return bSuccess;
    }

    /**
     * Reads the ParcelUuid extra "playlist_id"; returns null when the intent or the extra is
     * missing.
     */
    private UUID getPlaylistIDFromRendererDialogResult(Intent data) {
        Logger.info("getPlaylistIDFromRendererDialogResult");
        UUID playlistUuid = null;

        if (null != data) {
            ParcelUuid parcelUuid = data.getParcelableExtra("playlist_id");
            if (null != parcelUuid)
            {
                playlistUuid = parcelUuid.getUuid();
            }
        }

        return playlistUuid;
    }

    /**
     * Matches the "renderer_title" extra against each device's toString. The first match in the
     * device iteration order wins; no title or no match gives null.
     */
    private MediaRenderer getMediaRendererFromRendererDialogResult(Intent data)
    {
        Logger.info("getMediaRendererFromRendererDialogResult");
        MediaRenderer renderer = null;
        if (null != data)
        {
            String rendererTitle = data.getStringExtra("renderer_title");
            if (null != rendererTitle)
            {
                // Find matching devices...
                Iterator<Identifiable> iter = DeviceManager.getInstance(false).getDevices().iterator();
                while(iter.hasNext())
                {
                    MediaRenderer testRenderer = (MediaRenderer)iter.next();
                    if (testRenderer.toString().equals(rendererTitle))
                    {
                        renderer = testRenderer;
                        break;
                    }
                }
            }
        }
        return renderer;
    }

    private boolean isKindle()
    {
        // Both the manufacturer and the model must match exactly; this only picks the small
        // notification icon.
        return Build.MANUFACTURER.equals("Amazon") && Build.MODEL.equals("Kindle Fire");
    }

    /**
     * Builds the fling notification and promotes the service to foreground. The title is always
     * the item title. The subtitle depends on the type: a string resource for video and photos,
     * the artist for audio, and the app name otherwise. A null item does nothing.
     */
    private void flingNotification(MediaItem item)
    {
        if (null != item)
        {
            String title = "";
            String subTitle = "";
            switch (item.getMediaType())
            {
                case VIDEO:
                    title = item.getTitle();
                    subTitle = getString(R.string.video);
                    break;
                case AUDIO:
                    title = item.getTitle();
                    subTitle = item.getArtist();
                    break;
                case PICTURE:
                    title = item.getTitle();
                    subTitle = getString(R.string.photos);
                    break;
                default:
                    title = item.getTitle();
                    subTitle = getString(R.string.app_name);
                    break;
            }

            // Tapping the notification opens the main activity.

            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            intent.putExtra("com.selteza.android.mediaplayer.launch_fragment", MediaConstants.NOTIFICATION_LAUNCH_FRAGMENT);
            // Request code 0 with FLAG_IMMUTABLE, so every call builds an equivalent
            // PendingIntent.
            PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // Build the notification itself.

            NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            RemoteViews contentView = buildView(title, subTitle);
            // The notification is ongoing, so the user cannot swipe it away while the fling runs.
            // The custom layout from buildView supplies its visible content.
            Notification notif = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(isKindle() ? R.drawable.ic_launcher_large : R.drawable.ic_statusicon).setContent(contentView).setContentTitle(title).setContentText(subTitle).setTicker(title).setOngoing(true).setContentIntent(activity).build();

            // Add the "it's a TV" bit.

            if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
                // On devices that report the TV feature, the open button in the custom layout is
                // also wired to the same activity intent.
                notif.contentView.setOnClickPendingIntent(R.id.fling_notification_open, activity);
            }

            // Put the notification where it belongs...

            startForeground(2, notif);
        }
    }

    /**
     * The stop button's broadcast carries the action mBroadcastReceiver listens for, which closes
     * the loop back to stop().
     */
    private RemoteViews buildView(String title, String subTitle)
    {
        Intent intent = new Intent("com.selteza.android.mediaplayer.stop_fling_playlist");
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.fling_notification);
        contentView.setTextViewText(R.id.fling_notification_title, title);
        contentView.setTextViewText(R.id.fling_notification_text, subTitle);
        contentView.setImageViewBitmap(R.id.fling_notification_icon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_large));
        contentView.setImageViewResource(R.id.fling_notification_status_icon, R.drawable.ic_statusicon);
        contentView.setOnClickPendingIntent(R.id.fling_notification_stop,PendingIntent.getBroadcast(this,0 ,intent,PendingIntent.FLAG_UPDATE_CURRENT));
        return contentView;
    }

    private void cancelFlingNotification() {
        // Passing true also removes the notification, not just the foreground status.
        stopForeground(true);
    }

    public void cycleRepeatMode() {
        if (null != mPlaylist) {
            mPlaylist.clearPlaylist();
        }
    }

    public void toggleShuffleMode()
    {
        if (null != mPlaylist) {
            mPlaylist.moveToNext();
        }
    }

    public boolean isRepeat()
    {
        boolean bRepeat = false;
        if (null != mPlaylist) {
            bRepeat = mPlaylist.hasNext();
        }
        return bRepeat;
    }

    public boolean isRepeatOne()
    {
        boolean bRepeatOne = false;
        if (null != mPlaylist) {
            bRepeatOne = mPlaylist.hasPrevious();
        }
        return bRepeatOne;
    }

    public boolean isShuffle()
    {
        boolean bShuffle = false;
        if (null != mPlaylist) {
            bShuffle = mPlaylist.isEmpty();
        }
        return bShuffle;
    }

    public MediaRenderer getMediaRenderer()
    {
        // Reads the renderer that DLNAControlPoint holds statically, as set by flingList, not the
        // mediaRenderer field.
        return DLNAControlPoint.getMediaRenderer();
    }

    public void updateMediaInfo()
    {
        DLNAControlPoint.getInstance().updateMediaInfo();
    }

    public void updateTransportInfo()
    {
        DLNAControlPoint.getInstance().updateTransportInfo();
    }

    public void updatePositionInfo()
    {
        DLNAControlPoint.getInstance().updatePositionInfo();
    }

    public void getVolume()
    {
        DLNAControlPoint.getInstance().getVolume();
    }

    /**
     * Clearing the window means a stopped state reported after the seek is passed to listeners and
     * can advance the playlist.
     */
    public void seekTo(int newPositionSeconds)
    {
        // Make sure we honor this command...

        ignoreStopStatesForSeconds(0);

        // and do it.

        DLNAControlPoint.getInstance().seekTo(newPositionSeconds);
    }

    public void setVolume(int newVolume)
    {
        DLNAControlPoint.getInstance().setVolume(newVolume);
    }

    /**
     * Lets a wrap past the last item play on instead of ending the fling, for this one advance
     * only. Does nothing when no playlist is loaded.
     */
    public void next() {
        mPlaybackDirection = Direction.DIRECTION_FORWARD;
        Logger.info("Setting mAllowedToAdvance to true");
        mAllowedToAdvance = true;
        stopFlingOnPlaylistWrap = false;    // Let the list wrap instead of stopping the fling.
        advanceToNextItem();
    }

    /**
     * The backward direction applies to this single advance; advanceToNextItem resets it to
     * forward.
     */
    public void previous() {
        mPlaybackDirection = Direction.DIRECTION_BACKWARD;
        Logger.info("Setting mAllowedToAdvance to true");
        mAllowedToAdvance = true;
        stopFlingOnPlaylistWrap = false;    // Let the list wrap instead of stopping the fling.
        advanceToNextItem();
    }

    /**
     * For a photo, the renderer is not asked to resume. The state change is simulated locally:
     * exit paused, start a slide task, enter playing. onPlayingStateEntry then finds the task and
     * restarts it with a full slide time, so exactly one task remains running. It also sets
     * mAllowedToAdvance so the timer can advance.
     */
    public void resumePlay()
    {
        if ((mPlaylist != null) && (mPlaylist.getCurrentItem() != null))
        {
            if (mPlaylist.getCurrentItem().getMediaType() != MediaType.PICTURE)
            {
                DLNAControlPoint.getInstance().resumePlay();
            }
            else
            {
                // Pictures are paced by the slide simulator instead of the renderer.
                onPausePlayStateExit();
                startPhotoSlideSimulatorTask(mPhotoSlideshowDurationSeconds * 1000);
                onPlayingStateEntry();
            }
        }
    }

    /**
     * The local branch also runs when the playlist has no current item. Cancelling the task
     * discards the rest of the slide time, and a later resume waits a full slide again.
     */
    public void pausePlay()
    {
        if (null != mPlaylist)
        {
            if (mPlaylist.getCurrentItem() != null && mPlaylist.getCurrentItem().getMediaType() != MediaType.PICTURE)
            {
                DLNAControlPoint.getInstance().pausePlay();
            }
            else
            {
                // Pictures are paced by the slide simulator instead of the renderer.
                onPlayingStateExit();
                stopPhotoSlideSimulatorTask();
                onPausePlayStateEntry();
            }
        }
    }
    /**
     * onPlaybackCompleted clears the playlist before the renderer is stopped. A stopped state caused by
     * this call therefore cannot advance, because advanceToNextItem needs a playlist.
     */
    public void stop()
    {
        Logger.info("stop");
        onPlaybackCompleted();
        DLNAControlPoint.getInstance().stop();
        DLNAControlPoint.getInstance().stopMonitoring();
        cancelFlingNotification();
        broadcastInvalidateOptionsMenuItent();
        // stopSelf ends the service only once no client is still bound; until then the instance
        // stays alive with no playlist.
        stopSelf();
        mPlaylist = null;
    }


    /**
     * Sent whenever the fling ends, so receivers of this action can refresh; it carries no extras.
     */
    public void broadcastInvalidateOptionsMenuItent()
    {
        Intent intent = new Intent();
        intent.setAction("com.selteza.android.mediaplayer.invalidate_options_menu_intent");
        sendBroadcast(intent);
    }

    /**
     * True from a successful flingList until onPlaybackCompleted, stop or onDestroy clears the
     * playlist.
     */
    public boolean isPlaylistLoaded()
    {
        boolean bLoaded = false;
        if (null != mPlaylist )
        {
            bLoaded = true;
        }
        return bLoaded;
    }

    /**
     * Registers the service, held by a weak reference, as DLNAControlPoint's listener on each
     * call, so events reach subscribers only through this service. The same listener added twice
     * is notified twice.
     */
    public void subscribe(IControlPointListener listener)
    {
        DLNAControlPoint.getInstance().startMonitoring(new WeakReference<IControlPointListener>(this));
        if (mControlPointListeners == null)
        {
            mControlPointListeners = new ArrayList<IControlPointListener>();
        }
        synchronized (mControlPointListeners)
        {
            mControlPointListeners.add(listener);
        }
    }
    /**
     * Removes one occurrence of the listener; a listener that was never added is ignored.
     */
    public void unsubscribe(IControlPointListener listener)
    {
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                mControlPointListeners.remove(listener);
            }
        }
    }

    @Override
    public void onPlaybackCompleted() {
        mPlaylist = null;
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onPlaybackCompleted();
                }
            }
        }
    }


    @Override
    public void onNoMediaStateEntry() {
        Logger.info("onNoMediaStateEntry");
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onNoMediaStateEntry();
                }
            }
        }
    }

    @Override
    public void onNoMediaStateExit() {
        Logger.info("onNoMediaStateExit");
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onNoMediaStateExit();
                }
            }
        }
    }

    @Override
    public void onPausePlayStateEntry() {
        Logger.info("onPausePlayStateEntry");
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onPausePlayStateEntry();
                }
            }
        }
    }

    @Override
    public void onPausePlayStateExit() {
        Logger.info("onPausePlayStateExit");
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onPausePlayStateExit();
                }
            }
        }
    }

    /**
     * Each task sleeps on a background thread and then advances on the main thread. An AsyncTask
     * can be executed only once, so startPhotoSlideSimulatorTask always creates a new one.
     */
    private AsyncTask<Integer, Void, Void> getPhotoSlideSimulatorTask() {
        return new AsyncTask<Integer, Void, Void>() {
            @Override protected Void doInBackground(Integer... params) {
                try {
                    Logger.debug("photo slide simulator sleeping...");
                    // Skips the sleep if the task was cancelled before it began. cancel(true)
                    // during the sleep interrupts it; the exception is logged and the task ends.
                    if (!this.isCancelled()) {
                        Thread.sleep(params[0].intValue());
                    }
                } catch (InterruptedException e) { Logger.logException("InterruptedException in onPlayingStateEntry", e); }
                return null;
            }

            @Override
            protected void onPostExecute(Void caller) {
                super.onPostExecute(caller);
                Logger.debug("photo slide simulator done, advancing to next photo");

                // The direction is forced forward so the slideshow moves ahead even after a
                // previous. advanceToNextItem acts only if a playing state has set
                // mAllowedToAdvance.
                if (!this.isCancelled()) {
                    mPlaybackDirection = Direction.DIRECTION_FORWARD;
                    advanceToNextItem();
                }
            }

            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                Logger.debug("photoSlideSimulatorTask onCancelled");
            }
        };
    }

    /**
     * Always ends with a freshly created task executing. Any earlier task, running or only
     * prepared, is cancelled first, and stopping sets the field to null, so the creation branch
     * always runs.
     */
    private void startPhotoSlideSimulatorTask(int sleepTimeInMilliseconds) {
        if (photoSlideSimulatorTask != null) {
            Logger.debug("making sure photo slide simulator is stopped");
            stopPhotoSlideSimulatorTask();
        }
        if (photoSlideSimulatorTask == null) {
            Logger.debug("creating photo slide simulator");
            photoSlideSimulatorTask = getPhotoSlideSimulatorTask();
        }
        Logger.debug("starting photo slide simulator");
        photoSlideSimulatorTask.execute(sleepTimeInMilliseconds);
    }

    private boolean isPhotoSlideSimulatorRunning() {
        // A non-null field counts as running, including the prepared but unexecuted task left by
        // flingList.
        return (photoSlideSimulatorTask != null);
    }

    private void stopPhotoSlideSimulatorTask() {
        // The reference is dropped after cancelling so the next start builds a new task instead of
        // reusing a finished one.
        if (photoSlideSimulatorTask != null) {
            photoSlideSimulatorTask.cancel(true);
            photoSlideSimulatorTask = null;
        }
    }

    /**
     * Any playing state re-enables advancing. For a photo with a slide task, the task is
     * restarted, so each playing event gives the slide its full time. For a photo without one,
     * such as a single-photo list, listeners are told paused instead of playing.
     */
    @Override
    public void onPlayingStateEntry() {
        boolean firing = true;
        Logger.info("onPlayingStateEntry");
        if (mPlaylist != null) {
            Logger.info("Setting mAllowedToAdvance to true.");
            mAllowedToAdvance = true;
            if (mPlaylist.getCurrentItem() != null && mPlaylist.getCurrentItem().getMediaType() == MediaType.PICTURE) {
                if (!isPhotoSlideSimulatorRunning()) {
                    firing = false;
                } else {
                    startPhotoSlideSimulatorTask(mPhotoSlideshowDurationSeconds * 1000);
                }
            }
        }
        if (mControlPointListeners != null) {
            synchronized (mControlPointListeners) {
                for (IControlPointListener listener : mControlPointListeners) {
                    if (firing) {
                        listener.onPlayingStateEntry();
                    } else {
                        listener.onPausePlayStateEntry();
                    }
                }
            }
        }
    }

    @Override
    public void onPlayingStateExit() {
        Logger.info("onPlayingStateExit");
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onPlayingStateExit();
                }
            }
        }
    }

    /**
     * Called from stopped states, the slide timer, next and previous. Clearing mAllowedToAdvance
     * first means a second call before the next playing state does nothing.
     */
    final void advanceToNextItem() {
        Logger.info("advanceToNextItem()");

        // Advance the current playlist and send the next item to the renderer,
        // or stop when the playlist wraps around during normal playback.

        if (mPlaylist != null && mAllowedToAdvance)
        {
            Logger.info("mAllowedToAdvance was true");

            Logger.info("Setting mAllowedToAdvance to false");
            mAllowedToAdvance = false;

            Logger.info("Advancing to next item in playlist.");

            // removeMatching moves the playlist in the given direction. When it returns true
            // (logged as a wrap) and the wrap flag is set, the fling ends; otherwise the new
            // current item is played.
            if(mPlaylist.removeMatching(mPlaybackDirection) && stopFlingOnPlaylistWrap == true)
            {
                Logger.info("Stopping because playlist wrapped during normal playback.");
                // Repeats stop()'s teardown, except that no stop command is sent to the renderer.
                onPlaybackCompleted();
                DLNAControlPoint.getInstance().stopMonitoring();
                cancelFlingNotification();
                broadcastInvalidateOptionsMenuItent();
                stopSelf();
            }
            else
            {
                Logger.info("Playing next item in playlist.");
                MediaItem item = mPlaylist.getCurrentItem();
                Logger.info("About to fling item " + item );

                mPlaybackDirection = Direction.DIRECTION_FORWARD;

                // set up "ignore these onStopped states for this many seconds..."
                ignoreStopStatesForSeconds(2);

                DLNAControlPoint.getInstance().playThisOn(item, mediaRenderer, null);
                flingNotification(mPlaylist.getCurrentItem());
            }
            // Reset after either branch, so a manual next or previous changes the wrap behavior
            // for only one advance.
            stopFlingOnPlaylistWrap = true;
        }
    }

    @Override
    public void onStoppedStateEntry() {
        Logger.info("onStoppedStateEntry");

        if (shouldIgnoreStopStates())
        {
            Logger.info("Silently ignoring this onStoppedState call");
        }
        else
        {
            if (mControlPointListeners != null)
            {
                synchronized (mControlPointListeners)
                {
                    for (IControlPointListener listener : mControlPointListeners)
                    {
                        listener.onStoppedStateEntry();
                    }
                }
            }

            advanceToNextItem();
        }
    }

    @Override
    public void onStoppedStateExit() {
        Logger.info("onStoppedStateExit");
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onStoppedStateExit();
                }
            }
        }
    }

    @Override
    public void onTransitioningStateEntry() {
        Logger.info("onTransitioningStateEntry");
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onTransitioningStateEntry();
                }
            }
        }
    }

    @Override
    public void onTransitioningStateExit() {
        Logger.info("onTransitioningStateExit");
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onTransitioningStateExit();
                }
            }
        }
    }

    @Override
    public void onAvTransportSubscriptionEnded(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
        // Subscription state is not kept here; the subscription, reason and response are passed
        // unchanged to each listener.
        Logger.info("onAvTransportSubscriptionEnded " + subscription + " " + reason + " " + responseStatus);

        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onAvTransportSubscriptionEnded(subscription, reason, responseStatus);
                }
            }
        }
    }

    @Override
    public void onAvTransportSubscriptionEstablished(GENASubscription subscription) {
        Logger.info("onAvTransportSubscriptionEstablished " + subscription);

        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onAvTransportSubscriptionEstablished(subscription);
                }
            }
        }
    }

    @Override
    public void onAvTransportEventReceived(GENASubscription subscription) {
        // Each event is logged and then relayed; the service itself does not read event contents.
        Logger.info("onAvTransportEventReceived " + subscription);

        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onAvTransportEventReceived(subscription);
                }
            }
        }
    }

    @Override
    public void onAvTransportEventsMissed(GENASubscription subscription, int numberOfMissedEvents)
    {
        // The count of missed events is relayed as received, without any attempt to resynchronize.
        Logger.info("onAvTransportEventsMissed " + subscription + " " + numberOfMissedEvents);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onAvTransportEventsMissed(subscription, numberOfMissedEvents);
                }
            }
        }
    }

    @Override
    public void onAvTransportFailed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception	, String defaultMsg)
    {
        // Failures are only logged and relayed; monitoring and playback state are left as they
        // are.
        Logger.info("onAvTransportFailed " + subscription + " " + responseStatus + " " + exception + " " + defaultMsg);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onAvTransportFailed(subscription, responseStatus, exception, defaultMsg);
                }
            }
        }
    }

    @Override
    public void onAvTransportInvalidXMLException(RemoteGENASubscription subscription, String invalidXML, Exception ex)
    {
        // The rejected XML text is logged whole before it is relayed.
        Logger.info("onAvTransportInvalidXMLException " + subscription + " " + invalidXML + " " + ex);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onAvTransportInvalidXMLException(subscription, invalidXML, ex);
                }
            }
        }
    }

    @Override
    public void onRenderingControlSubscriptionEnded(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus)
    {
        // Rendering-control notifications follow the same relay pattern as the transport ones,
        // with no local state change.
        Logger.info("onRenderingControlSubscriptionEnded " + subscription + " " + reason + " " + responseStatus);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onRenderingControlSubscriptionEnded(subscription, reason, responseStatus);
                }
            }
        }
    }

    @Override
    public void onRenderingControlSubscriptionEstablished(GENASubscription subscription)
    {
        Logger.info("onRenderingControlSubscriptionEstablished " + subscription);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onRenderingControlSubscriptionEstablished(subscription);
                }
            }
        }
    }

    @Override
    public void onRenderingControlEventReceived(GENASubscription subscription)
    {
        Logger.info("onRenderingControlEventReceived " + subscription);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onRenderingControlEventReceived(subscription);
                }
            }
        }
    }

    @Override
    public void onRenderingControlEventsMissed(GENASubscription subscription, int numberOfMissedEvents)
    {
        Logger.info("onRenderingControlEventsMissed " + subscription + " " + numberOfMissedEvents);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onRenderingControlEventsMissed(subscription, numberOfMissedEvents);
                }
            }
        }
    }

    @Override
    public void onRenderingControlFailed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg)
    {
        Logger.info("onRenderingControlFailed " + subscription + " " + responseStatus + " " + exception + " " + defaultMsg);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onRenderingControlFailed(subscription, responseStatus, exception, defaultMsg);
                }
            }
        }
    }


    @Override
    public void onRenderingControlInvalidXMLException(RemoteGENASubscription subscription, String invalidXML, Exception ex)
    {
        Logger.info("onRenderingControlInvalidXMLException " + subscription + " " + invalidXML + " " + ex );
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onRenderingControlInvalidXMLException(subscription, invalidXML, ex);
                }
            }
        }
    }

    @Override
    public void onReceivedTransportStatus(TransportInfo info)
    {
        // Transport status is relayed only. Playlist advancing is driven solely by the state-entry
        // callbacks, not by this status.
        Logger.info("onReceivedTransportStatus" + info);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onReceivedTransportStatus(info);
                }
            }
        }
    }

    @Override
    public void onTransportStatusFailure(String defaultMsg)
    {
        Logger.info("onTransportStatusFailure " + defaultMsg);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onTransportStatusFailure(defaultMsg);
                }
            }
        }
    }

    @Override
    public void onReceivedMediaInfo(MediaInfo info)
    {
        // Both URI values are read from info before any listener runs.
        Logger.info("onReceivedMediaInfo " + info.getCurrentURI());
        Logger.info("onReceivedMediaInfo " + info.getCurrentURIMetaData());
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onReceivedMediaInfo(info);
                }
            }
        }
    }

    @Override
    public void onMediaInfoFailure(String defaultMsg)
    {
        Logger.info("onMediaInfoFailure " + defaultMsg);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onMediaInfoFailure(defaultMsg);
                }
            }
        }
    }

    @Override
    public void onReceivedPositionInfo(PositionInfo info)
    {
        // Only the logging is guarded: toString can throw NumberFormatException, and listeners
        // still receive the info either way.
        try {
            Logger.logValue("positionInfo", info.toString());
        } catch (NumberFormatException nfe) { Logger.logException("NumberFormatException in onReceivedPositionInfo just trying to print positioninfo", nfe); }
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onReceivedPositionInfo(info);
                }
            }
        }
    }

    @Override
    public void onPositionInfoFailed(String defaultMsg)
    {
        Logger.info("onPositionInfoFailed " + defaultMsg);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onPositionInfoFailed(defaultMsg);
                }
            }
        }
    }

    @Override
    public void onReceivedVolumeInfo(int percent)
    {
        // The percentage is logged and relayed without range checking.
        Logger.logValue("volume", percent);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onReceivedVolumeInfo(percent);
                }
            }
        }
    }

    @Override
    public void onGetVolumeFailed(String defaultMsg)
    {
        Logger.info("onGetVolumeFailed " + defaultMsg);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onGetVolumeFailed(defaultMsg);
                }
            }
        }
    }

    @Override
    public void onReceivedVolumeRange(int minimumValue, int maximumValue)
    {
        // The minimum and maximum are passed on as received; setVolume does not check against
        // them.
        Logger.info("onReceivedVolumeRange " + minimumValue + " " + maximumValue);
        if (mControlPointListeners != null)
        {
            synchronized (mControlPointListeners)
            {
                for (IControlPointListener listener : mControlPointListeners)
                {
                    listener.onReceivedVolumeRange(minimumValue, maximumValue);
                }
            }
        }
    }

	public void onListUpdated() {
	}
}
