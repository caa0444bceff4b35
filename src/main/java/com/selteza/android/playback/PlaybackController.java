package com.selteza.android.playback;

import android.os.ParcelUuid;
import android.view.KeyEvent;

import com.selteza.android.command.ActionCommand;
import com.selteza.android.command.Command;
import com.selteza.android.command.CommandExecutor;
import com.selteza.android.command.CommandFactory;
import com.selteza.android.command.NextCommand;
import com.selteza.android.command.PauseCommand;
import com.selteza.android.command.PreviousCommand;
import com.selteza.android.command.StartCommand;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.ActivityHolder;
import com.selteza.android.playback.playlist.PlaylistEntry;
import com.selteza.android.structure.MediaItem;

import java.util.UUID;

/**
 * Client side of the audio service: wraps the AudioService.LocalBinder a screen, receiver or widget
 * got by binding or peeking. Every call does nothing (or answers false, 0, -1 or null) while no
 * binder is attached. The cmd* calls and submit run through the CommandExecutor queue, off the
 * caller's thread; the others call the binder directly, except setAutoAdvance, which sets this
 * controller's own mode.
 */
public class PlaybackController {

	private AudioService.LocalBinder binder = null;

	/** This controller's mode, applied to the service by play(...). */
	private boolean autoAdvance = true;

	public PlaybackController() {
	}

	public void attach(AudioService.LocalBinder service) {
		binder = service;
	}

	public void detach() {
		binder = null;
	}

	public void setService(AudioService.LocalBinder service) {
		attach(service);
	}

	public void onServiceBound(AudioService.LocalBinder service) {
		attach(service);
	}

	public void onServiceUnbound() {
		detach();
	}

	public void onAudioServiceConnected(AudioService.LocalBinder service) {
		attach(service);
	}

	public void onAudioServiceDisconnected() {
		detach();
	}

	public void disconnect() {
		detach();
	}

	/**
	 * Drops the binder; the service itself keeps running.
	 */
	public void release() {
		detach();
	}

	/**
	 * Stops playback, releases the service's player and drops the binder (used on exit).
	 */
	public void shutdown() {
		if (binder != null) {
			binder.release();
		}
		detach();
	}

	public AudioService.LocalBinder getBinder() {
		return binder;
	}

	public AudioService.LocalBinder getService() {
		return binder;
	}

	public boolean isConnected() {
		return binder != null;
	}

	/* Commands run on the executor's threads. */

	public void runCommand(Command command) {
		if (binder == null || command == null) {
			Logger.logError("No audio service attached, command dropped.");
			return;
		}
		CommandExecutor.getInstance(MediaType.AUDIO, binder).enqueue(command);
	}

	/**
	 * The command's result reaches the holder's activity on its UI thread while it is resumed.
	 */
	public void submit(ActivityHolder owner, Command command) {
		if (binder == null || command == null) {
			Logger.logError("No audio service attached, command dropped.");
			return;
		}
		CommandExecutor.getInstance(MediaType.AUDIO, binder).enqueueForActivity(owner, command);
	}

	public void handleMediaKey(KeyEvent event) {
		if (binder != null && event != null) {
			runCommand(new CommandFactory().createFromKeyEvent(event, binder));
		}
	}

	public void cmdPlay() {
		runCommand(new StartCommand(binder));
	}

	public void cmdPause() {
		runCommand(new PauseCommand(binder));
	}

	public void cmdNext() {
		runCommand(new NextCommand(binder));
	}

	public void cmdPrevious() {
		runCommand(new PreviousCommand(binder));
	}

	public void toggleShuffleMode() {
		runCommand(new ActionCommand(binder, null, CommandFactory.CommandAction.TOGGLE_SHUFFLE_MODE));
	}

	/** Off, repeat all, repeat one, off again. */
	public void cycleRepeatMode() {
		runCommand(new ActionCommand(binder, null, CommandFactory.CommandAction.CYCLE_REPEAT_MODE));
	}

	/* Direct calls. */

