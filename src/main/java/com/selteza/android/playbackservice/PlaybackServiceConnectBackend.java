/*
 * Plays media on a remote device reached through the Connect SDK, acting as a PlaybackBackend that
 * registers itself with CastManager. The device callbacks onDeviceReady and onDeviceDisconnected
 * set and clear the shared device, mediaPlayer, mediaControl and mLaunchSession fields, and every
 * transport command checks those fields before it acts. Once a launch succeeds, a one-second Timer
 * polls position, duration, play state and volume into fields that requestPositionInfoUpdate
 * reports back, and every state change goes through moveToState on the main thread. On a device
 * with a "Roku" service, nested AsyncTasks first find or install and then launch the Avia channel,
 * after which AviaRokuMediaPlayer serves as both player and control: it sends commands as HTTP
 * requests and reads status lines from a socket. On "AirPlay" and "webOS TV" devices a splash
 * image is displayed whenever no item is playing.
 */
package com.selteza.android.playbackservice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.etc.helper.HttpMessage;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.gms.cast.CastDevice;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.cast2.CastManager;
import com.selteza.android.cast2.PlaybackBackend;
import com.selteza.android.cast2.VolumeRangeListener;
import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.dlnaserver.MimeTypes;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.helpers.ThreadUtils;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDropbox;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Remote backend whose state lives in the fields below; Connect SDK callbacks, Timer threads,
 * AsyncTask threads and the main thread all read and write them.
 */
