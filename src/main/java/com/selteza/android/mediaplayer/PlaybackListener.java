/*
 * Listens to the playback service and finishes the player once playback moves to a backend other
 * than local; the other callbacks are left empty, so those updates are ignored.
 */
package com.selteza.android.mediaplayer;

import com.selteza.android.playbackservice.IPlaybackServiceListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackState;
import com.selteza.android.structure.MediaItem;

class PlaybackListener implements IPlaybackServiceListener {

	final ImagePlayerLite player;
	PlaybackListener(ImagePlayerLite player) {
		this.player = player;
	}

	@Override
	public void onReceivedMediaItemUpdate(MediaItem item) {
	}

	@Override
	public void onReceivedPositionUpdate(int position, int duration) {
	}

	@Override
	public void onMovingToBackend(PlaybackService.BACKEND backend) {
		// Any backend except LOCAL, including null, finishes the player.
		if (PlaybackService.BACKEND.LOCAL != backend) {
			player.finish();
		}
	}

	@Override
	public void onPlaybackCompleted() {
	}

	@Override
	public void onMoveToState(PlaybackState old, PlaybackState state) {
	}
}