	/**
	 * Plays with this controller's auto-advance mode: on by default, so the service advances
	 * through the queue and skips an item it can't read (the renderer turns the service's off
	 * for its single items and plays them through playPlaylist).
	 *
	 * @param elapsedSeconds where to start, in seconds
	 * @param startPaused prepare and stop at that point without playing
	 */
	public void play(UUID playlistId, ParcelUuid startingAt, int elapsedSeconds, boolean startPaused) {
		if (binder != null) {
			binder.setAutoAdvance(autoAdvance);
			binder.playPlaylist(playlistId, startingAt, elapsedSeconds, startPaused);
		}
	}

	/** Plays the playlist with the service's auto-advance left as it is. */
	public void playPlaylist(UUID playlistId, ParcelUuid startingAt, int elapsedSeconds, boolean startPaused) {
		if (binder != null) {
			binder.playPlaylist(playlistId, startingAt, elapsedSeconds, startPaused);
		}
	}

	public void play() {
		if (binder != null) {
			binder.playOrResume();
		}
	}

	public void resume() {
		if (binder != null && !binder.isPlaying()) {
			binder.playOrResume();
		}
	}

	public void pause() {
		if (binder != null) {
			binder.pause();
		}
	}

	public void stop() {
		if (binder != null) {
			binder.stop();
		}
	}

	public void stopPlayback() {
		stop();
	}

	public void clearQueue() {
		stop();
	}

	public void next() {
		if (binder != null) {
			binder.next();
		}
	}

	public void previous() {
		if (binder != null) {
			binder.previous();
		}
	}

	public void seekTo(int positionMs) {
		if (binder != null) {
			binder.seekTo(positionMs);
		}
	}

	/** Sets this controller's mode; the service takes it on the next play(...). */
	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	public void volumeUp() {
		if (binder != null) {
			binder.volumeUp();
		}
	}

	public void volumeDown() {
		if (binder != null) {
			binder.volumeDown();
		}
	}

	public int getPosition() {
		return binder != null ? binder.getPosition() : 0;
	}

	public int getDuration() {
		return binder != null ? binder.getDuration() : 0;
	}

	public boolean isPlaying() {
		return binder != null && binder.isPlaying();
	}

	public boolean isPaused() {
		AudioService service = AudioService.getInstance();
		return binder != null && service != null && service.isPaused();
	}

	public boolean isStopped() {
		return binder == null || binder.isStopped();
	}

	public boolean isShuffled() {
		return binder != null && binder.getCount() > 0 && binder.isShuffled();
	}

	/** The binder's hasNext reports the playlist's repeat-all mode. */
	public boolean isRepeatAll() {
		return binder != null && binder.getCount() > 0 && binder.hasNext();
	}

	/** The binder's hasPrevious reports the playlist's repeat-one mode. */
	public boolean isRepeatOne() {
		return binder != null && binder.getCount() > 0 && binder.hasPrevious();
	}

	/**
	 * A local session counts as active while it plays.
	 */
	public boolean isSessionActive() {
		return isPlaying();
	}

	/**
	 * The local bar is never hidden by a swipe.
	 */
	public boolean allowHideMediaControlsOnSwipe() {
		return false;
	}

	public MediaItem getCurrentItem() {
		return binder != null ? binder.getCurrentItem() : null;
	}

	public MediaItem getCurrentMediaItem() {
		return getCurrentItem();
	}

	/**
	 * The item after the current one.
	 */
	public MediaItem getMediaItem() {
		return binder != null ? binder.getNextItem() : null;
	}

	public int getQueueSize() {
		return binder != null ? binder.getCount() : 0;
	}

	public int getItemCount() {
		return getQueueSize();
	}

	public int getSize() {
		return getQueueSize();
	}

	/**
	 * -1 unless an item is playing or paused.
	 */
	public int getPlayingIndex() {
		return binder != null ? binder.getPlaylistPosition() : -1;
	}

	public PlaylistEntry getEntry(int position) {
		return binder != null ? binder.getEntry(position) : null;
	}

	/** Plays the queue entry at that position. */
	public void playAt(int position) {
		if (binder != null) {
			binder.skipToEntry(position);
		}
	}
}
