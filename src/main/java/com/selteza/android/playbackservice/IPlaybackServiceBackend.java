package com.selteza.android.playbackservice;

import android.content.Context;

import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;

import java.util.UUID;

/***
 * Something which can be controlled by the playback service.
 */
public interface IPlaybackServiceBackend {
    /***
     * Listener callback for playback service backend.
     */
    public interface IPlaybackServiceBackendListener {
        /***
         * Receive notification of media item update.
         *
         * @param backend  Which backend sent this notification.
         * @param mediaItem Which media item is associated with this update.
         */
        void onReceivedMediaItemUpdate(IPlaybackServiceBackend backend, final MediaItem mediaItem);

        /**
         * Receive notification of a change in playback.
         *
         * @param backend  Which backend sent this notification.
         * @param position Current position.
         * @param duration Maximum duration.
         */
        void onReceivedPositionUpdate(IPlaybackServiceBackend backend, final Long position, final Long duration);

        /***
         * Receive notification that availability status has changed.
         *
         * @param backend  Which backend sent this notification.
         * @param isCurrentlyAvailableForPlayback Is the backend currently available for playback.
         */
        void onAvailabilityChange(IPlaybackServiceBackend backend, final boolean isCurrentlyAvailableForPlayback);

        /***
         * Receive notification that this backend has moved to a new state.
         *
         * @param backend   Which backend sent this notification.
         * @param state    Which new state a backend has move to.
         * @param previousState Which previous state the backend was in.
         */
        void onMoveToState(IPlaybackServiceBackend backend, final PlaybackState state, final PlaybackState previousState);

        /***
         * Notification that playback has completed.
         *
         * @param backend Playback which has completed the stream.
         */
        void onPlaybackCompleted(final IPlaybackServiceBackend backend);
    }

    /***
     * Initialize the backend to prepare for playback.
     *
     * @param context application context.
     */
    void initialize(Context context);

    /***
     * Deactivate (end) this playback.
     */
    void deactivate();

    /***
     * Set the listener for the backend.
     *
     * @param listener Listener for backend.
     */
    void setListener(IPlaybackServiceBackendListener listener);

    /***
     * Dispose of this backend.
     */
    void dispose();

    /***
     * Inform the backend that we'd like it to move to playing and play an item.
     *
     * @param playlistId        Which queue should be checked.
     * @param requestedItem     MediaItem
     * @param seekSecsOnStart  Time in seconds to start play.
     * @param isForegroundPlayback Whether we should bring playback to foreground.
     */
    void playItem(UUID playlistId, final MediaItem requestedItem, final int seekSecsOnStart, boolean isForegroundPlayback);

    /***
     * Add an item to the internal playlist of this backend, without regard to where we are in the playlist.
     *
     * @param mediaItem MediaItem
     * @param playNow   If true, start this item immediately.
     * @param playlistMode  Playlist mode passed along with the enqueued item.
     */
    void enqueueItem(MediaItem mediaItem, boolean playNow, PlaylistMode playlistMode);

    /***
     * Inform backend that we'd like it to move to paused state.
     */
    void pausePlay();

    /***
     * Inform backend that we'd like it to move to playing state.
     */
    void resumePlay();

    /***
     * Wrap up this backend when playback service is complete.
     */
    void notifyPlaybackComplete();

    /***
     * Set the volume directly.
     *
     * @param level Absolute volume of player.
     */
    void setVolume(int level);

    /***
     * Update the volume relative to the current volume level.
     *
     * @param increment how much to change the volume by.
     */
    void updateVolume(int increment);

    /***
     * Request backend to request position info from media device.
     */
    void requestPositionInfoUpdate();

    /***
     * Request backend to request transport info from media device.
     */
    void requestTransportInfoUpdate();

    /***
     * Jump to a time.
     *
     * @param secondsToJumpTo Second into file to jump to.
     */
    void seekTo(int secondsToJumpTo);

    /***
     * Rotate a media item.
     *
     * @param playlistId     Which queue should be checked.
     * @param mediaItem Which mediaItem to operate on.
     * @param degrees   How many degrees to rotate by.
     */
    void rotateItem(UUID playlistId, MediaItem mediaItem, int degrees);

    /***
     * Have the backend notify its subscribers of its state.
     */
    void requestState();

    /***
     * Call to see if the backend can currently be used to play media.
     *
     * @return true if the backend is currently available for playback.
     */
    boolean isCurrentlyAvailableForPlayback();

    /***
     * Is the playback via this backend targeted at a network location?
     *
     * @return true if so.
     */
    boolean isThisBackendRemote();

    /***
     * Inform backend to switch subtitle track to subtitle file.
     */
    public void setSubtitleFile(String subtitleName);

    /***
     * Inform backend to switch subtitle font to new name.
     */
    public void subtitleFontChange(String fontName);
}
