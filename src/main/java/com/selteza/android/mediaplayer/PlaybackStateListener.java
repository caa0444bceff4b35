/*
 * Listens to the playback service but ignores completion, position, item and state updates. It
 * only reacts to backend moves, finishing the player whenever playback moves to a backend other
 * than LOCAL.
 */
package com.selteza.android.mediaplayer;

import com.selteza.android.playbackservice.IPlaybackServiceListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackState;
import com.selteza.android.structure.MediaItem;

class PlaybackStateListener implements IPlaybackServiceListener {
    final Player mPlayer;
    PlaybackStateListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onPlaybackCompleted() {}

    @Override
    public void onReceivedPositionUpdate(int currentPositionMillis,
	int currentMediaDurationMillis) {};
	
    @Override
    public void onReceivedMediaItemUpdate(MediaItem newItem) {}

    @Override
    public void onMoveToState(PlaybackState currentState,
	PlaybackState nextState) {};
	
    @Override
    public void onMovingToBackend(PlaybackService.BACKEND newBackend) {
	// The constant is compared first, so a null backend also counts as not LOCAL and finishes the
	// player.
	if (PlaybackService.BACKEND.LOCAL != newBackend) {
	    mPlayer.finish();
	}
    }
}
