/*
 * Drives playback on a remote DLNA renderer through the DLNAControlPoint singleton, and turns the
 * control point's callbacks back into state, position, media-item and volume notifications from
 * the base backend. Renderer selection arrives through onMediaRendererSelected, and
 * setMediaRenderer then stops, rewires and restarts monitoring so that control-point callbacks
 * reach this object. Play, pause, resume and seek send a command and then move the reported state
 * at once, without waiting for the renderer's own transport events. Volume is cached together with
 * the renderer's reported maximum, so relative changes and clamping need no round trip. playItem
 * must run before enqueueItem, because it records the playlist id that enqueueing needs.
 */
package com.selteza.android.playbackservice;

import android.content.Context;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.cast2.RendererListener;
import com.selteza.android.cast2.RouteControlCallback;
import com.selteza.android.dlnacontrolpoint.DLNAControlPoint;
import com.selteza.android.dlnacontrolpoint.IControlPointListener;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDLNA;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;
import com.selteza.android.structure.MediaRenderer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.UUID;

import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.gena.RemoteGENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

public class PlaybackServiceDLNABackend extends PlaybackServiceBaseBackend implements IControlPointListener, RendererListener,
		IPlaybackServiceBackend {

	/**
	 * The selected renderer; null means there is no target, and the backend then reports itself
	 * unavailable.
	 */
	private MediaRenderer mMediaRenderer = null;
	/**
	 * Recorded by playItem; while it is null, enqueueItem only logs a warning.
	 */
	private UUID mPlaylistId = null;
	/**
	 * Last volume sent to or reported by the renderer, used as the base for relative changes in
	 * onUpdateVolume and updateVolume.
	 */
	private int mCachedVolume = 0;
	/**
	 * Upper clamp for setVolume; stays 100 until onReceivedVolumeRange reports the renderer's own
	 * maximum.
	 */
	private int mCachedMaxVolume = 100;

	/**
	 * Route callback handed over by onDeviceAvailable; volume reports are forwarded to it, and
	 * nothing is forwarded while it is null.
	 */
	private RouteControlCallback mDLNAMediaRouteStateChangeListener = null;

	private void requestVolumeInfoUpdate() {
		DLNAControlPoint.getInstance().getVolume();
	}

	@Override
	public void deactivate() {
		// Clearing the renderer stops playback and monitoring on the control point and sends an
		// availability notification of false.
		setMediaRenderer(null);
	}

	@Override
	public void dispose() {
		// Only monitoring is stopped here; unlike setMediaRenderer, this neither stops playback
		// nor clears the renderer.
		DLNAControlPoint.getInstance().stopMonitoring();
	}

	@Override
	public void enqueueItem(MediaItem item, boolean startPlayback,
			PlaylistMode playlistMode) {
		if (mPlaylistId == null) {
			// The playItem method sets this field.
			Logger.logWarning("Cannot enqueue before playItem");
		} else {
			// Items go into the playlist that playItem started, with the mode deciding where they
			// land; the startPlayback flag triggers nothing in this backend.
			BrowsingManager.getInstance().getPlaylist(mPlaylistId)
					.enqueueWithMode(item, playlistMode);
		}
	}

	public MediaRenderer getMediaRenderer() {
		return this.mMediaRenderer;
	}

	/**
	 * The context must be the AviaTheApp application object for the cast; registering as a
	 * renderer listener with its cast manager is how renderer events reach this backend.
	 */
	@Override
	public void initialize(Context context) {
		((AviaTheApp) context).getCastManager(context)
				.addRendererListener(this);
	}

	@Override
	public boolean isCurrentlyAvailableForPlayback() {
		// Available exactly when a renderer is selected.
		return (mMediaRenderer != null);
	}

	@Override
	public boolean isThisBackendRemote() {
		return true;
	}

	@Override
	public void notifyPlaybackComplete() {
	}

	/**
	 * The AVTransport subscription callbacks have empty bodies, so events, missed events, failures
	 * and subscription endings change nothing here.
	 */
	@Override
	public void onAvTransportEventReceived(GENASubscription subscription) {

	}

	@Override
	public void onAvTransportEventsMissed(GENASubscription subscription,
			int numberOfMissedEvents) {

	}

	@Override
	public void onAvTransportFailed(GENASubscription subscription,
			UpnpResponse responseStatus, Exception exception,
			String defaultMsg) {

	}

	@Override
	public void onAvTransportInvalidXMLException(
			RemoteGENASubscription subscription, String message, Exception ex) {

	}

	@Override
	public void onAvTransportSubscriptionEnded(GENASubscription subscription,
			CancelReason reason, UpnpResponse responseStatus) {

	}

	@Override
	public void onAvTransportSubscriptionEstablished(
			GENASubscription subscription) {

	}

	@Override
	public void onDeviceAvailable(String serial,
			RouteControlCallback mediaRouteChangeListener) {
		// Only the latest callback is kept; a later device replaces the earlier one, and the
		// serial is not stored.
		mDLNAMediaRouteStateChangeListener = mediaRouteChangeListener;
	}

	@Override
	public void onGetVolumeFailed(String message) {

	}

	@Override
	public void onMediaInfoFailure(String message) {
	}

	@Override
	public void onMediaRendererSelected(MediaRenderer device) {
		// setMediaRenderer already notifies when the renderer changes; this extra notification
		// also fires when the same renderer is selected again.
		setMediaRenderer(device);
		notifyAvailabilityChange(isCurrentlyAvailableForPlayback());
	}

	/**
	 * Each renderer transport-state entry callback moves to the matching PlaybackState, and each
	 * exit callback moves away from it.
	 */
	@Override
	public void onNoMediaStateEntry() {
		moveToStateAndNotify(PlaybackState.NO_MEDIA);
	}

	@Override
	public void onNoMediaStateExit() {
		moveFromStateAndNotify(PlaybackState.NO_MEDIA);
	}

	@Override
	public void onPausePlayStateEntry() {
		moveToStateAndNotify(PlaybackState.PAUSED);
	}

	@Override
	public void onPausePlayStateExit() {
		moveFromStateAndNotify(PlaybackState.PAUSED);
	}

	@Override
	public void onPlaybackCompleted() {
	}

	@Override
	public void onPlayingStateEntry() {
		moveToStateAndNotify(PlaybackState.PLAYING);
	}

	@Override
	public void onPlayingStateExit() {
		moveFromStateAndNotify(PlaybackState.PLAYING);
	}

	@Override
	public void onPositionInfoFailed(String message) {

	}

	@Override
	public void onReceivedMediaInfo(MediaInfo mediaInfo) {

		// Try to get metadata directly from MediaInfo.
		MediaItemDLNA item = null;
		// Parses the DIDL-Lite metadata of the current URI and wraps only its first item as audio,
		// video or image; an empty list or another item kind leaves item null, and a parse failure
		// is logged and also leaves it null.
		try {
			DIDLParser didlParser = new DIDLParser();
		    DIDLContent didl = didlParser.parse(mediaInfo.getCurrentURIMetaData());
			Iterator<Item> it = didl.getItems().iterator();
			if (it.hasNext())
			{
				Item localItem = it.next();
				if (localItem instanceof AudioItem)
					item = new MediaItemDLNAAudio((AudioItem) localItem);
				else if (localItem instanceof VideoItem)
			    	item = new MediaItemDLNAVideo((VideoItem) localItem);
				else if (localItem instanceof ImageItem)
					item = new MediaItemDLNAImage((ImageItem) localItem);				
			}
		} catch (Exception e) {
			Logger.logWarning("Parsing MediaInfo", e);
		}

		// A DLNA item held as current by the playback service replaces the parsed one, so parsed
		// metadata is used only when the service has no such item.
		if (MainActivity.getInstance() != null
				&& MainActivity.getInstance().getPlaybackService() != null) {
			MediaItem currentMediaItem = MainActivity.getInstance()
					.getPlaybackService().mCurrentMediaItem;

			if (currentMediaItem != null
					&& currentMediaItem instanceof MediaItemDLNA) {
				item = (MediaItemDLNA) currentMediaItem;
			}
		}

		// May pass null when neither parsing nor the service yielded a DLNA item.
		notifyMediaItemUpdate(item);
	}

	@Override
	public void onReceivedPositionInfo(PositionInfo info) {
		// TrackDuration is duration of current track. RelTime is the current
		// position.
		String durationStr = info.getTrackDuration();
		String relativePositionStr = info.getRelTime();

		Long totalDurationSeconds = null;
		Long elapsedDurationMilliseconds = null;
		// A missing duration or position stays null and is passed on as null; only a malformed
		// position string is caught here.
		if (durationStr != null) {
			totalDurationSeconds = TimeUtils.parseDurationSeconds(durationStr);
		}

		if (relativePositionStr != null) {
			try {
				elapsedDurationMilliseconds = TimeUtils.parseDuration(relativePositionStr);
			} catch (NumberFormatException ex) {
				Logger.logInfo(
						"NumberFormatException in onReceivedPositionInfo", ex);
			}
		}

		notifyPositionUpdate(elapsedDurationMilliseconds, totalDurationSeconds);

	}

	@Override
	public void onReceivedTransportStatus(TransportInfo info) {
	}

	@Override
	public void onReceivedVolumeInfo(int volume) {
		// Caching the report makes later relative changes start from the renderer's real level; it
		// is then pushed with the cached maximum to the route callback, if one was announced.
		mCachedVolume = volume;
		if (mDLNAMediaRouteStateChangeListener != null) {
			mDLNAMediaRouteStateChangeListener.setVolumeAndMax(volume,
					mCachedMaxVolume);
		}

	}

	@Override
	public void onReceivedVolumeRange(int minVolume, int maxVolume) {
		// Only the maximum is kept; the lower bound in setVolume is fixed at 0.
		mCachedMaxVolume = maxVolume;
	}

	/**
	 * The RenderingControl subscription callbacks have empty bodies as well, so volume reaches
	 * this backend only through onReceivedVolumeInfo.
	 */
	@Override
	public void onRenderingControlEventReceived(GENASubscription subscription) {

	}

	@Override
	public void onRenderingControlEventsMissed(GENASubscription subscription,
			int numberOfMissedEvents) {

	}

	@Override
	public void onRenderingControlFailed(GENASubscription subscription,
			UpnpResponse responseStatus, Exception exception, String defaultMsg) {

	}

	@Override
	public void onRenderingControlInvalidXMLException(
			RemoteGENASubscription subscription, String message, Exception ex) {

	}

	@Override
	public void onRenderingControlSubscriptionEnded(
			GENASubscription subscription, CancelReason reason,
			UpnpResponse responseStatus) {

	}

	@Override
	public void onRenderingControlSubscriptionEstablished(
			GENASubscription subscription) {

	}

	@Override
	public void onSetVolume(int volume) {
		// Absolute level requested through the route, clamped by setVolume.
		setVolume(volume);
	}

	@Override
	public void onStoppedStateEntry() {
		moveToStateAndNotify(PlaybackState.STOPPED);
	}

	@Override
	public void onStoppedStateExit() {
		moveFromStateAndNotify(PlaybackState.STOPPED);
	}

	@Override
	public void onTransitioningStateEntry() {
		moveToStateAndNotify(PlaybackState.TRANSITIONING);
	}

	@Override
	public void onTransitioningStateExit() {
		moveFromStateAndNotify(PlaybackState.TRANSITIONING);
	}

	@Override
	public void onTransportStatusFailure(String message) {
	}

	@Override
	public void onUpdateVolume(int deltaVolume) {
		// Relative change requested through the route; for example, a cached 40 with a delta of -5
		// requests 35, which setVolume then clamps.
		setVolume(mCachedVolume + deltaVolume);
	}

	@Override
	public void pausePlay() {
		// The state becomes PAUSED right after the command is sent; later renderer state callbacks
		// can move it again.
		DLNAControlPoint.getInstance().pausePlay();
		moveToStateAndNotify(PlaybackState.PAUSED);
	}

	@Override
	public void playItem(UUID playlistId, MediaItem item, int elapsedTime,
			boolean startPaused) {
		mPlaylistId = playlistId;
		// elapsedTime is not passed on, and the same command is sent whether or not startPaused is
		// set; the flag only chooses the state reported below.
		DLNAControlPoint.getInstance().playThisOn(item, mMediaRenderer, null);

		if (!startPaused) {
			moveToStateAndNotify(PlaybackState.PLAYING);
		} else {
			moveToStateAndNotify(PlaybackState.PAUSED);
		}

	}

	@Override
	public void requestPositionInfoUpdate() {
		DLNAControlPoint.getInstance().updatePositionInfo();
	}

	@Override
	public void requestState() {
		notifyState();
	}

	@Override
	public void requestTransportInfoUpdate() {
		DLNAControlPoint.getInstance().updateTransportInfo();
	}

	@Override
	public void resumePlay() {
		DLNAControlPoint.getInstance().resumePlay();
		moveToStateAndNotify(PlaybackState.PLAYING);
	}

	@Override
	public void rotateItem(UUID fileId, MediaItem item, int rotation) {

		Logger.logVerbose("Rotating with DLNA backend not supported.");

	}

	@Override
	public void seekTo(int seconds) {
		// After the seek command the calling thread blocks for half a second before the current
		// state is notified again; an interrupt only prints the stack trace and continues.
		DLNAControlPoint.getInstance().seekTo(seconds);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		moveToStateAndNotify(getCurrentState(), true);
	}

	/**
	 * Compares by reference, so passing the same renderer does nothing; for a new one, playback
	 * and monitoring on the old one stop before the control point is switched, and monitoring
	 * restarts only for a non-null renderer.
	 */
	public void setMediaRenderer(MediaRenderer mediaRenderer) {
		if (mediaRenderer != mMediaRenderer) {

			DLNAControlPoint.getInstance().stop();
			DLNAControlPoint.getInstance().stopMonitoring();

			mMediaRenderer = mediaRenderer;

			DLNAControlPoint.setMediaRenderer(mediaRenderer);

			if (mediaRenderer != null) {
				// The control point receives only a weak reference, so its hold on the listener
				// does not keep this backend reachable.
				DLNAControlPoint.getInstance().startMonitoring(
						new WeakReference<>(this));
			}

			notifyAvailabilityChange(isCurrentlyAvailableForPlayback());
		}
	}

	@Override
	public void setVolume(int cachedVolume) {

		// Clamps into 0 to the cached maximum; with a maximum of 100, 130 becomes 100 and -10
		// becomes 0, and the clamped value is cached after being sent.
		int newVolume = Math.min(cachedVolume, mCachedMaxVolume);
		newVolume = Math.max(newVolume, 0);

		DLNAControlPoint.getInstance().setVolume(newVolume);
		mCachedVolume = newVolume;
	}

	@Override
	public void updateVolume(int deltaVolume) {
		// Same relative change as onUpdateVolume, taken through the backend interface.
		setVolume(mCachedVolume + deltaVolume);
	}

}
