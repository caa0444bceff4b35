package com.selteza.android.playbackservice;

import com.selteza.android.structure.MediaItem;

/**
 * Callbacks carry no backend argument, unlike IPlaybackServiceBackendListener, and position and
 * duration arrive as int here rather than Long.
 */
public interface IPlaybackServiceListener {
    /***
     * Receive notification of media item update.
     *
     * @param newMetaData Which media item is playing now.
     */
    void onReceivedMediaItemUpdate(final MediaItem newMetaData);

    /**
     * Receive notification of a change in playback.
     *
     * @param position Current position
     * @param duration Maximum duration
     */
    void onReceivedPositionUpdate(int position, int duration);


    /***
     * Receive notification that playback has moved to a new state.
     *
     * @param newState    Which new state playback has moved to.
     * @param oldState Which previous state playback was in.
     */
    void onMoveToState(final PlaybackState newState, final PlaybackState oldState);

    /***
     * Receive notification that this service is about to change to a new backend.
     *
     * @param newBackend Which backend is about to be activated.
     */
    void onMovingToBackend(final PlaybackService.BACKEND newBackend);

    /***
     * Notification that playback has completed.
     */
    void onPlaybackCompleted();
}
