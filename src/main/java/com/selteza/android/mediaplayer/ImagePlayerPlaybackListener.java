/*
 * Playback-service subscriber for the image player that reacts to only one event. When playback
 * moves to any backend other than LOCAL, the player activity finishes. State, completion, item and
 * position updates are ignored.
 */
package com.selteza.android.mediaplayer;

import com.selteza.android.playbackservice.IPlaybackServiceListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackState;
import com.selteza.android.structure.MediaItem;

class ImagePlayerPlaybackListener implements IPlaybackServiceListener {
    final ImagePlayer player;

    ImagePlayerPlaybackListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onMoveToState(PlaybackState newState, PlaybackState oldState) {}

    @Override
    public void onMovingToBackend(PlaybackService.BACKEND backend) {
        // Because LOCAL sits on the left of the comparison, a null backend also counts as
        // different and finishes the player.
        if (PlaybackService.BACKEND.LOCAL != backend) {
            player.finish();
        }
    }

    @Override
    public void onPlaybackCompleted() {}

    @Override
    public void onReceivedMediaItemUpdate(MediaItem mediaitem) {}

    @Override
    public void onReceivedPositionUpdate(int position, int duration) {}
}
