/*
 * Turns player state broadcasts from audio, image and video playback into state changes on the
 * MediaPlayerFacade singleton. Each broadcast is first compared with the last action seen. A
 * repeat is dropped unless it is one of the three playing actions, whose extras may name a
 * different item. While image or video playback is active, the ignoreAudio flag blocks audio state
 * broadcasts, and an image or video stop clears it. For playing actions, the play state is forced
 * only when resetCurrentItem accepts the MediaItem carried in the extras.
 */
package com.selteza.android.renderer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

public class FacadeReceiver extends BroadcastReceiver 
{
	/**
	 * Static, so duplicate detection is shared by every instance of this receiver, whereas
	 * ignoreAudio belongs to one instance.
	 */
	private static String lastActionRequest = "";
	// Set while image or video playback is active, so audio state broadcasts are ignored
	private boolean ignoreAudio = false;

	/**
	 * True only for the three playing actions, which are never treated as duplicates because each
	 * may carry a new item.
	 */
	private boolean isPlayingRequest(String action)
	{
		boolean playQuery = false;

		boolean isAudioInstruction = "com.selteza.android.mediaplayer.facade.audio.playing".equals(action);
		boolean isVideoInstruction = "com.selteza.android.mediaplayer.facade.video.playing".equals(action);
		boolean isImageInstruction = "com.selteza.android.mediaplayer.facade.image.playing".equals(action);

		playQuery = isAudioInstruction || isVideoInstruction || isImageInstruction;
		return playQuery;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Sets the process-wide SAX driver property to the xmlpull SAX2 driver on every broadcast,
		// before any handling.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		boolean newRequest = true;
		final String action = intent.getAction();

		// For example, two paused_playback broadcasts in a row reach the facade once, while two
		// audio playing broadcasts are both handled.
		if (action.equals(lastActionRequest)) {
			if (this.isPlayingRequest(action) == false) {
				// A repeated non-playing action needs no new state transition
				Logger.logDebug("Silently dropping a duplicate state transition: " + action);
				newRequest = false;
			}
		}

		if (newRequest) {
			Logger.logDebug("Transitioning from '" + lastActionRequest + "' to '" + action + "'");
			// Recorded before dispatch, so an action with no matching branch, or a playing action
			// without extras, still becomes the last action. A non-playing repeat of it is then
			// dropped.
			lastActionRequest = action;

			if ("com.selteza.android.mediaplayer.facade.audio.no_media_present".equals(action)) {
				// An audio no-media broadcast only logs and leaves the facade unchanged.
				Logger.logDebug("FACADE_AUDIO_CHANGE_TO_NO_MEDIA_PRESENT not implemented");
			} else if ("com.selteza.android.mediaplayer.facade.audio.paused_playback".equals(action)) {
				Logger.logDebug("FACADE_AUDIO_CHANGE_TO_PAUSE_PLAYBACK");
				if (ignoreAudio == false) {
					MediaPlayerFacade.getInstanceWithOutChecking().forcePauseState();
				}
			} else if ("com.selteza.android.mediaplayer.facade.audio.playing".equals(action)) {
				Logger.logDebug("FACADE_AUDIO_CHANGE_TO_PLAYING");
				if (ignoreAudio == false) {
					if (intent.getExtras() != null) {
						MediaItem itemPlaying = (MediaItem)intent.getExtras().getParcelable("com.selteza.android.mediaplayer.facade.facade_playing_item");
						// forcePlayState runs only when resetCurrentItem returns true. With null
						// extras, nothing reaches the facade.
						if (MediaPlayerFacade.getInstanceWithOutChecking().resetCurrentItem(itemPlaying)) {
							MediaPlayerFacade.getInstanceWithOutChecking().forcePlayState();
						}
					}
				}
			} else if ("com.selteza.android.mediaplayer.facade.audio.stopped".equals(action)) {
				Logger.logDebug("FACADE_AUDIO_CHANGE_TO_STOPPED");
				if (ignoreAudio == false) {
					MediaPlayerFacade.getInstanceWithOutChecking().forceStopState();
				}
			} else if ("com.selteza.android.mediaplayer.facade.audio.transitioning".equals(action)) {
				Logger.logDebug("FACADE_AUDIO_CHANGE_TO_TRANSITIONING");
				if (ignoreAudio == false) {
					MediaPlayerFacade.getInstanceWithOutChecking().forceTransitioningState();
				}
			} else if ("com.selteza.android.mediaplayer.facade.image.no_media_present".equals(action)) {
				Logger.logDebug("FACADE_IMAGE_CHANGE_TO_NO_MEDIA_PRESENT");
				// Every image or video state other than stopped sets ignoreAudio. A later audio
				// paused, playing, stopped or transitioning broadcast then changes nothing until
				// an image or video stop arrives.
				ignoreAudio = true;
			} else if ("com.selteza.android.mediaplayer.facade.image.paused_playback".equals(action)) {
				Logger.logDebug("FACADE_IMAGE_CHANGE_TO_PAUSE_PLAYBACK");
				MediaPlayerFacade.getInstanceWithOutChecking().forcePauseState();
				ignoreAudio = true;
			} else if ("com.selteza.android.mediaplayer.facade.image.playing".equals(action)) {
				Logger.logDebug("FACADE_IMAGE_CHANGE_TO_PLAYING");
				// Unlike the audio branch, this is not gated by ignoreAudio, and ignoreAudio is
				// set only when extras are present.
				if (intent.getExtras() != null) {
					MediaItem itemPlaying = (MediaItem)intent.getExtras().getParcelable("com.selteza.android.mediaplayer.facade.facade_playing_item");
					ignoreAudio = true;
					if (MediaPlayerFacade.getInstanceWithOutChecking().resetCurrentItem(itemPlaying)) {
						MediaPlayerFacade.getInstanceWithOutChecking().forcePlayState();
					}
				}
			} else if ("com.selteza.android.mediaplayer.facade.image.stopped".equals(action)) {
				Logger.logDebug("FACADE_IMAGE_CHANGE_TO_STOPPED");
				MediaPlayerFacade.getInstanceWithOutChecking().forceStopState();
				// Stopping an image or video is the only way to clear ignoreAudio and let audio
				// broadcasts through again.
				ignoreAudio = false;
			} else if ("com.selteza.android.mediaplayer.facade.image.transitioning".equals(action)) {
				Logger.logDebug("FACADE_IMAGE_CHANGE_TO_TRANSITIONING");
				ignoreAudio = true;
				MediaPlayerFacade.getInstanceWithOutChecking().forceTransitioningState();
			} else if ("com.selteza.android.mediaplayer.facade.video.no_media_present".equals(action)) {
				Logger.logDebug("FACADE_VIDEO_CHANGE_TO_NO_MEDIA_PRESENT");
				ignoreAudio = true;
			} else if ("com.selteza.android.mediaplayer.facade.video.paused_playback".equals(action)) {
				Logger.logDebug("FACADE_VIDEO_CHANGE_TO_PAUSE_PLAYBACK");
				MediaPlayerFacade.getInstanceWithOutChecking().forcePauseState();
				ignoreAudio = true;
			} else if ("com.selteza.android.mediaplayer.facade.video.playing".equals(action)) {
				Logger.logDebug("FACADE_VIDEO_CHANGE_TO_PLAYING");
				if (intent.getExtras() != null) {
					MediaItem itemPlaying = (MediaItem)intent.getExtras().getParcelable("com.selteza.android.mediaplayer.facade.facade_playing_item");
					ignoreAudio = true;
					if (MediaPlayerFacade.getInstanceWithOutChecking().resetCurrentItem(itemPlaying)) {
						MediaPlayerFacade.getInstanceWithOutChecking().forcePlayState();
					}
				}
			} else if ("com.selteza.android.mediaplayer.facade.video.stopped".equals(action)) {
				Logger.logDebug("FACADE_VIDEO_CHANGE_TO_STOPPED");
				MediaPlayerFacade.getInstanceWithOutChecking().forceStopState();
				ignoreAudio = false;
			} else if ("com.selteza.android.mediaplayer.facade.video.transitioning".equals(action)) {
				Logger.logDebug("FACADE_VIDEO_CHANGE_TO_TRANSITIONING");
				MediaPlayerFacade.getInstanceWithOutChecking().forceTransitioningState();
				ignoreAudio = true;
			}
		}
	}
}
