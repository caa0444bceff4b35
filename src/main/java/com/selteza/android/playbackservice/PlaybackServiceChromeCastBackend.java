/*
 * Drives playback on a Cast receiver through a cast manager taken from the application, plus a
 * CastChannel message stream that carries metadata, subtitles, rotation and completion messages.
 * initialize registers a consumer whose callbacks track availability, create or drop the channel
 * as the receiver application connects or disconnects, and turn remote player status into
 * PlaybackState changes. playItem sends metadata over the channel and, for audio and video only,
 * builds a MediaInfo and loads it, serving local files through the DLNA HTTP server and resolving
 * MediaItemDropbox paths on a background thread. initialize must run before the other methods,
 * since most of them dereference the cast manager it sets.
 */
package com.selteza.android.playbackservice;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.b.a_2;
import com.google.sample.castcompanionlibrary.cast.b.b;
import com.google.sample.castcompanionlibrary.cast.b.d;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.splunk.mint.Mint;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.cast2.CastChannel;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.dlnaserver.ConnectivityListener;
import com.selteza.android.dlnaserver.MimeTypes;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDropbox;

import java.util.UUID;

public class PlaybackServiceChromeCastBackend extends PlaybackServiceBaseBackend implements ConnectivityListener, CastChannel.CastEventListener {


    /**
     * Set only by initialize; requestPositionInfoUpdate, seekTo and playItem dereference it
     * without a null check.
     */
    VideoCastManager castHolder = null;

    MediaConstants.MediaType mCurrentMediaType = MediaConstants.MediaType.UNKNOWN;

    /**
     * True only from onApplicationConnected until an application disconnect, a device connect or
     * disconnect, or dispose; each change is pushed to the listener.
     */
    boolean mIsCurrentlyAvailableForPlayback = false;
    /**
     * A separate copy of the last state passed to moveToState, apart from the base class's own
     * state. Comparing against it drops a repeated state before the base class sees it, so a
     * repeated PLAYING is not re-notified by that path.
     */
    private PlaybackState mState = PlaybackState.UNKNOWN;

    private static final String DEFAULT_MIME_TYPE = "video/mp4";


    /**
     * Volume as a fraction from 0 to 1, written by the device callback, requestVolumeInfoUpdate
     * and setVolume; updateVolume scales it by 100.
     */
    double mCachedVolume = 0d;
    /**
     * Playlist of the last playItem or rotateItem call; enqueueItem refuses to work until it is
     * set.
     */
    private UUID mPlaylistId = null;
    /**
     * Exists only while the receiver application is connected; null means playItem, rotateItem and
     * the subtitle calls only log a warning.
     */
    CastChannel mAviaMessageStream = null;
    /**
     * Passed as the first argument to disconnectDevice. onDisconnect clears it for one deactivate,
     * and deactivate sets it back to true right after use.
     */
    private boolean mSendTerminate = true;

    public final static int CHROMECAST_WIDTH = 1280;
    public final static int CHROMECAST_HEIGHT = 720;
    protected final static int MAX_VOLUME_LEVEL = 100;

    private void destroyCastContext() {
        Logger.reset();

        deactivate();
    }

