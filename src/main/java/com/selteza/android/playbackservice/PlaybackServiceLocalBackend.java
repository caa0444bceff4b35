/*
 * Runs playback on the device itself as a lazily created singleton: audio goes to the
 * PlaybackController of the MediaPlayerHost, while video and pictures are started as separate
 * activities by intent. The reported state is derived in updateState from screen-visibility flags
 * and pause flags, which the UI sets and the "playback.updated" broadcast registered in initialize
 * updates; dispose unregisters that receiver. Position and media-item updates are pushed in by
 * other components through the public setters and passed straight to the base backend's
 * notifications. initialize must run before playItem handles video or pictures, since those paths
 * start activities from the stored context.
 */
package com.selteza.android.playbackservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.Playlist;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ImagePlayer;
import com.selteza.android.mediaplayer.Player;
import com.selteza.android.mediaplayer.host.MediaPlayerHost;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;

import java.util.UUID;

public class PlaybackServiceLocalBackend extends PlaybackServiceBaseBackend
		implements IPlaybackServiceBackend {

	/**
	 * volatile makes the double-checked locking in getInstance publish only a fully constructed
	 * instance.
	 */
	private static volatile PlaybackServiceLocalBackend mInstance = null;
	/**
	 * Set by initialize; used to register the receiver and to start the video and picture
	 * activities.
	 */
	Context mContext = null;
	private BroadcastReceiver mIntentReceiver = null;
	/**
	 * Audio pause flag, updated from the playback broadcast.
	 */
	boolean mIsAudioPaused = false;
	private boolean mIsVideoPaused = false;
	/**
	 * Type of the item last started by playItem or by enqueueItem, which sets it only when it
	 * auto-starts; it chooses which pause flag updateState reads.
	 */
	private MediaType mMediaType = MediaType.UNKNOWN;
	/**
	 * This flag and the next one record whether the now-playing screen or the now-playing bar is
	 * shown; if both are false, the state is NO_MEDIA.
	 */
	private boolean mLocalPlaybackOnNowPlayingScreen = false;
	private boolean mNowPlayingBarOnScreen = false;

	private PlaybackServiceLocalBackend() {

	}

	public static PlaybackServiceLocalBackend getInstance() {
		if (mInstance == null) {
			synchronized (PlaybackServiceLocalBackend.class) {
				if (mInstance == null) {
					mInstance = new PlaybackServiceLocalBackend();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Example: bar shown, type VIDEO and video paused gives PAUSED; any type other than audio or
	 * video always gives PLAYING, and every branch passes true to the notification.
	 */
	final void updateState() {

		if (mLocalPlaybackOnNowPlayingScreen || mNowPlayingBarOnScreen) {

			if (MediaType.AUDIO == mMediaType) {
				if (mIsAudioPaused == true)
					moveToStateAndNotify(PlaybackState.PAUSED, true);
				else
					moveToStateAndNotify(PlaybackState.PLAYING, true);
			} else if (MediaType.VIDEO == mMediaType) {
				if (mIsVideoPaused == true)
					moveToStateAndNotify(PlaybackState.PAUSED, true);
				else
					moveToStateAndNotify(PlaybackState.PLAYING, true);
			} else {
				moveToStateAndNotify(PlaybackState.PLAYING, true);
			}
		} else {
			moveToStateAndNotify(PlaybackState.NO_MEDIA, true);
		}
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void dispose() {
		// The null check makes dispose harmless before initialize or when called twice.
		if (mIntentReceiver != null) {
			mContext.unregisterReceiver(mIntentReceiver);
			mIntentReceiver = null;
		}
	}

	@Override
	public void enqueueItem(MediaItem item, boolean startPlayback,
			PlaylistMode playlistMode) {

		// The playlist is picked by the item's media type and created if it does not exist yet.
		Playlist playlist = BrowsingManager.getInstance()
				.getOrCreatePlaylist(item.getMediaType());
		playlist.enqueueWithMode(item, playlistMode);
		// Auto-start happens only when the item is now the sole entry, meaning the playlist was
		// empty; only audio starts, from position 0 and not paused, and other types are just
		// queued.
		if (startPlayback == true && playlist.getSize() == 1) {
			MediaPlayerHost mediaPlayerHost = MainActivity
					.getMediaPlayerHost();

			mMediaType = item.getMediaType();

			switch (mMediaType) {
			case AUDIO: {

				if (mediaPlayerHost == null) {
					Logger.logError("Browsing controller is null.");
					return;
				}

				PlaybackController localController = mediaPlayerHost
						.getPlaybackController();

				if (localController != null) {
					localController
							.play(playlist.getPlaylistId(),
									item.getParcelUuid(), 0, false);
				}
				break;
			}
			default: {

			}

			}
		}
	}

	@Override
	public void initialize(Context context) {
		mContext = context;

		mIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				Bundle extras = intent.getExtras();

				// Only intents carrying the paused extra matter; the value is stored as the audio
				// pause flag and the state is derived again.
				if (extras != null
						&& extras.containsKey("com.selteza.android.playback.updated.paused")) {
					mIsAudioPaused = extras.getBoolean(
							"com.selteza.android.playback.updated.paused", false);

					updateState();
				}
			}
		};

		mContext.registerReceiver(mIntentReceiver, new IntentFilter(
				"com.selteza.android.playback.updated"));
	}

	@Override
	public boolean isCurrentlyAvailableForPlayback() {
		// Always false, so this check never reports the local backend as available.
		return false;
	}

	@Override
	public boolean isThisBackendRemote() {
		return false;
	}

	@Override
	public void notifyPlaybackComplete() {
	}

	@Override
	public void pausePlay() {
		// A missing host logs an error and a missing controller is skipped silently; the reported
		// state is not moved here, only by the receiver and the setters through updateState.
		MediaPlayerHost mediaPlayerHost = MainActivity.getMediaPlayerHost();
		if (mediaPlayerHost == null) {
			Logger.logError("Browsing controller is null.");
			return;
		}
		PlaybackController localController = mediaPlayerHost
				.getPlaybackController();

		if (localController != null) {
			localController.pause();
		}
	}

	@Override
	public void playItem(UUID playlistId, MediaItem item, int elapsedTime,
			boolean startPaused) {
		Logger.reset();
		Context context = mContext;

		MediaPlayerHost mediaPlayerHost = MainActivity.getMediaPlayerHost();
		mMediaType = item.getMediaType();

		switch (mMediaType) {
		case AUDIO: {

			if (mediaPlayerHost == null) {
				Logger.logError("Browsing controller is null.");
				return;
			}

			PlaybackController localController = mediaPlayerHost
					.getPlaybackController();

			if (localController != null) {
				// An exception from the controller is logged and breaks out of the switch, so
				// onPlaybackStarted is skipped.
				try {
					localController.play(playlistId, item.getParcelUuid(),
							elapsedTime, startPaused);
				} catch (Exception ex) {
					Logger.logError(" >>Service Error: " + ex);
					break;
				}
			}

			// Runs even when there is no controller.
			if (startPaused != true) {
				mediaPlayerHost.onPlaybackStarted();
			}

			break;
		}
		case VIDEO: {
			// Playback itself runs in the Player activity, which gets the path, the type label,
			// the start offset and the theme package; the video controller only has to exist.
			if (PlaybackManager.getInstance(context).getVideoController() == null) {
				Logger.logError("Video controller is null.");
				return;
			}

			Intent detailIntent = new Intent(context, Player.class);
			detailIntent.putExtra("filePath", item.getFilePath());
			detailIntent.putExtra("fileType", "Video");
			detailIntent.putExtra("elapsedTime", elapsedTime);
			detailIntent.putExtra("theme_preference",
					ThemeHandler.getInstance(context).getThemePackage());         
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			detailIntent
					.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(detailIntent);

			break;
		}

		case PICTURE: {
			// Pictures need no controller check and get no offset or theme.
			Intent detailIntent = new Intent(context, ImagePlayer.class);
			detailIntent.putExtra("filePath", item.getFilePath());
			detailIntent.putExtra("fileType", "Image");
			detailIntent
					.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(detailIntent);
			break;

		}

		// Any other media type does nothing.
		default: {

		}

		}
		Logger.logEmpty();
	}

	@Override
	public void requestPositionInfoUpdate() {
	}

	@Override
	public void requestState() {
		notifyState();
	}

	@Override
	public void requestTransportInfoUpdate() {
	}

	@Override
	public void resumePlay() {
		MediaPlayerHost mediaPlayerHost = MainActivity.getMediaPlayerHost();
		if (mediaPlayerHost == null) {
			Logger.logError("Browsing controller is null.");
			return;
		}
		PlaybackController localController = mediaPlayerHost
				.getPlaybackController();

		if (localController != null) {
			localController.resume();
		}
	}

	@Override
	public void rotateItem(UUID fileId, MediaItem item, int rotation) {
		Logger.logVerbose("Rotating with local backend should not be done with PlaybackService.");
	}

	@Override
	public void seekTo(int seekToMs) {
	}

	public void setCurrentMediaItem(MediaItem mediaItem) {
		notifyMediaItemUpdate(mediaItem);
	}

	public void setLocalPlaybackOnNowPlayingScreen(
			boolean onNowPlayingScreen) {
		mLocalPlaybackOnNowPlayingScreen = onNowPlayingScreen;
		updateState();
	}

	/**
	 * Values are forwarded unchanged, including null.
	 */
	public void setLocalPlaybackPositionAndDuration(Long elapsedTime,
			Long totalTime) {
		notifyPositionUpdate(elapsedTime, totalTime);

	}

	public void setNowPlayingBarOnScreen(boolean isNowPlayingOnScreen) {
		mNowPlayingBarOnScreen = isNowPlayingOnScreen;
		updateState();
	}

	public void setVideoIsPaused(boolean isPaused) {
		mIsVideoPaused = isPaused;
		updateState();
	}

	@Override
	public void setVolume(int cachedVolume) {
		// Not implemented.
	}

	@Override
	public void updateVolume(int deltaVolume) {
		// Not implemented.
	}

}