public class PlaybackServiceConnectBackend extends PlaybackServiceBaseBackend implements
        PlaybackBackend {
    /**
     * Id prefixes that isAppInstalled accepts when it searches the Roku app list; ROKU_PUBLIC is
     * also the starting value of rokuAppId.
     */
    private static final String ROKU_PUBLIC = "YOUR_ROKU_PUBLIC_CHANNEL_ID";
    private static final String ROKU_PRIVATE = "YOUR_ROKU_PRIVATE_CHANNEL_ID";

    /**
     * Image that showSplash asks the device to display as a PNG.
     */
    private static final String SPLASH_URL = "http://receiver.media-app.example/connect-splash.png";

    /**
     * Name an app must have, compared exactly, together with an accepted id prefix, before
     * isAppInstalled counts the channel as installed.
     */
    private static final String ROKU_APP_NAME = "Avia";
    /**
     * Fallback that getContentType returns when MimeTypes has no entry for a path; for pictures,
     * playItem replaces it with "image/jpg".
     */
    private static final String DEFAULT_MIME_TYPE = "video/mp4";
    /**
     * Period in milliseconds of the polling task scheduled by startUpdating; the first run happens
     * immediately.
     */
    private static final long REFRESH_TIMEOUT = 1000;

    /**
     * Set by onDeviceReady, by launch callbacks and by AviaRokuLauncher.setupLaunch, and cleared
     * in onDeviceDisconnected; they are volatile because the timer, AsyncTask and SDK callback
     * threads read them.
     */
    volatile ConnectableDevice device;
    volatile LaunchSession mLaunchSession;
    volatile MediaControl mediaControl;

    /**
     * At most one polling timer exists at a time, because startUpdating cancels the old one before
     * creating a new one.
     */
    private Timer positionTimer;
    /**
     * Becomes true on the first successful splash launch after a connection, so the volume
     * subscription and the availability notice in showSplash happen once; disconnect resets it.
     */
    volatile boolean splashLoaded = false;

    /**
     * Cached values filled by the polling listeners, where -1 means unknown or that the last query
     * failed. duration is kept in seconds, while position keeps whatever unit the device reports;
     * AviaRokuMediaPlayer reports milliseconds.
     */
    long position = -1;
    long duration = -1;
    /**
     * App-side volume scale; the device takes a float from 0 to 1, so app volume 50 is sent as
     * 0.5.
     */
    private static final int MAX_VOLUME = 100;

    /**
     * Last known volume from 0 to MAX_VOLUME, updated only by a confirmed setVolume and by
     * volumeListener; updateVolume adds its steps to this value.
     */
    int mVolume = 0;
    /**
     * Sent as the w and h query parameters on URLs that getNetworkURIforLocalFile builds for
     * absolute local paths.
     */
    private static final int WIDTH = 1920;
    private static final int HEIGHT = 1080;
    /**
     * Playlist of the item most recently started by playItem; enqueueItem does nothing while it is
     * null.
     */
    private UUID mPlaylistId = null;
    /**
     * True from onDeviceReady until onDeviceDisconnected, and passed to notifyAvailabilityChange.
     */
    boolean isAvailableForPlayback = false;
    /**
     * Last state applied by moveToState; it is only read and written on the main thread.
     */
    private PlaybackState mState = PlaybackState.UNKNOWN;
    /**
     * Receives volume and maximum whenever the volume changes; set by onDeviceAvailable.
     */
    VolumeRangeListener deviceListener = null;
    /**
     * Reset to null on each onDeviceReady. On a Roku device it stays null until
     * AviaRokuLauncher.setupLaunch assigns the channel player, and playItem waits for that.
     */
    volatile MediaPlayer mediaPlayer = null;

    /**
     * Item most recently passed to playItem; playStateListener and AviaRokuMediaPlayer.playMedia
     * read its media type.
     */
    MediaItem currentMediaItem = null;

    /**
     * Channel id placed at the front of every channel request path; when isAppInstalled finds a
     * match, it replaces this with that app's full id.
     */
    String rokuAppId = ROKU_PUBLIC;

    /**
     * Closes the session and connection and reports NO_MEDIA, then asks CastManager to drop the
     * selected device; an exception from CastManager is only printed.
     */
    @Override
    public void deactivate() {
        disconnect();
        moveToState(PlaybackState.NO_MEDIA);
        try {
            CastManager.getInstance().disconnectDevice();
        } catch (com.google.sample.castcompanionlibrary.cast.b.a_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares its monitor with the body of the polling task, so a poll and this teardown do not run
     * at the same time.
     */
    @Override
    public synchronized void disconnect() {
        if (device != null) {
            // On a "webOS TV" device the open media is closed through the player before the launch
            // session itself is closed.
            if (device.getServiceByName("webOS TV") != null && mLaunchSession != null
                    && mediaPlayer != null) {
                mediaPlayer.closeMedia(mLaunchSession, null);
            }
            if (mLaunchSession != null) {
                mLaunchSession.close(null);
            }
            if (device.isConnected()) {
                device.disconnect();
            }
        }
        // Resetting the flag makes the next successful splash subscribe to volume and announce
        // availability again; stopUpdating ends polling.
        splashLoaded = false;
        stopUpdating();
    }

    @Override
    public void dispose() {
        // No need to do anything here
    }

    /**
     * Adds the item to the BrowsingManager playlist that playItem recorded, placing it according
     * to playingFrom.
     */
    @Override
    public void enqueueItem(MediaItem item, boolean disableAddToHistory,
                            PlaylistMode playingFrom) {
        // A playlist is only known after playItem

        if (mPlaylistId == null) {
            Logger.logWarning("Cannot enqueue before playItem");
            return;
        }

        BrowsingManager
                .getInstance()
                .getPlaylist(mPlaylistId)
                .enqueueWithMode(
                        item, playingFrom);
    }

    /**
     * Registers with CastManager and starts in NO_MEDIA; a registration exception is only printed,
     * and the state change still happens.
     */
    @Override
    public void initialize(Context context) {

        try {
            CastManager.getInstance().registerBackend(this);
        } catch (com.google.sample.castcompanionlibrary.cast.b.a_2 e) {
            e.printStackTrace();
        }
        moveToState(PlaybackState.NO_MEDIA);
    }

    @Override
    public boolean isCurrentlyAvailableForPlayback() {
        return isAvailableForPlayback;
    }

    @Override
    public boolean isThisBackendRemote() {
        return true;
    }

    /**
     * Between items, the splash goes back up where showSplash supports it; on a Roku device the
     * channel is told to close its media through closeMedia.
     */
    @Override
    public void notifyPlaybackComplete() {
        showSplash();
        if (device.getServiceByName("Roku") != null && mLaunchSession != null) {
            mediaPlayer.closeMedia(mLaunchSession, null);
        }
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device,
                                    List<String> added, List<String> removed) {
    }

    /**
     * Reacts to a failed connection by clearing CastManager's selected device, passing a null
     * CastDevice; the exception is only printed.
     */
    @Override
    public void onConnectionFailed(ConnectableDevice device,
                                   ServiceCommandError error) {
        try {
            CastManager
                    .getInstance()
                    .selectDevice((CastDevice) null);
        } catch (com.google.sample.castcompanionlibrary.cast.b.a_2 e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceAvailable(String routeName, VolumeRangeListener listener) {
        deviceListener = listener;
    }

    /**
     * Availability is reported as false first, then disconnect closes the session and stops
     * polling while the references still exist, and only then are the references cleared.
     */
    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
        isAvailableForPlayback = false;
        notifyAvailabilityChange(isAvailableForPlayback);
        disconnect();
        this.device = null;
        mLaunchSession = null;
        mediaControl = null;
    }

    /**
     * Records the device and marks it available. Roku devices keep mediaPlayer null while
     * AviaRokuChecker checks for the channel in the background; other devices use the SDK's own
     * player and show the splash at once.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDeviceReady(ConnectableDevice device) {
        isAvailableForPlayback = true;
        this.device = device;
        mediaPlayer = null;
        // Check whether Avia is installed on the Roku
        if (device.getServiceByName("Roku") != null) {
            try {
                Class.forName("android.os.AsyncTask");
                AviaRokuChecker availability = new AviaRokuChecker(device);
                // On API level 10 the task runs through execute(); on every other level it runs on
                // the shared thread pool executor.
                if (Build.VERSION.SDK_INT != 10) {
                    availability.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    availability.execute();
                }
            } catch (ClassNotFoundException e) {
                Logger.logError("Could not find asynctask class");
            }
        } else {
            mediaPlayer = device.getMediaPlayer();
            showSplash();
        }
    }

    @Override
    public void onPairingRequired(ConnectableDevice device,
                                  DeviceService service, DeviceService.PairingType pairingType) {
    }

    @Override
    public void onSetVolume(int volume) {
        setVolume(volume);
    }

    @Override
    public void onUpdateVolume(int increment) {

        updateVolume(increment);
    }

    /**
     * Acts only when connected, with a control present and the "MediaControl.Pause" capability;
     * the state becomes PAUSED only after the device confirms the pause.
     */
    @Override
    public void pausePlay() {
        if (isConnected() && mediaControl != null) {
            if (device.hasCapability("MediaControl.Pause")) {
                mediaControl.pause(new ResponseListener<Object>() {

                    @Override
                    public void onError(ServiceCommandError error) {
                        Logger.logError("PlaybackServiceConnectBackend - Error pausing");
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Logger.logDebug("PlaybackServiceConnectBackend - Paused");
                        moveToState(PlaybackState.PAUSED);
                    }
                });
            }
        }
    }

    /**
     * Starts an item on the device. After the checks and thread handling below, it reports the
     * item with position 0 and its duration, resolves local paths to URLs on the local HTTP
     * server, and sends playMedia for audio and video or displayImage for pictures. listId is kept
     * for enqueueItem, and position is a start offset in seconds.
     */
    @SuppressLint("NewApi")
    @Override
    public void playItem(final UUID listId, final MediaItem mediaItem,
                         final int position, final boolean disableAddToHistory) {
        if (!isConnected()) {
            Logger.logError("Device is not connected. Cannot play automatically.");
            return;
        }

        // A running item is stopped before the next one starts; the null listener means the result
        // is not awaited.
        if (mediaControl != null && mLaunchSession != null) {
            mediaControl.stop(null);
        }

        // All later steps run on the main thread; a call from any other thread is re-posted with
        // the same arguments, and this call returns.
        if (!ThreadUtils.isMainThread()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    playItem(listId, mediaItem, position,
                            disableAddToHistory);
                }
            });
            return;
        }

        if (device.getServiceByName("Roku") != null) {
            // With no channel player yet, the waiter checks every 500 ms until the player appears,
            // the device is gone or it is no longer a Roku device. If a device remains, it waits
            // another 1000 ms and calls playItem again, and that call re-posts itself to the main
            // thread.
            if (mediaPlayer == null) {
                // The Roku player is still being set up; wait for it and then call playItem again
                try {
                    Class.forName("android.os.AsyncTask");
                    AsyncTask<Void, Void, Void> waiter = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            while (device != null
                                    && device.getServiceByName("Roku") != null
                                    && mediaPlayer == null) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (device != null) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                playItem(listId, mediaItem, position,
                                        disableAddToHistory);
                            }
                            return null;
                        }

                    };

                    if (Build.VERSION.SDK_INT != 10) {
                        waiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        waiter.execute();
                    }
                } catch (ClassNotFoundException e) {
                    Logger.logError("Could not find asynctask class");
                    return;
                }
                return;
            }
        }

        // Pictures skip TRANSITIONING, because they end in PAUSED further down.
        if (mediaItem.getMediaType() != MediaType.PICTURE) {
            moveToState(PlaybackState.TRANSITIONING);
        }

        // An item without a thumbnail gets the ic_music drawable's resource id, as a string, for
        // its thumbnail path.
        if (mediaItem.getThumbnail() == null) {
            mediaItem.setThumbnailPath(String.valueOf(R.drawable.ic_music));
            Logger.logDebug("PlaybackServiceConnectBackend - Set thumbnail to default");
        }

        mPlaylistId = listId;
        notifyMediaItemUpdate(mediaItem);
        // Before the device answers, listeners are told the position is 0 and the duration is the
        // item's duration parsed into seconds.
        notifyPositionUpdate(new Long(0),
                new Long(TimeUtils.parseDurationSeconds(mediaItem
                        .getDuration())));
        // Passing isThumbnail as true sends a local video thumbnail path through the server's
        // thumbnail URL instead of the full-size file URL.
        final String thumbnailUrl = getNetworkURIforLocalFile(mediaItem.getThumbnail(), mediaItem.getMediaType(), true);
        currentMediaItem = mediaItem;
        // On success the listener stores the launch session and control, subscribes to play state
        // where the device allows it (otherwise the timer polls it), and starts polling; an error
        // moves the state to NO_MEDIA.
        MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener() {
            @Override
            public void onError(ServiceCommandError error) {
                Logger.logError("PlaybackServiceConnectBackend - Error playing media");
                moveToState(PlaybackState.NO_MEDIA);
            }

            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                Logger.logDebug("PlaybackServiceConnectBackend - Playing media");
                mLaunchSession = mediaLaunchObject.launchSession;
                mediaControl = mediaLaunchObject.mediaControl;
                if (device.hasCapability("MediaControl.PlayState.Subscribe")) {
                    mediaControl.subscribePlayState(playStateListener);
                }

                startUpdating();
                // Here position is playItem's int parameter, in seconds, not the field of the same
                // name. A non-zero start position sleeps a background thread for 500 ms, or
                // 2000 ms on webOS TV, before seeking.
                if (position != 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long wait = 500;
                            if (device.getServiceByName("webOS TV") != null) {
                                wait = 2000;
                            }
                            try {
                                Thread.sleep(wait);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // seekTo takes seconds and sends milliseconds, so a start position of
                            // 90 becomes a seek to 90000 ms.
                            seekTo(position);
                        }
                    }).start();
                }
            }
        };
        String mediaUrl = mediaItem.getFilePath();
        // For Dropbox items, getDisplayPath(true) runs on a worker thread and the device command
        // goes out in onPostExecute. By then this method has already set the state below.
        if (mediaItem instanceof MediaItemDropbox) {
            try {
                Class.forName("android.os.AsyncTask");
                AsyncTask<Void, Void, String> getPathTask = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return mediaItem.getDisplayPath(true);
                    }

                    @Override
                    protected void onPostExecute(String newUrl) {
                        // The MIME type comes from the item's file path, not from the resolved
                        // URL.
                        String contentType = getContentType(mediaItem);
                        super.onPostExecute(newUrl);
                        if (mediaItem.getMediaType() == MediaType.AUDIO
                                || mediaItem.getMediaType() == MediaType.VIDEO) {
                            mediaPlayer.playMedia(newUrl, contentType, mediaItem.getTitle(),
                                    mediaItem.getArtist(), thumbnailUrl, false, listener);
                            // Setting duration from the item means position reports carry a
                            // duration before the first duration poll returns.
                            duration = new Long(
                                    TimeUtils.parseDurationSeconds(mediaItem
                                            .getDuration()));
                        } else if (mediaItem.getMediaType() == MediaType.PICTURE) {
                            mediaPlayer.displayImage(newUrl, contentType, mediaItem.getTitle(),
                                    "", thumbnailUrl, listener);
                        }
                    }
                };
                // This task always uses execute(), whatever the API level.
                getPathTask.execute();
            } catch (ClassNotFoundException e) {
                Logger.logError("Could not find asynctask class");
            }
        } else {

           // Audio and video paths pass through getNetworkURIforLocalFile with isThumbnail false,
           // so an absolute local path is served by the local HTTP server and an http URL stays
           // unchanged.
           String contentType = getContentType(mediaItem);
            if (mediaItem.getMediaType() == MediaType.AUDIO
                    || mediaItem.getMediaType() == MediaType.VIDEO) {
                mediaUrl = getNetworkURIforLocalFile(mediaUrl, mediaItem.getMediaType(), false);
                mediaPlayer.playMedia(mediaUrl, contentType, mediaItem.getTitle(),
                        mediaItem.getArtist(), thumbnailUrl, false, listener);
                duration = new Long(
                        TimeUtils.parseDurationSeconds(mediaItem.getDuration()));
            } else if (mediaItem.getMediaType() == MediaType.PICTURE) {
                // A picture whose type is unknown would otherwise carry the video fallback from
                // getContentType, so that value is changed to "image/jpg".
                if ("video/mp4".equals(contentType)) {
                    contentType = "image/jpg";
                }
                mediaUrl = getNetworkURIforLocalFile(mediaUrl, mediaItem.getMediaType(), false);
                mediaPlayer.displayImage(mediaUrl, contentType, mediaItem.getTitle(),
                        "", thumbnailUrl, listener);
            }
        }
        // The state is set as soon as the command is sent, without waiting for the LaunchListener;
        // a later onError moves it to NO_MEDIA.
        if (mediaItem.getMediaType() != MediaType.PICTURE) {
            moveToState(PlaybackState.PLAYING);
        } else {
            moveToState(PlaybackState.PAUSED);
        }
    }

    /**
     * Reports the values cached by the polling listeners without querying the device.
     */
    @Override
    public void requestPositionInfoUpdate() {
        if (!isConnected()) return;
        notifyPositionUpdate(position, duration);
    }

    @Override
    public void requestState() {
        notifyState();
    }

    @Override
    public void requestTransportInfoUpdate() {
        // Not applicable
    }

    /**
     * When connected and a control exists, sends play; the state becomes PLAYING only after the
     * device confirms.
     */
    @Override
    public void resumePlay() {

        if (!isConnected()) return;

        if (mediaControl != null) {

            mediaControl.play(new ResponseListener<Object>() {

                @Override
                public void onError(ServiceCommandError error) {
                    Logger.logError("PlaybackServiceConnectBackend - Error resuming play");
                }

                @Override
                public void onSuccess(Object object) {
                    Logger.logDebug("PlaybackServiceConnectBackend - Playing");
                    moveToState(PlaybackState.PLAYING);
                }
            });
        }
    }

    @Override
    public void rotateItem(UUID currentListId, MediaItem item, int degrees) {
    }

    /**
     * position is in seconds and is sent as milliseconds. The command is sent only with the
     * "MediaControl.Seek" capability, and on success the current state is announced again with the
     * flag set to true, even though it has not changed.
     */
    @Override
    public void seekTo(int position) {
        if (!isConnected()) return;

        if (mediaControl != null) {
            if (device.hasCapability("MediaControl.Seek")) {
                mediaControl.seek(position * 1000,
                        new ResponseListener<Object>() {

                            @Override
                            public void onError(ServiceCommandError error) {
                                Logger.logDebug("PlaybackServiceConnectBackend - Error seeking");
                            }

                            @Override
                            public void onSuccess(Object object) {
                                Logger.logDebug("PlaybackServiceConnectBackend - Seeking");

                                moveToStateAndNotify(getCurrentState(), true);
                            }
                        });

                // Give the device time to seek
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setVolume(int volume) {
        if (!isConnected()) return;

        // Maps app volume to the device scale; for example 35 becomes 0.35.
        final float newVolume = (float) volume / MAX_VOLUME;
        // mVolume and deviceListener change only after the device accepts the new level, so a
        // failed call leaves the cached volume as it was.
        if (device.hasCapability("VolumeControl.Set") && device.getVolumeControl() != null) {

            device.getVolumeControl().setVolume(newVolume,
                    new ResponseListener<Object>() {

                        @Override
                        public void onError(ServiceCommandError error) {
                            Logger.logError("PlaybackServiceConnectBackend - Error setting volume");
                        }

                        @Override
                        public void onSuccess(Object object) {
                            Logger.logDebug("PlaybackServiceConnectBackend - Set volume");
                            mVolume = volume;
                            if (deviceListener != null) {
                                deviceListener.setVolumeAndMax(volume,
                                        MAX_VOLUME);
                            }
                        }
                    });
        } else {
            Logger.logError("PlaybackServiceConnectBackend - VolumeControl is null");
        }
    }

    /**
     * A step of exactly 1 in either direction becomes a step of 5; other steps are used as given.
     * The result is clamped to 0 through MAX_VOLUME: at mVolume 98, a step of +1 gives 98 + 5 =
     * 103, which is clamped to 100.
     */
    @Override
    public void updateVolume(int deltaVolume) {
        if (!isConnected()) return;
        if (Math.abs(deltaVolume) == 1){
            deltaVolume *= 5;
        }
        int volume = Math.max(0, Math.min(mVolume + deltaVolume, MAX_VOLUME));
        setVolume(volume);
    }

    /**
     * Used both for the play state subscription and for the timer's play state polling, and fed by
     * AviaRokuMediaPlayer's socket reader.
     */
    MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener() {

        @Override
        public void onError(ServiceCommandError error) {
        }

        @Override
        public void onSuccess(MediaControl.PlayStateStatus status) {
            // For pictures on webOS, play state updates are ignored.
            if (device == null
                    || device.getServiceByName("webOS TV") == null
                    || !MediaType.PICTURE
                    .equals(currentMediaItem.getMediaType())) {
                // Map the device play status onto the backend playback state
                if (status != null) {
                    // A null status from the device changes nothing. Idle and any unlisted status
                    // map to NO_MEDIA, and Finished maps to STOPPED.
                    switch (status) {
                        case Playing:
                            moveToState(PlaybackState.PLAYING);
                            break;
                        case Paused:
                            moveToState(PlaybackState.PAUSED);
                            break;
                        case Buffering:
                            moveToState(PlaybackState.BUFFERING);
                            break;
                        case Idle:
                            moveToState(PlaybackState.NO_MEDIA);
                            break;
                        case Finished:
                            moveToState(PlaybackState.STOPPED);
                            break;
                        default:
                            moveToState(PlaybackState.NO_MEDIA);
                    }
                }
            }
        }
    };
    /**
     * Stores the device-reported position unchanged; on failure it sets -1, which
     * requestPositionInfoUpdate passes on as is.
     */
    MediaControl.PositionListener positionListener = new MediaControl.PositionListener() {

        @Override
        public void onError(ServiceCommandError error) {
            position = -1;
        }

        @Override
        public void onSuccess(Long reportedPosition) {
            position = reportedPosition;
        }
    };

    /**
     * Looks up the MIME type from the item's file path.
     */
    final String getContentType(MediaItem mediaItem) {
        String contentType = MimeTypes.getMimeType(mediaItem.getFilePath());

        // If there is an error getting the content type, simply send the default mime type
        // and only support mp4. Or else, continue to pass in the exact mime type for calls
        // that require it
        if (contentType == null) {
            contentType = DEFAULT_MIME_TYPE;
        }
        return contentType;
    }

    /**
     * Video thumbnails that are not http URLs get the local server's thumbnail URL. Other absolute
     * paths are allowed on the server and given a URL with the size parameters, so "/sdcard/a.mp4"
     * becomes the built URL plus "?w=1920&h=1080". Paths that start with "http" in any case,
     * relative paths and null are returned unchanged.
     */
    final String getNetworkURIforLocalFile(String path, final MediaType mediaType, final boolean isThumbnail) {
        String newPath = path;
        if (newPath != null && !newPath.toLowerCase().startsWith("http") && mediaType == MediaType.VIDEO && isThumbnail) {
            // Video thumbnails get their URL from the local HTTP server
            newPath = DlnaHttpServer.getInstance().getThumbnailUrl(newPath);
        } else if (newPath != null && !newPath.toLowerCase().startsWith("http") && newPath.toLowerCase().startsWith("/")) {
            // The path is registered with the server before its URL is built.
            DlnaHttpServer.getInstance().addAllowedPath(newPath);
            newPath = DlnaHttpServer.getInstance().buildUrl(newPath) + "?w=" + WIDTH + "&h=" + HEIGHT;
        }

        return newPath;
    }

    /**
     * A null or disconnected device logs a warning every time this is checked.
     */
    private boolean isConnected() {
        if (device== null || !device.isConnected()) {
            Logger.logWarning("Device not connected.");
            return false;
        }
        return true;
    }

    /**
     * Calls from other threads are re-posted to the main thread. A state equal to the current one
     * is dropped, so listeners hear each change once; seekTo calls moveToStateAndNotify directly
     * when it needs to announce the same state again.
     */
    final void moveToState(final PlaybackState newState) {
        if (!ThreadUtils.isMainThread())
            ThreadUtils.runOnMainThread(new Runnable(){
                @Override
                public void run() {
                    moveToState(newState);
                }
            });
        else {
            if (newState != mState) {
                mState = newState;
                moveToStateAndNotify(mState);
            }
        }
    }

    /**
     * Converts milliseconds to whole seconds with integer division, so 185500 ms is stored as 185;
     * on error it stores -1.
     */
    MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {

        @Override
        public void onError(ServiceCommandError error) {
            duration = -1;
        }

        @Override
        public void onSuccess(Long durationMillis) {
            duration = durationMillis / 1000;
        }
    };

    /**
     * Scales the device's 0 to 1 level to the app range and rounds it, so 0.456 gives round(45.6)
     * = 46, then forwards it to deviceListener.
     */
    VolumeControl.VolumeListener volumeListener = new VolumeControl.VolumeListener() {

        @Override
        public void onError(ServiceCommandError error) {
            Logger.logError("Error getting volume");
        }

        @Override
        public void onSuccess(Float volumeLevel) {
            mVolume = (int) Math.round((volumeLevel * MAX_VOLUME));

            if (deviceListener != null)
                deviceListener.setVolumeAndMax(mVolume, MAX_VOLUME);

        }
    };

    /**
     * Cancels any earlier timer, then polls at once and every REFRESH_TIMEOUT ms on the Timer's
     * own thread. Play state and volume are polled only when the device cannot push them through a
     * subscription, which avoids double updates.
     */
    final void startUpdating() {
        stopUpdating();
        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (device != null && mediaControl != null) {
                    // Capability checks and queries run under the same monitor as disconnect.
                    synchronized (PlaybackServiceConnectBackend.this) {
                        if (device.hasCapability("MediaControl.Position")) {
                            mediaControl.getPosition(positionListener);
                        }
                        if (device.hasCapability("MediaControl.Duration")) {
                            mediaControl.getDuration(durationListener);
                        }
                        if (device.hasCapability("MediaControl.PlayState")
                                && !device
                                .hasCapability("MediaControl.PlayState.Subscribe")) {
                            mediaControl.getPlayState(playStateListener);
                        }
                        if (device
                                .hasCapability("VolumeControl.Get")
                                && !device
                                .hasCapability("VolumeControl.Subscribe")) {
                            device.getVolumeControl().getVolume(
                                    volumeListener);
                        }
                    }
                }
            }
        }, 0, REFRESH_TIMEOUT);
    }

    /**
     * Cancelling the timer stops future runs; a run already in progress still finishes.
     */
    private void stopUpdating() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * Only devices with an "AirPlay" or "webOS TV" service show the splash. A successful splash
     * launch takes over mLaunchSession and mediaControl, so closing the session in disconnect also
     * closes the splash.
     */
    private void showSplash() {
        if (device != null
                && (device.getServiceByName("AirPlay") != null || device
                .getServiceByName("webOS TV") != null)) {
            MediaPlayer.LaunchListener launchListener = new MediaPlayer.LaunchListener() {

                @Override
                public void onSuccess(MediaPlayer.MediaLaunchObject launchObject) {
                    mLaunchSession = launchObject.launchSession;
                    mediaControl = launchObject.mediaControl;
                    if (!splashLoaded && device != null) {
                        if (device
                                .hasCapability("VolumeControl.Subscribe")) {
                            device.getVolumeControl().subscribeVolume(
                                    volumeListener);
                        }
                        notifyAvailabilityChange(isAvailableForPlayback);
                        splashLoaded = true;
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Logger.logError("Could not show splash screen");
                }
            };
            device.getMediaPlayer().displayImage(SPLASH_URL, "image/png", "",
                    "", "", launchListener);
        }
    }

    /**
     * Base for the Roku tasks. The constructor rejects a device without a "Roku" service, and
     * isAppInstalled blocks its calling thread, so it belongs in doInBackground.
     */
    abstract class AviaRokuAsyncTask extends AsyncTask<Void, Void, Boolean> {
        protected ConnectableDevice device;
        /**
         * Set from the app-list callback thread and read by the waiting loop in isAppInstalled.
         */
        boolean softwareCheckCompleted;
        boolean softwareInstalled;

        public AviaRokuAsyncTask(ConnectableDevice device) {
            super();

            if (device.getServiceByName("Roku") == null) {
                throw new IllegalArgumentException("The device must be a Roku Device");
            }
            this.device = device;
            softwareCheckCompleted = false;
            softwareInstalled = false;
        }

        /**
         * Asks the launcher for the app list and then checks every 250 ms until the callback marks
         * the check complete. It returns false at once when there is no device or launcher.
         */
        protected boolean isAppInstalled() {
            if (device != null && device.getLauncher() != null) {
                device.getLauncher().getAppList(new Launcher.AppListListener() {

                    @Override
                    public void onError(ServiceCommandError error) {
                        softwareInstalled = false;
                        softwareCheckCompleted = true;
                    }

                    @Override
                    public void onSuccess(List<AppInfo> appList) {
                        int i = 0;
                        // Scanning stops at the first app whose id starts with an accepted prefix
                        // and whose name is exactly ROKU_APP_NAME; that app's full id becomes
                        // rokuAppId for every later request.
                        while (i < appList.size() && !softwareInstalled) {
                            AppInfo appInfo = appList.get(i);
                            if ((appInfo.getId().startsWith(ROKU_PRIVATE) || appInfo
                                    .getId().startsWith(ROKU_PUBLIC) || appInfo
                                    .getId().startsWith(rokuAppId))
                                    && ROKU_APP_NAME.equals(appInfo.getName())) {
                                softwareInstalled = true;
                                rokuAppId = appInfo.getId();
                            }

                            i++;
                        }

                        softwareCheckCompleted = true;
                    }
                });

                while (!softwareCheckCompleted) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return softwareInstalled;
        }

    }

    /**
     * Runs the install check off the main thread and handles the result in onPostExecute on the
     * main thread.
     */
    class AviaRokuChecker extends AviaRokuAsyncTask {

        public AviaRokuChecker(ConnectableDevice device) {
            super(device);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return isAppInstalled();
        }

        @Override
        protected void onPostExecute(Boolean installed) {
            // If the channel is already installed, it is launched at once with a plain execute().
            if (installed) {
                try {
                    Class.forName("android.os.AsyncTask");
                    final AviaRokuLauncher launcher = new AviaRokuLauncher(device);
                   launcher.execute();
                } catch (ClassNotFoundException e) {
                    Logger.logError("Could not find asynctask class");
                    return;
                }
            } else {
                Logger.logInfo("Avia not installed on Roku!!!!!");
                // If it is missing, the store listing for rokuAppId opens on the device, an alert
                // appears if MainActivity is available, and a launcher starts that retries the
                // install check every second until the channel appears.
                device.getLauncher().launchAppStore(rokuAppId, new Launcher.AppLaunchListener() {

                    @Override
                    public void onError(ServiceCommandError error) {
                        Logger.logError("Unable to launch app store");
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(LaunchSession session) {
                        Logger.logDebug("Launched app store to listing");

                        // Display alert
                        if (MainActivity.getInstance() != null) {
                            AlertDialog dialog = new AlertDialog.Builder(MainActivity.getInstance())
                                    .setCancelable(false)
                                    .setTitle(R.string.roku_alert_title)
                                    .setMessage(R.string.roku_alert_message)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).create();

                            dialog.show();
                        }

                        try {

                            Class.forName("android.os.AsyncTask");
                            AviaRokuLauncher launcher = new AviaRokuLauncher(device);
                            if (Build.VERSION.SDK_INT != 10) {
                                launcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                launcher.execute();
                            }
                        } catch (ClassNotFoundException e) {
                            Logger.logError("Could not find asynctask class");
                        }
                    }
                });
            }
        }

    }

    /**
     * Waits for the channel, launches it, then installs AviaRokuMediaPlayer as the backend's
     * player and control.
     */
    class AviaRokuLauncher extends AviaRokuAsyncTask {

        public AviaRokuLauncher(ConnectableDevice device) {
            super(device);
        }

        /**
         * Adds the seek, play state subscription and position capabilities to the RokuService, so
         * the capability checks in seekTo, playItem and startUpdating pass. Setting mediaPlayer
         * also releases playItem's waiting task.
         */
        final void setupLaunch(LaunchSession launchSession) {
            ((RokuService) device.getServiceByName("Roku")).addCapabilities("MediaControl.Seek",
                    "MediaControl.PlayState.Subscribe", "MediaControl.Position");
            AviaRokuMediaPlayer player = new AviaRokuMediaPlayer(device);
            PlaybackServiceConnectBackend.this.mediaPlayer = player;
            PlaybackServiceConnectBackend.this.mediaControl = player;
            PlaybackServiceConnectBackend.this.mLaunchSession = launchSession;
        }

        /**
         * Checks the install state again every 1000 ms until it reports true, then launches the
         * channel if the device is still connected. It returns false only when rokuAppId is null.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            while (!isAppInstalled()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (device.isConnected()) {
                if (rokuAppId == null) {
                    return false;
                }
                device.getLauncher().launchApp(rokuAppId, new Launcher.AppLaunchListener() {

                    @Override
                    public void onError(ServiceCommandError error) {
                        // Avia is installed but could not be launched: go to the Roku home screen and try again.
                        ((RokuService) device.getServiceByName("Roku"))
                                .home(new ResponseListener<Object>() {
                                    @Override
                                    public void onError(ServiceCommandError error) {
                                        Logger.logError("Unable to launch Avia for Roku");
                                    }

                                    @Override
                                    @SuppressLint("NewApi")
                                    public void onSuccess(Object object) {
                                        try {

                                            Class.forName("android.os.AsyncTask");
                                            AviaRokuLauncher launcher = new AviaRokuLauncher(
                                                    device);
                                            if (Build.VERSION.SDK_INT != 10) {
                                                launcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            } else {
                                                launcher.execute();
                                            }
                                        } catch (ClassNotFoundException e) {
                                            Logger.logError("Could not find asynctask class");
                                            return;
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(LaunchSession session) {
                        // Setup comes first, then a 2000 ms pause before the volume subscription
                        // and the availability notice.
                        setupLaunch(session);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (device.hasCapability("VolumeControl.Subscribe")) {
                            device.getVolumeControl().subscribeVolume(volumeListener);
                        }
                        notifyAvailabilityChange(isAvailableForPlayback);
                    }
                });

            }

            return true;
        }

    }

    /**
     * Serves as both MediaControl and MediaPlayer for the Avia channel. Play, seek, close and
     * metadata go as ServiceCommands to "input/<rokuAppId>?action=..." URLs on the Roku service,
     * and the other calls are handed to the device's own control and player. Play state and
     * position come from the socket reader thread that the constructor starts.
     */
    class AviaRokuMediaPlayer implements MediaControl, MediaPlayer {
        /**
         * Keys and values that handleMessage expects in each JSON status line from the channel.
         */
        private final static String POSITION_KEY = "position";
        private final static String DURATION_KEY = "duration";
        private final static String PLAYERSTATE_KEY = "playerState";
        private final static String ACTION_KEY = "message";
        private final static String UPDATE_VALUE = "update";
        private final static String NO_MEDIA_VALUE = "no_media";
        private final static String MEDIA_ENDED_VALUE = "media_ended";
        private final static String DISCONNECT_VALUE = "disconnect";

        /**
         * Port on the device's IP address where the reader opens its status socket.
         */
        private static final int PORT = 54321;
        /**
         * Set by the reader once the socket is open; the read loop runs only while it is true.
         */
        volatile boolean connected;

        /**
         * Latest state and position in seconds from "update" messages; getPlayState and
         * getPosition return them without a network call.
         */
        MediaControl.PlayStateStatus playerState;
        MediaControl.PlayStateListener playStateListener;
        int positionInSec;
        ConnectableDevice device;
        private Thread readingThread;

        public AviaRokuMediaPlayer(ConnectableDevice device) {
            if (device.getServiceByName("Roku") == null) {
                throw new IllegalArgumentException("Device must be a Roku Device");
            }

            this.device = device;

            readingThread = new Thread(tcpReader);
            readingThread.start();
        }

        final String requestURL(final String typeOfRequest, final String commandInfo) {
            // Builds it like this:
            // http://192.168.101.200:8060/(command type)/(command/info)
            StringBuilder sb = new StringBuilder();
            sb.append("http://");
            sb.append(device.getIpAddress()).append(":");
            sb.append(device.getServiceByName("Roku").getServiceDescription().getPort()).append(
                    "/");
            if (typeOfRequest != null)
                sb.append(typeOfRequest);
            if (commandInfo != null)
                sb.append("/").append(commandInfo);

            return sb.toString();
        }

        /**
         * Sends the closeMedia action for rokuAppId; on success the caller's listener receives
         * Boolean true through Util.postSuccess.
         */
        @Override
        public void closeMedia(LaunchSession launchSession,
                               final ResponseListener<Object> listener) {
            // Tells the Avia channel to close the current media

            ResponseListener<Object> castResponse = new ResponseListener<Object>() {

                @Override
                public void onError(ServiceCommandError error) {
                    Util.postError(listener, error);
                }

                @Override
                public void onSuccess(Object object) {
                    Util.postSuccess(listener, new Boolean(true));
                }
            };

            String mediaInfo = String.format("%s?action=closeMedia",
                    rokuAppId,
                    position);
            String url = requestURL("input", mediaInfo);
            ServiceCommand<ResponseListener<Object>> closeCommand = new ServiceCommand<ResponseListener<Object>>(
                    device.getServiceByName("Roku"), url, null, castResponse);
            closeCommand.send();

        }

        /**
         * Uses the URL of the first image in mediaInfo as the icon and otherwise behaves like the
         * string form.
         */
        @Override
        public void displayImage(MediaInfo mediaInfo,
                                 MediaPlayer.LaunchListener listener) {
            String url = ((ImageInfo) (mediaInfo.getImages().get(0))).getUrl();
            displayImage(mediaInfo.getUrl(), mediaInfo.getMimeType(),
                    mediaInfo.getTitle(), mediaInfo.getDescription(), url, listener);
        }

        /**
         * Images are sent through playMedia; currentMediaItem's type, not the MIME type, selects
         * the picture request.
         */
        @Override
        public void displayImage(String url, String mimeType, String title,
                                 String description, String iconSrc,
                                 MediaPlayer.LaunchListener listener) {
            playMedia(url, mimeType, title, description, iconSrc, false, listener);
        }

        /**
         * fastForward and the other plain transport calls below go to the device's standard Roku
         * control, not to the channel.
         */
        @Override
        public void fastForward(ResponseListener<Object> listener) {
            device.getMediaControl().fastForward(listener);
        }

        @Override
        public void getDuration(DurationListener listener) {
            device.getMediaControl().getDuration(listener);
        }

        @Override
        public MediaControl getMediaControl() {
            return this;
        }

        @Override
        public CapabilityMethods.CapabilityPriorityLevel getMediaControlCapabilityLevel() {
            return device.getMediaControl().getMediaControlCapabilityLevel();
        }

        @Override
        public void getMediaInfo(MediaInfoListener listener) {
            device.getMediaPlayer().getMediaInfo(listener);
        }

        @Override
        public MediaPlayer getMediaPlayer() {
            return this;
        }

        @Override
        public CapabilityMethods.CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
            return device.getMediaPlayer().getMediaPlayerCapabilityLevel();
        }

        // Use the information we get from the socket connection for play state
        // and position
        @Override
        public void getPlayState(PlayStateListener listener) {
            if (listener != null) {
                listener.onSuccess(playerState);
            }
        }

        /**
         * Converts stored seconds to milliseconds, so 42 is reported as 42000, which
         * positionListener keeps unchanged.
         */
        @Override
        public void getPosition(PositionListener listener) {
            if (listener != null) {
                listener.onSuccess(new Long(positionInSec * 1000));
            }
        }

        @Override
        public void next(ResponseListener<Object> listener) {
            device.getMediaControl().next(listener);
        }

        @Override
        public void pause(ResponseListener<Object> listener) {
            device.getMediaControl().pause(listener);
        }

        @Override
        public void play(ResponseListener<Object> listener) {
            device.getMediaControl().play(listener);
        }

        /**
         * Uses the first image URL as the icon and passes everything else through to the string
         * form.
         */
        @Override
        public void playMedia(MediaInfo mediaInfo, boolean shouldLoop,
                              MediaPlayer.LaunchListener listener) {
            String url = ((ImageInfo) (mediaInfo.getImages().get(0))).getUrl();
            playMedia(mediaInfo.getUrl(), mediaInfo.getMimeType(),
                    mediaInfo.getTitle(), mediaInfo.getDescription(), url, shouldLoop,
                    listener);
        }

        /**
         * Builds one channel play request and sends it. On success the launch listener gets a
         * MediaLaunchObject made of the current mLaunchSession and this player, and the current
         * item's JSON metadata follows in a second request.
         */
        @Override
        public void playMedia(String url, String mimeType, String title,
                              String description, String iconSrc, boolean shouldLoop,
                              final MediaPlayer.LaunchListener listener) {

            ResponseListener<Object> castResponse = new ResponseListener<Object>() {

                @Override
                public void onError(ServiceCommandError error) {
                    Util.postError(listener, error);
                }

                @Override
                public void onSuccess(Object object) {
                    Util.postSuccess(listener, new MediaLaunchObject(mLaunchSession,
                            AviaRokuMediaPlayer.this));

                    // Send the current item's metadata to the channel
                    if (currentMediaItem != null) {
                        try {
                            JSONObject mediaItemJson = currentMediaItem.toJson();
                            if (currentMediaItem.getThumbnail() != null) {
                                // The metadata's thumbnail is replaced by the URL the device can
                                // fetch, using the same rules as playItem.
                                mediaItemJson.put("thumbnail", getNetworkURIforLocalFile( currentMediaItem.getThumbnail(), currentMediaItem.getMediaType(), true));
                            }
                            final String mediaInfo = String.format("%s?action=media&m=%s",
                                    rokuAppId,
                                    HttpMessage.encode(mediaItemJson.toString()));
                            String url = requestURL("input", mediaInfo);
                            ServiceCommand<ResponseListener<Object>> metaCommand = new ServiceCommand<ResponseListener<Object>>(
                                    device.getServiceByName("Roku"), url, null, null);
                            metaCommand.send();
                        } catch (Exception e) {
                            Logger.logError("Could not send metadata over to Roku");
                        }
                    }
                }
            };

            // Build the play command for the Avia channel from the host and the media details.
            String formatType = "";
            final DeviceService service = device
                    .getServiceByName("Roku");
            // The h parameter is the Roku service's own IP address and port, taken from its
            // service description.
            final String hostname = String.format("%s:%s", service.getServiceDescription()
                            .getIpAddress(),
                    service.getServiceDescription().getPort());
            // The subtype after the slash becomes the format, so "video/mp4" gives "mp4"; a value
            // without a slash is used whole.
            if (mimeType.contains("/")) {
                formatType = mimeType.substring(mimeType
                        .indexOf("/") + 1);
            } else {
                formatType = mimeType;
            }
            // Null fields become empty strings and a missing description becomes "Unknown", so the
            // format calls below always get text to encode.
            if (iconSrc == null) {
                iconSrc = "";
            }
            if (url == null) {
                url = "";
            }
            if (title == null) {
                title = "";
            }
            if (formatType == null) {
                formatType ="";
            }
            if (description == null) {
                description = "Unknown";
            }
            String mediaInfo = "";

            // The request form depends on currentMediaItem's type: pictures use t=p with a
            // crossfade transition, videos use t=v with a name and format, and every other type
            // uses the audio form t=a with artist and album art.
            if (MediaType.PICTURE.equals(currentMediaItem.getMediaType())) {
                mediaInfo = String.format("%s?action=play&t=p&u=%s&h=%s&tr=crossfade",
                        rokuAppId,
                        HttpMessage.encode(url),
                        HttpMessage.encode(hostname));

            } else if (MediaType.VIDEO.equals(currentMediaItem.getMediaType())) {
                mediaInfo = String.format("%s?action=play&t=v&u=%s&k=(null)&h=%s&videoName=%s&videoFormat=%s",
                        rokuAppId,
                        HttpMessage.encode(url),
                        HttpMessage.encode(hostname),
                        HttpMessage.encode(title),
                        HttpMessage.encode(formatType));
            } else {
                mediaInfo = String.format("%s?action=play&t=a&u=%s&k=(null)&h=%s&songname=%s&artistname=%s&songformat=%s&albumarturl=%s",
                        rokuAppId,
                        HttpMessage.encode(url),
                        HttpMessage.encode(hostname),
                        HttpMessage.encode(title),
                        HttpMessage.encode(description),
                        HttpMessage.encode(formatType),
                        HttpMessage.encode(iconSrc));
            }
            String requestUrl = requestURL("input", mediaInfo);
            ServiceCommand<ResponseListener<Object>> playCommand = new ServiceCommand<ResponseListener<Object>>(
                    device.getServiceByName("Roku"), requestUrl, null, castResponse);
            playCommand.send();
        }

        @Override
        public void previous(ResponseListener<Object> listener) {
            device.getMediaControl().previous(listener);
        }

        @Override
        public void rewind(ResponseListener<Object> listener) {
            device.getMediaControl().rewind(listener);
        }

        @Override
        public void seek(long position, final ResponseListener<Object> listener) {
            // Post to avia that we want to seek at number of ms

            ResponseListener<Object> castResponse = new ResponseListener<Object>() {

                @Override
                public void onError(ServiceCommandError error) {
                    Util.postError(listener, error);
                }

                @Override
                public void onSuccess(Object object) {
                    Util.postSuccess(listener, new Boolean(true));
                }
            };

            // position is already in milliseconds here; seekTo(90) on the backend arrives as
            // position=90000.
            String mediaInfo = String.format("%s?action=seek&position=%d",
                    rokuAppId,
                    position);
            String url = requestURL("input", mediaInfo);
            ServiceCommand<ResponseListener<Object>> seekCommand = new ServiceCommand<ResponseListener<Object>>(
                    device.getServiceByName("Roku"), url, null, castResponse);
            seekCommand.send();

        }

        @Override
        public void stop(ResponseListener<Object> listener) {
            device.getMediaControl().stop(listener);
        }

        @Override
        public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(
                MediaInfoListener listener) {
            return device.getMediaPlayer().subscribeMediaInfo(listener);
        }

        /**
         * Keeps the listener so handleMessage can push updates to it; a null argument keeps the
         * listener already stored. No subscription object is returned.
         */
        @Override
        public ServiceSubscription<PlayStateListener> subscribePlayState(
                PlayStateListener listener) {
            if (listener != null) {
                this.playStateListener = listener;
            }
            return null;
        }

        // Reads status messages from the Avia channel line by line over a socket
        // and takes the play state and position from them.
        private Runnable tcpReader = new Runnable() {

            // Matches the text against PlaybackState names, so "PAUSED" gives Paused. Unknown
            // text, and states with no case below such as TRANSITIONING, give null.
            private MediaControl.PlayStateStatus convertToPlayState(final String messageState) {
                MediaControl.PlayStateStatus state = null;
                PlaybackState[] states = PlaybackState.values();
                PlaybackState match = null;
                for (int i = 0; i < states.length && match == null; i++) {
                    if (states[i].toString().equals(messageState)) {
                        match = states[i];
                    }
                }
                if (match == null) {
                    return state;
                }
                switch (match) {
                    case PLAYING:
                        state = MediaControl.PlayStateStatus.Playing;
                        break;
                    case PAUSED:
                        state = MediaControl.PlayStateStatus.Paused;
                        break;
                    case STOPPED:
                        state = MediaControl.PlayStateStatus.Finished;
                        break;
                    case BUFFERING:
                        state = MediaControl.PlayStateStatus.Buffering;
                        break;
                    case NO_MEDIA:
                        state = MediaControl.PlayStateStatus.Idle;
                        break;
                    default:
                        break;
                }
                return state;
            }

            // Each line must hold one JSON object with a "message" key; a missing key or bad JSON
            // throws JSONException, which is caught and printed. For example,
            // {"message":"update","playerState":"PAUSED","position":12} stores Paused and 12, and
            // getPosition then reports 12000.
            private void handleMessage(final String message) {
                try {
                    JSONObject jObj = new JSONObject(message);
                    String command = jObj.getString(ACTION_KEY);

                    if (command != null) {
                        if (UPDATE_VALUE.equals(command)) {
                            String newState = jObj.getString(PLAYERSTATE_KEY);
                            playerState = convertToPlayState(newState);
                            positionInSec = jObj.getInt(POSITION_KEY);
                            if (playStateListener != null) {
                                playStateListener.onSuccess(playerState);
                            }
                        } else if (MEDIA_ENDED_VALUE.equals(command)) {
                            // When the media ends, position and duration drop to 0 before the
                            // state becomes STOPPED.
                            notifyPositionUpdate(0L, 0L);
                            moveToState(PlaybackState.STOPPED);
                        } else if (NO_MEDIA_VALUE.equals(command)) {
                            moveToState(PlaybackState.NO_MEDIA);
                            notifyPlaybackCompleted();
                        } else if (DISCONNECT_VALUE.equals(command)) {
                            // A disconnect message tears down the whole backend through
                            // deactivate.
                            PlaybackServiceConnectBackend.this.deactivate();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Tries to open the socket until one attempt succeeds, then reads lines while the
            // device is connected. A null line does not end the loop, and read errors are logged
            // and reading goes on.
            @Override
            public void run() {
                BufferedReader bufferReader = null;
                connected = false;
                Socket socket = null;

                while (!connected) {
                    try {
                        socket = new Socket(device.getIpAddress(),
                                PORT);
                        bufferReader = new BufferedReader(
                                new InputStreamReader(
                                        socket.getInputStream()));
                        connected = true;
                    } catch (UnknownHostException e) {
                        Logger.logError("Unknownhostexception while initiating socket connection");
                    } catch (IOException e) {
                        Logger.logError("IOException while initiating socket connection");
                    }
                }

                while (device.isConnected() && connected) {
                    if (bufferReader != null) {
                        try {

                            String message = bufferReader.readLine();

                            if (message != null) {
                                handleMessage(message);
                            }
                        } catch (IOException e) {
                            Logger.logError("Unable to get message from Roku");
                        }
                    }
                }

                // Write a byte to the channel before closing
                try {
                    socket.getOutputStream().write(1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Close the connection
                try {
                    // The socket closes before the reader that wraps its stream.
                    if (socket != null) {
                        socket.close();
                    }
                    if (bufferReader != null) {
                        bufferReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        };

    }


}