    /**
     * Registered with the cast manager in initialize and removed in dispose; its callbacks are the
     * only place availability becomes true.
     */
    private IVideoCastConsumer videoCastConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetaData, String sessionId, boolean wasLaunched) {
            // The channel is built and bound to the session and to this backend before
            // availability is announced, so a listener that plays on the availability callback
            // finds the channel ready.
            mIsCurrentlyAvailableForPlayback = true;
            mAviaMessageStream = new CastChannel();
            mAviaMessageStream.setCastSession(castHolder);
            mAviaMessageStream.setListener(PlaybackServiceChromeCastBackend.this);

            PlaybackServiceChromeCastBackend.this.notifyAvailabilityChange(mIsCurrentlyAvailableForPlayback);
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            // The channel is unbound from both the session and this backend before it is dropped,
            // then availability is reported as false.
            mAviaMessageStream.setListener(null);
            mAviaMessageStream.setCastSession(null);
            mAviaMessageStream = null;

            mIsCurrentlyAvailableForPlayback = false;
            PlaybackServiceChromeCastBackend.this.notifyAvailabilityChange(mIsCurrentlyAvailableForPlayback);
        }

        @Override
        public void onConnected() {
            // A device connection alone does not make the backend usable; only
            // onApplicationConnected sets availability to true.
            mIsCurrentlyAvailableForPlayback = false;
            PlaybackServiceChromeCastBackend.this.notifyAvailabilityChange(mIsCurrentlyAvailableForPlayback);
        }

        @Override
        public void onDisconnected() {

            mIsCurrentlyAvailableForPlayback = false;
            PlaybackServiceChromeCastBackend.this.notifyAvailabilityChange(mIsCurrentlyAvailableForPlayback);
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            PlaybackServiceChromeCastBackend.this.requestPositionInfoUpdate();
            PlaybackServiceChromeCastBackend.this.requestVolumeInfoUpdate();
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            // Pictures are never loaded on the remote player, so status updates are ignored for
            // them and the state stays as playItem set it.
            if (MediaConstants.MediaType.PICTURE != mCurrentMediaType) {
                PlaybackServiceChromeCastBackend.this.requestVolumeInfoUpdate();
                PlaybackServiceChromeCastBackend.this.requestPositionInfoUpdate();

                final MediaStatus mediaStatus = castHolder.getRemoteMediaPlayer().getMediaStatus();

                // A null status means there is nothing to map, so the current state is kept.
                if (null != mediaStatus) {
                    moveToChromeCastState(mediaStatus);
                }
            }
        }

        @Override
        public void onVolumeChanged(double value, boolean isMute) {
            // Keeps the cache in step with the device, so updateVolume steps from the level the
            // device last reported.
            mCachedVolume = value;
        }

        @Override
        public void onDataMessageReceived(String message) {
            // Raw data messages from the receiver are handed to the channel to interpret.
            mAviaMessageStream.onMessageReceived(message);
        }

    };

    /**
     * Builds a buffered MediaInfo for the given network path and loads it on the receiver at the
     * requested offset. It then reports PAUSED and a position of zero with the parsed duration.
     */
    final void loadMedia(final RemoteMediaPlayer remoteMediaPlayer, final String filePath, final MediaMetadata mediaMetaData, final MediaItem currentMedia, final int seekSecsOnStart) {
        try {
            // The MIME type comes from the item's own file path, not the network URL; when it
            // cannot be found, video/mp4 is used.
            String mimeType = MimeTypes.getMimeType(currentMedia.getFilePath());
            if (mimeType == null) mimeType = DEFAULT_MIME_TYPE;

            final MediaInfo remoteMediaInformation = new MediaInfo.Builder(filePath)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetaData)
                    .setContentType(mimeType)
                    .setStreamDuration(TimeUtils.parseDuration(currentMedia.getDuration()))
                    .build();
            // The offset is multiplied as a long before the int cast, for example 90 seconds
            // becomes 90000 milliseconds. The false argument asks the receiver not to start
            // playing, which is why the state moves to PAUSED next.
            castHolder.loadMedia(remoteMediaInformation, false, (int) (seekSecsOnStart * 1000L));
            moveToState(PlaybackState.PAUSED);
            requestVolumeInfoUpdate();
            // The duration is divided by 1000, the same scaling requestPositionInfoUpdate applies
            // to the player's duration.
            notifyPositionUpdate(0L, remoteMediaInformation.getStreamDuration() / 1000L);
        } catch (Exception e) {
            // Any exception, whether from duration parsing or from the load, is logged with the
            // path and leaves the backend STOPPED.
            Mint.leaveBreadcrumb("Exception caught in loadMedia \n" +
                    "filePath = " + filePath);
            Logger.logError("Exception caught in loadMedia.", e);
            moveToState(PlaybackState.STOPPED);
        }
    }

    /**
     * Maps the five known player states one to one onto PlaybackState; any other value matches no
     * case and changes nothing.
     */
    final void moveToChromeCastState(final MediaStatus mediaStatus) {
        final int playerState = mediaStatus.getPlayerState();
        final PlaybackState newState;
        Logger.logDebug("Chromecast player state: " + playerState);

        switch (playerState) {
            case MediaStatus.PLAYER_STATE_UNKNOWN:
                newState = PlaybackState.UNKNOWN;
                moveToState(newState);
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                newState = PlaybackState.IDLE;
                moveToState(newState);
                break;

            case MediaStatus.PLAYER_STATE_PLAYING:
                newState = PlaybackState.PLAYING;
                moveToState(newState);
                break;

            case MediaStatus.PLAYER_STATE_PAUSED:
                newState = PlaybackState.PAUSED;
                moveToState(newState);
                break;

            case MediaStatus.PLAYER_STATE_BUFFERING:
                newState = PlaybackState.BUFFERING;
                moveToState(newState);
                break;

        }
    }

    /**
     * Forwards to the base class only when the state differs from the local copy, and updates the
     * copy first.
     */
    private void moveToState(PlaybackState newState) {
        if (newState != mState) {
            mState = newState;
            moveToStateAndNotify(newState);
        }
    }

    @Override
    public void onDisconnect() {
        MediaStatus mediaStatus = castHolder.getRemoteMediaPlayer().getMediaStatus();
        // Only when the receiver reports it is playing is the manager call made before
        // disconnecting; its checked exceptions are printed and do not stop the disconnect.
        if (null != mediaStatus && MediaStatus.PLAYER_STATE_PLAYING == mediaStatus.getPlayerState()) {
            try {
                castHolder.M();
            } catch (a_2 e) {
                e.printStackTrace();
            } catch (d e) {
                e.printStackTrace();
            } catch (b e) {
                e.printStackTrace();
            }
        }

        // This deactivate passes false to disconnectDevice; deactivate restores true for later
        // calls.
        mSendTerminate = false;
        deactivate();
    }

    @Override
    public void onMediaEnded() {
        requestVolumeInfoUpdate();
        // At the end of media, position and duration are reported as zero before the state moves
        // to STOPPED.
        notifyPositionUpdate(0L,0L);
        moveToState(PlaybackState.STOPPED);
    }

    @Override
    public void deactivate() {
        Logger.reset();
        // The flag is reset right after it is used, so only a disconnect started by onDisconnect
        // passes false.
        castHolder.disconnectDevice(mSendTerminate, true, true);
        mSendTerminate = true;
        moveToState(PlaybackState.NO_MEDIA);
    }

    /**
     * Refreshes only the cached volume and notifies no listener; failures are logged or printed,
     * and the cache then keeps its old value.
     */
    final void requestVolumeInfoUpdate() {
        Logger.reset();

        if (null == castHolder) {
            Logger.logWarning("ChromeCast not connected.");
        } else try {
            mCachedVolume = castHolder.F();
        } catch (IllegalStateException e) {
            Logger.logInfo("Requesting volume, but ChromeCast not connected.", e);
        } catch (d e) {
            e.printStackTrace();
        } catch (b e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dispose() {
        Logger.reset();
        // The channel is detached when it exists, and the consumer is removed whenever the manager
        // exists. Availability is cleared either way.
        if (null != mAviaMessageStream) {
            mAviaMessageStream.setCastSession(null);
            mAviaMessageStream.setListener(null);
            mAviaMessageStream = null;
        }
        if (null != castHolder) {
            castHolder.removeVideoCastConsumer(videoCastConsumer);
        }
        mIsCurrentlyAvailableForPlayback = false;
    }

    @Override
    public void enqueueItem(MediaItem mediaItem, boolean playNow, final PlaylistMode playlistMode) {
        if (mPlaylistId == null) {
            Logger.logWarning("Cannot enqueue before playItem");
        } else {

            // Appends through the shared BrowsingManager playlist found by mPlaylistId, using the
            // given mode; playNow is not used here.
            BrowsingManager.getInstance().getPlaylist(mPlaylistId).enqueueWithMode(mediaItem, playlistMode);
        }
    }


    @Override
    public void initialize(Context context) {
        Logger.reset();

        mIsCurrentlyAvailableForPlayback = false;

        // The context must be the AviaTheApp application object, or the cast throws
        // ClassCastException.
        castHolder = ((AviaTheApp) context).getCastManager(context);
        castHolder.addVideoCastConsumer(videoCastConsumer);
        // The backend starts in NO_MEDIA and unavailable until the receiver application connects.
        moveToState(PlaybackState.NO_MEDIA);
    }


    @Override
    public void pausePlay() {
        Logger.reset();

        if (null == castHolder) {
            Logger.logWarning("ChromeCast not connected.");
        } else try {


            // The state becomes PAUSED only if this call returns without an exception.
            castHolder.N();
            moveToState(PlaybackState.PAUSED);

        } catch (IllegalStateException e) {
            Logger.logError("Problem sending stop", e);
        } catch (a_2 e) {
            e.printStackTrace();
        } catch (d e) {
            e.printStackTrace();
        } catch (b e) {
            e.printStackTrace();
        }
    }

    @Override
    public void playItem(final UUID playlistId, final MediaItem currentMedia, final int seekSecsOnStart, boolean isForegroundPlayback) {
        Logger.reset();
        final MediaMetadata mediaMetaData;

        // The Cast metadata type follows the item type; pictures and other types get the default
        // metadata.
        switch (currentMedia.getMediaType()) {
            case AUDIO:
                mediaMetaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                break;
            case VIDEO:
                mediaMetaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                break;
            default:
                mediaMetaData = new MediaMetadata();
                break;
        }

        final RemoteMediaPlayer remoteMediaPlayer = castHolder.getRemoteMediaPlayer();

        // Both the remote player and the channel are needed; without either, nothing is sent and
        // the state is unchanged.
        if ((remoteMediaPlayer == null) || (mAviaMessageStream == null)) {
            Logger.logWarning("ChromeCast not connected.");
        } else {
            PlaybackState newState;
            // Pictures skip TRANSITIONING because no media load follows for them.
            if (currentMedia.getMediaType() != MediaConstants.MediaType.PICTURE) {
                newState = PlaybackState.TRANSITIONING;
                moveToState(newState);
            }
            notifyMediaItemUpdate(currentMedia);
            // parseDurationSeconds is used here, so the duration sent before loading is already in
            // seconds.
            notifyPositionUpdate(new Long(0L), new Long(TimeUtils.parseDurationSeconds(currentMedia.getDuration())));
            mCurrentMediaType = currentMedia.getMediaType();
            mPlaylistId = playlistId;

            mediaMetaData.putString(MediaMetadata.KEY_TITLE, currentMedia.getTitle());
            // The metadata PLAY message goes out for every media type; for pictures it is all the
            // receiver gets.
            mAviaMessageStream.sendMetadata(currentMedia, CastChannel.MetadataCommand.PLAY);
            if (currentMedia.getMediaType() == MediaConstants.MediaType.AUDIO || currentMedia.getMediaType() == MediaConstants.MediaType.VIDEO) {
                if (currentMedia instanceof MediaItemDropbox) {

                    // The display path is resolved in doInBackground, off the main thread, and
                    // loadMedia runs in onPostExecute once the path is known.
                    final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            Mint.leaveBreadcrumb("Inside doInBackground");
                            return currentMedia.getDisplayPath(true);
                        }

                        @Override
                        protected void onPostExecute(String filePath) {
                            Mint.leaveBreadcrumb("Inside onPostExecute");
                            loadMedia(remoteMediaPlayer, filePath, mediaMetaData, currentMedia, seekSecsOnStart);
                        }
                    };

                    try {
                        // If the AsyncTask class lookup fails, the error is logged and the item is
                        // never loaded, so the state stays TRANSITIONING.
                        Class.forName("android.os.AsyncTask");
                        task.execute();
                    } catch (ClassNotFoundException e) {
                        Logger.logError("Could not find asynctask class");
                    }

                } else {
                    // Local paths are registered with the HTTP server and turned into a URL; paths
                    // starting with http pass through unchanged.
                    loadMedia(remoteMediaPlayer, getNetworkURIforLocalFile(currentMedia.getFilePath()), mediaMetaData, currentMedia, seekSecsOnStart);
                }
            } else {
                // Pictures move straight to PAUSED, the state that
                // onRemoteMediaPlayerStatusUpdated then leaves alone.
                newState = PlaybackState.PAUSED;
                moveToState(newState);
            }
        }
    }

    @Override
    public void requestPositionInfoUpdate() {
        Logger.reset();
        final RemoteMediaPlayer remoteMediaPlayer = castHolder.getRemoteMediaPlayer();

        if (remoteMediaPlayer == null) {
            Logger.logWarning("ChromeCast not connected.");
        } else try {
            // The position is passed on as the player reports it, while the duration is divided by
            // 1000 before notifying.
            long position = remoteMediaPlayer.getApproximateStreamPosition();
            long duration = remoteMediaPlayer.getStreamDuration();
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.logVerbose(String.format("position: %d duration: %d", position, duration));
            }
            notifyPositionUpdate(position, duration / 1000L);
        } catch (IllegalStateException e) {
            Logger.logError("Problem seeking", e);
        }

    }

    @Override
    public void requestState() {
        // Re-sends the base class's current and previous states, even when nothing has changed.
        notifyState();
    }

    @Override
    public void requestTransportInfoUpdate() {
        Logger.reset();
    }

    @Override
    public void resumePlay() {
        Logger.reset();

        if (null == castHolder) {
            Logger.logWarning("ChromeCast not connected.");
        } else try {
            castHolder.L();
            moveToState(PlaybackState.PLAYING);
        } catch (IllegalStateException e) {
            Logger.logError("Problem sending resume()", e);
        } catch (a_2 e) {
            e.printStackTrace();
        } catch (d e) {
            e.printStackTrace();
        } catch (b e) {
            e.printStackTrace();
        }
    }

    @Override
    public void rotateItem(final UUID playlistId, final MediaItem mediaItemForRotation, int degrees) {
        Logger.reset();

        if (mAviaMessageStream == null) {
            Logger.logWarning("ChromeCast not connected.");
        } else {

            // Rotation also makes this item and playlist current, so setSubtitleFile and the
            // status updates then follow its type.
            mCurrentMediaType = mediaItemForRotation.getMediaType();
            mPlaylistId = playlistId;

            final int currentValue = (int) mediaItemForRotation.getRotation();
            // For example, 270 plus 180 gives 450, and 450 mod 360 gives 90; 0 plus -90 gives -90,
            // which becomes 270 after adding 360.
            int updatedValue = currentValue + degrees;

            // Keep the rotation within 0..359 degrees
            if(updatedValue < 0) {
                updatedValue += 360;
            }

            updatedValue %= 360;


            mediaItemForRotation.setRatingAndSync(updatedValue);
            mAviaMessageStream.sendMetadata(mediaItemForRotation, CastChannel.MetadataCommand.ROTATE);
        }
    }

    @Override
    public void seekTo(int secondsToJumpTo) {
        Logger.reset();

        final RemoteMediaPlayer remoteMediaPlayer = castHolder.getRemoteMediaPlayer();

        if (remoteMediaPlayer == null) {
            Logger.logWarning("ChromeCast not connected.");
        } else {
            // Seconds become milliseconds, for example 75 becomes 75000.
            final int msecVal = secondsToJumpTo * 1000;

            try {
                castHolder.j(msecVal);
            } catch (IllegalStateException e) {
                Logger.logError("Problem seeking", e);
            } catch (d e) {
                e.printStackTrace();
            } catch (b e) {
                e.printStackTrace();
            }
        }
    }

    @Override
     public void setSubtitleFile(String subtitleName) {

        // Subtitles are sent only while the current item is video; otherwise the call does nothing
        // and logs nothing.
        if(mCurrentMediaType == MediaConstants.MediaType.VIDEO) {
            Logger.reset();

            if (mAviaMessageStream == null) {
                Logger.logWarning("ChromeCast not connected.");
            } else {
                String networkUri = "";
                // A null or blank name sends an empty string instead of a URI; any other name is
                // served through the HTTP server like a media file.
                if(subtitleName != null && !subtitleName.trim().isEmpty()) {
                       networkUri = getNetworkURIforLocalFile(subtitleName);
                }

                Logger.logDebug("Setting subtitle file to: " + networkUri);
                mAviaMessageStream.sendSubtitleUri(networkUri);
            }
        }
    }

    @Override
    public void setVolume(int volumeLevel) {
        Logger.reset();

        if (null == castHolder) {
            Logger.logWarning("ChromeCast not connected.");
        } else try {
            // The level is clamped to 0 through 100 and then scaled to a fraction, so 130 becomes
            // 1.0 and -5 becomes 0.0. The cache is updated before the call, so it keeps the new
            // value even if the call throws.
            mCachedVolume = Math.max(Math.min(volumeLevel, MAX_VOLUME_LEVEL), 0) / 100d;
            castHolder.b(mCachedVolume);
        } catch (IllegalStateException e) {
            Logger.logError("Problem setting volume", e);
        } catch (a_2 e) {
            e.printStackTrace();
        } catch (d e) {
            e.printStackTrace();
        } catch (b e) {
            e.printStackTrace();
        }
    }

    @Override
     public void subtitleFontChange(String fontName) {

        if (mAviaMessageStream == null) {
                Logger.logWarning("ChromeCast not connected.");
        } else {
            mAviaMessageStream.sendSubtitleFontCommand(fontName);
        }
    }

    @Override
    public void updateVolume(int delta) {

        Logger.reset();

        // Each unit of delta is five percent: a cached 0.40 with delta 2 gives 40 plus 10, so
        // setVolume(50) sets 0.5.
        setVolume((int) (mCachedVolume * 100d) + (5 * delta));
        Logger.logEmpty();

    }


    @Override
    public boolean isCurrentlyAvailableForPlayback() {
        Logger.reset();
        return mIsCurrentlyAvailableForPlayback;
    }

    @Override
    public boolean isThisBackendRemote() {
        return true;
    }

    @Override
    public void notifyPlaybackComplete() {
        // Needs the channel, which exists only while the receiver application is connected.
        mAviaMessageStream.sendPlaybackComplete();
    }


    @Override
    public void onConnectivityChanged(NetworkInfo previousNetworkInfo, NetworkInfo newNetworkInfo) {
    }

}
