/*
 * A singleton that turns UPnP AVTransport commands into actions on the app's local players. setURI
 * parses DIDL metadata and enqueues its first item by kind: audio goes through the
 * PlaybackController, video is handed at once to the playback service, and a picture becomes a
 * pending activity intent. play() then either starts whatever was enqueued or resumes the current
 * item. Stop, pause, next, previous and seek are routed by currentMediaType: audio calls the
 * controller directly, while video and pictures are sent as broadcast intents. resetCurrentItem
 * records the item being played and its DIDL MediaInfo, and transportStateChanged publishes the
 * state through the shared LastChange. Most public methods synchronize on the single instance.
 */
package com.selteza.android.renderer;

import android.content.Intent;
import android.os.Parcelable;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ImagePlayerLite;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.AudioService;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;
import com.selteza.android.structure.DlnaItemFactory;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;

import java.net.URI;
import java.util.Iterator;
import java.util.UUID;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.Photo;
import org.jupnp.support.model.item.VideoItem;

public class MediaPlayerFacade {
    /**
     * Volatile so the double-checked locking in getInstance and getInstanceWithOutChecking
     * publishes a fully built object to other threads.
     */
    private static volatile MediaPlayerFacade instance = null;
    private UnsignedIntegerFourBytes instanceId;
    /**
     * Volatile and replaced only in transportStateChanged; until then it holds a default
     * TransportInfo.
     */
    private volatile TransportInfo currentTransportInfo = new TransportInfo();
    /**
     * A cached value that getCurrentPositionInfo rebuilds. It is returned unchanged when no media
     * type is set or a player query throws.
     */
    private PositionInfo currentPositionInfo = new PositionInfo();
    /**
     * Replaced by resetCurrentItem. Its URI metadata and duration must both be non-null before
     * transportStateChanged writes evented values.
     */
    private MediaInfo currentMediaInfo = new MediaInfo();
    MediaItem lastAudio = null;

    /**
     * Set by resetCurrentItem; currentMediaType decides how every transport command is dispatched,
     * and a null type makes those commands no-ops.
     */
    MediaItem currentItem = null;
    MediaConstants.MediaType currentMediaType = null;
    /**
     * Pending state written by setURI and the enqueue methods and read by play(); each new setURI
     * call overwrites the intent and type.
     */
    Intent enqueuedIntent = null;
    MediaConstants.MediaType enqueuedType = null;
    int enqueuedMediaItemCount = 0;

    /**
     * Starts detached; setAudioInterface attaches or releases the bound audio service.
     */
    PlaybackController audioInterface = new PlaybackController();

    /**
     * When null, transportStateChanged does nothing at all, not even record the new state.
     */
    private LastChange avTransportLastChange;

    private MediaPlayerFacade(LastChange avTransportLastChange) {
        Logger.logDebug("MediaPlayerFacade(" + avTransportLastChange + ")");
        this.avTransportLastChange = avTransportLastChange;
    }

    /**
     * The caller has already checked that the item is an AudioItem, so the cast holds.
     * Auto-advance is turned off, current audio is stopped, and a one-item jukebox playlist is
     * handed to the controller, all before play() is called.
     */
    private void enqueueAudio(Item item) {
        Logger.logDebug("enqueueAudio(" + item + ")");
        MediaItemDLNAAudio tmpAudio = new MediaItemDLNAAudio((AudioItem) item);

        enqueuedType = MediaConstants.MediaType.AUDIO;

        if (audioInterface != null) {
            try {
                audioInterface.getBinder().setAutoAdvance(false);
                audioInterface.stop();

                UUID jukeboxPlaylistId = BrowsingManager.createJukeboxPlaylist(tmpAudio);
                audioInterface.playPlaylist(jukeboxPlaylistId, tmpAudio.getParcelUuid(), 0, false);
            } catch (Exception e) {
                Logger.logError("error while enqueuing audio", e);
            }
        }
    }

    /**
     * Only builds the ImagePlayerLite intent; the activity is launched later by play(). NEW_TASK
     * allows a start from the static context outside an activity task, and SINGLE_TOP delivers the
     * intent to an instance already on top instead of stacking another.
     */
    private void enqueuePicture(Item item) {
        Logger.logDebug("enqueuePicture(" + item + ")");
        MediaItemDLNAImage tmpImage = new MediaItemDLNAImage((ImageItem) item);

        enqueuedType = MediaConstants.MediaType.PICTURE;

        try {
            enqueuedIntent = new Intent(MediaRendererService.getStaticContext(), ImagePlayerLite.class);
            enqueuedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            enqueuedIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            enqueuedIntent.putExtra("filePath", tmpImage.getFilePath());
            enqueuedIntent.putExtra("mediaItem", (Parcelable) tmpImage);

        } catch (Exception e) {
            Logger.logError("error while enqueuing Picture", e);
        }
    }

    /**
     * Unlike pictures, the video is passed straight to the playback service here, so play() only
     * has to close the image player for this type.
     */
    private void enqueueVideo(Item item) {
        Logger.logDebug("enqueueVideo(" + item + ")");

        MediaItemDLNAVideo tmpVideo = new MediaItemDLNAVideo((VideoItem)item);
        Logger.logDebug("enqueueVideo: tmpVideo: " + tmpVideo.toString());
        enqueuedType = MediaConstants.MediaType.VIDEO;

        try {
            MainActivity.getMediaPlayerHost().getPlaybackService().playSingleShot(tmpVideo);
        } catch (Exception e) {
            Logger.logError("error while enqueuing Video", e);
        }
    }

    /**
     * Every path ends with the instance holding the given LastChange: either it is created with
     * that value, or an existing instance has the value overwritten. That includes the race where
     * another thread created the instance between the two null checks.
     */
    public static MediaPlayerFacade getInstance(LastChange avTransportLastChange) {
        Logger.logDebug("getInstance(" + avTransportLastChange + ")");

        if (instance == null) {
            synchronized (MediaPlayerFacade.class) {
                if (instance == null) {
                    instance = new MediaPlayerFacade(avTransportLastChange);
                } else {
                    // re-set avTransportLastChange anyway
                    instance.resetAVTransportLastChange(avTransportLastChange);
                }
            }
        }  else {
            // re-set avTransportLastChange anyway
            instance.resetAVTransportLastChange(avTransportLastChange);
        }

        return instance;
    }

    /**
     * Creates the instance with a null LastChange if none exists, so state changes stay
     * unpublished until getInstance or resetAVTransportLastChange supplies one.
     */
    public static MediaPlayerFacade getInstanceWithOutChecking() {
        Logger.logDebug("getInstanceWithOutChecking()");

        if (instance == null) {
            synchronized (MediaPlayerFacade.class) {
                if (instance == null) {
                    instance = new MediaPlayerFacade(null);
                }
            }
        }

        return instance;
    }

    /**
     * When the renderer service has no static context, the broadcast is dropped without any error.
     */
    private void sendBroadcast(Intent intent) {
        Logger.logDebug("sendBroadcast(" + intent + ")");

        if (MediaRendererService.getStaticContext() != null) {
            MediaRendererService.getStaticContext().sendBroadcast(intent);
        }
    }

    /**
     * The force methods only route a fixed state through transportStateChanged; they never touch
     * the players.
     */
    public synchronized void forceNoMediaPresentState() {
        Logger.logDebug("forceNoMediaPresentState()");
        transportStateChanged(TransportState.NO_MEDIA_PRESENT);
    }

    public synchronized void forcePauseState() {
        Logger.logDebug("forcePauseState()");
        transportStateChanged(TransportState.PAUSED_PLAYBACK);
    }

    public synchronized void forcePlayState() {
        Logger.logDebug("forcePlayState()");
        transportStateChanged(TransportState.PLAYING);
    }

    public synchronized void forceStopState() {
        Logger.logDebug("forceStopState()");
        transportStateChanged(TransportState.STOPPED);
    }

    public synchronized void forceTransitioningState() {
        Logger.logDebug("forceTransitioningState()");
        transportStateChanged(TransportState.TRANSITIONING);
    }

    public synchronized LastChange getAvTransportLastChange() {
        Logger.logDebug("getAvTransportLastChange");
        return avTransportLastChange;
    }

    public synchronized MediaInfo getCurrentMediaInfo() {
        Logger.logDebug("getCurrentMediaInfo()");
        return currentMediaInfo;
    }

    /**
     * Audio positions come from the controller in milliseconds and are cut to whole seconds by
     * integer division, so 125400 ms becomes 125 s. Video positions arrive as ready-made strings,
     * and pictures always report zero.
     */
    public synchronized PositionInfo getCurrentPositionInfo() {
        Logger.logDebug("getCurrentPositionInfo()");

        if (currentMediaType != null) {
            switch (currentMediaType) {
                case AUDIO:
                    try {
                        Logger.logInfo("Timing audioService getCurrentPosition: BEFORE");

                        int positionMillis = audioInterface.getPosition();

                        Logger.logInfo("Timing audioService getCurrentPosition: AFTER");

                        String positionTime = ModelUtil.toTimeString(positionMillis / 1000);

                        int durationMillis = audioInterface.getDuration();

                        String durationTime = ModelUtil.toTimeString(durationMillis / 1000);

                        if (currentMediaInfo != null) {
                            // Track is fixed at 1, and the same time fills both the relative and
                            // absolute fields. The URI comes from currentMediaInfo, which
                            // resetCurrentItem builds with a null URI.
                            currentPositionInfo = new PositionInfo(1, durationTime, currentMediaInfo.getCurrentURI(), positionTime, positionTime);
                        }

                    } catch (Exception e) {
                        Logger.logError("Error while getting position ", e);
                    }
                    break;
                case VIDEO:
                    try {
                        // The player can be null when nothing is queued; the cached position info
                        // is then kept.
                        PlaybackManager.QueuedMediaPlayer mediaSessionStub = PlaybackManager.getInstance(MediaRendererService.getStaticContext()).getPlayer();

                        if (mediaSessionStub != null) {
                            String positionTime = mediaSessionStub.getPosition();
                            String durationTime = mediaSessionStub.getDuration();

                            if (currentMediaInfo != null) {
                                currentPositionInfo = new PositionInfo(1, durationTime, currentMediaInfo.getCurrentURI(), positionTime, positionTime);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError("Error in getCurrentPositionInfo", e);
                    }
                    break;
                case PICTURE:
                    String positionTime = ModelUtil.toTimeString(0);
                    if (currentMediaInfo != null) {
                        // For a picture the duration is whatever duration MediaInfo recorded for
                        // the item.
                        currentPositionInfo = new PositionInfo(1, currentMediaInfo.getMediaDuration(), currentMediaInfo.getCurrentURI(), positionTime, positionTime);
                    }
                    break;
                default:
                    break;
            }
        }

        // If the type is null or a query threw, this is the value cached by the last successful
        // call.
        return currentPositionInfo;
    }

    /**
     * Returns null for any state other than STOPPED, PLAYING or PAUSED_PLAYBACK. For example,
     * forceTransitioningState yields null here, so transportStateChanged skips the evented values
     * and only sends its broadcast.
     */
    public synchronized TransportAction[] getCurrentTransportActions() {
        Logger.logDebug("getCurrentTransportActions()");

        TransportAction[] tmpTransportAction = null;

        TransportState ts = currentTransportInfo.getCurrentTransportState();
        switch (ts) {
            case STOPPED:
                tmpTransportAction =
                        new TransportAction[]{TransportAction.Play, TransportAction.Seek, TransportAction.Next, TransportAction.Previous};
                break;
            case PLAYING:
                tmpTransportAction =
                        new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek, TransportAction.Next, TransportAction.Previous};
                break;
            case PAUSED_PLAYBACK:
                tmpTransportAction =
                        new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek, TransportAction.Play, TransportAction.Next, TransportAction.Previous};
                break;
            default:
                break;
        }

        return tmpTransportAction;
    }

    public synchronized TransportInfo getCurrentTransportInfo() {
        Logger.logDebug("getCurrentTransportInfo()");
        return currentTransportInfo;
    }

    /**
     * Audio advances through the controller. Video and pictures get a broadcast that the active
     * player is expected to act on.
     */
    public synchronized void next() {
        Logger.logDebug("next()");

        if (currentMediaType != null) {
            switch (currentMediaType) {
                case AUDIO:

                    try {
                        audioInterface.next();
                    } catch (Exception e) {
                        Logger.logError("Error while trying mAudioServiceFacade.next()", e);
                    }

                    break;
                case VIDEO:
                case PICTURE:
                    sendBroadcast(new Intent("com.selteza.android.avrtansport.command.next"));
                    break;
            }
        }
    }

    /**
     * Same dispatch as next(); controller exceptions are logged and never reach the caller.
     */
    public synchronized void pause() {
        Logger.logDebug("pause()");

        if (currentMediaType != null) {
            switch (currentMediaType) {
                case AUDIO:

                    try {
                        audioInterface.pause();
                    } catch (Exception e) {
                        Logger.logError("Error while pausing audio", e);
                    }
                    break;
                case VIDEO:
                case PICTURE:
                    sendBroadcast(new Intent("com.selteza.android.avrtansport.command.pause"));
                    break;
            }
        }
    }

    /**
     * Has two modes. If setURI has enqueued something since the last play, the enqueued type
     * decides what happens; otherwise the current media is resumed.
     */
    public synchronized void play() {
        Logger.logDebug("play()");

        if (enqueuedMediaItemCount > 0) {
            Intent imageToClose = new Intent("com.selteza.android.imageplayer.close");
            Intent videoToClose = new Intent("com.selteza.android.videoplayer.close");

            // The count only rises after an enqueue method has set enqueuedType, so the type is
            // non-null whenever this branch runs.
            switch (enqueuedType) {
                case AUDIO:
                    if (audioInterface != null) {
                        try {
                            // Audio closes both the image and video players before resuming the
                            // controller playlist that enqueueAudio set up.
                            sendBroadcast(imageToClose);
                            sendBroadcast(videoToClose);
                            audioInterface.resume();
                        } catch (Exception e) {
                            Logger.logError("error while paying after SetAvTransport", e);
                        }
                    }
                    break;
                case VIDEO:
                    sendBroadcast(imageToClose); // close all other players
                    break;
                case PICTURE:
                    // A picture closes the video player and then launches the intent built in
                    // enqueuePicture; without a static context nothing is shown.
                    sendBroadcast(videoToClose); // close all other players

                    if (MediaRendererService.getStaticContext() != null) {
                        MediaRendererService.getStaticContext().startActivity(enqueuedIntent);
                    }

                    break;
            }
            // Zeroing the count means the next play() resumes the current item instead of
            // replaying the enqueued one.
            enqueuedMediaItemCount = 0;
        } else {
            // A null current type makes a plain play request do nothing.
            if (currentMediaType != null) {
                switch (currentMediaType) {
                    case AUDIO:
                        try {
                            audioInterface.resume();
                        } catch (Exception e) {
                            Logger.logError("Error while playing audio", e);
                        }

                        break;
                    case VIDEO:
                    case PICTURE:
                        sendBroadcast(new Intent("com.selteza.android.avrtansport.command.play"));
                        break;
                }
            }
        }
    }

    /**
     * Mirrors next(): audio goes to the controller, other types go out as a broadcast.
     */
    public synchronized void previous() {
        Logger.logDebug("previous()");

        if (currentMediaType != null) {
            switch (currentMediaType) {
                case AUDIO:

                    try {
                        audioInterface.previous();
                    } catch (Exception e) {
                        Logger.logError("Error while trying mAudioServiceFacade.previous()", e);
                    }

                    break;
                case VIDEO:
                case PICTURE:
                    sendBroadcast(new Intent("com.selteza.android.avrtansport.command.previous"));
                    break;
            }
        }
    }

    /**
     * Writes through getInstanceWithOutChecking, so the value lands on the singleton. This method
     * is not synchronized.
     */
    public void resetAVTransportLastChange(LastChange avTransportLastChange) {
        Logger.logDebug("resetAVTransportLastChange(" + avTransportLastChange + ")");
        getInstanceWithOutChecking().avTransportLastChange = avTransportLastChange;
    }

    /**
     * Returns true only when a MediaInfo was built. A null item clears currentItem but leaves
     * currentMediaType and currentMediaInfo as they were, and returns false.
     */
    public synchronized boolean resetCurrentItem(MediaItem cItem) {
        Logger.logDebug("resetCurrentItem(" + cItem + ")");

        currentItem = cItem;

        if (currentItem != null) {
            // The playback backend is told about the item before any metadata is generated, so it
            // is updated even when this method later returns false.
            PlaybackServiceLocalBackend.getInstance().setCurrentMediaItem(currentItem);
            currentMediaType = cItem.getMediaType();

            Logger.logVerbose("currentItem.getDuration(): " + currentItem.getDuration());

            // A null from the factory skips MediaInfo creation and leads to a false result.
            Item currentMediaItem = DlnaItemFactory.createItem(currentItem, "", "");
            if (currentMediaItem != null) {
                DIDLContent currentMediaItemContent = new DIDLContent();
                currentMediaItemContent.addItem(currentMediaItem);

                DIDLParser parser = new DIDLParser();
                try {
                    // Serializes a one-item DIDLContent to XML, which then serves as the
                    // CurrentURIMetaData published in transportStateChanged.
                    String MediaItemMetaData = parser.generate(currentMediaItemContent);
                    currentMediaInfo = new MediaInfo(null,
                            MediaItemMetaData);

                    // currentMediaInfo has already been replaced by this point. If reading the
                    // duration throws, the catch logs it and the method returns false anyway.
                    Logger.logVerbose("currentMediaInfo.getMediaDuration(): " + currentMediaInfo.getMediaDuration().toString());

                    return true;
                } catch (Exception e) {
                    Logger.logError("Error while generating mediainfo", e);
                }
            }
        }

        return false;
    }


    /**
     * Audio seeks take milliseconds, so 90 seconds becomes 90000.
     */
    public synchronized void seekTo(long positionSeconds) {
        Logger.logDebug("seekTo(" + positionSeconds + ")");

        if (currentMediaType != null) {
            switch (currentMediaType) {
                case AUDIO:
                    try {
                        audioInterface.seekTo(((Long)positionSeconds).intValue() * 1000);
                    } catch (Exception e) {
                        Logger.logError("Error while seeking audio", e);
                    }
                    break;
                case VIDEO:
                case PICTURE:
                    Intent intent = new Intent("com.selteza.android.avrtansport.command.seek");

                    int absolute = ((Long)positionSeconds).intValue() * 1000;
                    // The broadcast extra carries the target position in milliseconds, not
                    // seconds.
                    intent.putExtra("com.selteza.android.avrtansport.command.seek.key", absolute);
                    sendBroadcast(intent);
                    break;
            }
        }
    }

    /**
     * Acts on the singleton, not on this. Attaching disables auto-advance so the controller does
     * not move past the renderer's item on its own, and a null binder releases the controller.
     */
    public void setAudioInterface(AudioService.LocalBinder theNewAudioInterface) {
        Logger.logDebug("resetAudioInterface(" + theNewAudioInterface + ")");

        if(theNewAudioInterface != null) {
            getInstanceWithOutChecking().audioInterface.attach(theNewAudioInterface);
            getInstanceWithOutChecking().audioInterface.setAutoAdvance(false);
        } else {
            getInstanceWithOutChecking().audioInterface.release();
        }
    }

    /**
     * Only the first DIDL item is used. The count rises when it is a picture, video or audio item, and a parse failure
     * is logged and leaves the count unchanged.
     */
    public synchronized void setURI(URI uri, String metaData) {
        Logger.logDebug("setURI(" + uri + "," + metaData + ")");

        try {
            Item item = null;
            DIDLContent didl;
            DIDLParser parser = new DIDLParser();

            // A parse failure jumps to the catch below, so no enqueue method runs.
            didl = parser.parse(metaData);

            // only the first item of the metadata is enqueued
            Iterator<Item> i = didl.getItems().iterator();
            // Empty DIDL content enqueues nothing and leaves the count as it was.
            if (i.hasNext()) {

                item = i.next();
                if (item instanceof ImageItem || item instanceof Photo) {

                    enqueuePicture(item);
                } else if (item instanceof VideoItem) {

                    enqueueVideo(item);
                } else if (item instanceof AudioItem) {

                    enqueueAudio(item);
                } else {
                    // Item kinds other than picture, video or audio leave the count unchanged, so
                    // a following play() falls through to resuming the current media.
                    return;
                }
                // Several setURI calls before one play() add up here, but play() acts only on the
                // most recent enqueued type and intent.
                enqueuedMediaItemCount++;
            }

        } catch (Exception e) {
            Logger.logError("Error while setURI", e);
        }

    }

    /**
     * Stops audio through the controller; video and pictures are told to stop by broadcast.
     */
    public synchronized void stop() {
        Logger.logDebug("stop()");

        if (currentMediaType != null) {
            switch (currentMediaType) {
                case AUDIO:
                    try {
                        audioInterface.stop();
                    } catch (Exception e) {
                        Logger.logError("Error while stopping audio", e);
                    }
                    break;
                case VIDEO:
                case PICTURE:
                    sendBroadcast(new Intent("com.selteza.android.avrtansport.command.stop"));
                    break;
            }
        }
    }

    /**
     * Does nothing until a LastChange has been set. Otherwise it records the new state, and it
     * writes evented values for instance 0 only when transport actions exist and MediaInfo has
     * both metadata and a duration.
     */
    protected synchronized void transportStateChanged(TransportState state) {
        Logger.logDebug("transportStateChanged(" + state + ")");

        if (getAvTransportLastChange() != null) {
            currentTransportInfo = new TransportInfo(state);

            if ((getCurrentTransportActions() != null) && (currentMediaInfo != null) && (currentMediaInfo.getCurrentURIMetaData() != null) && (currentMediaInfo.getMediaDuration() != null)) {
                // All four values are set in one call: the state, the actions derived from that
                // state, the item metadata, and its duration.
                getAvTransportLastChange().setEventedValue(
                        0,
                        new AVTransportVariable.TransportState(
                                state),
                        new AVTransportVariable.CurrentTransportActions(
                                getCurrentTransportActions()),
                        new AVTransportVariable.AVTransportURIMetaData(
                                currentMediaInfo.getCurrentURIMetaData()),
                        new AVTransportVariable.CurrentMediaDuration(currentMediaInfo.getMediaDuration()));
            }

            // Sent whenever a LastChange is set, even if the evented values were skipped.
            sendBroadcast(new Intent("com.selteza.android.avrtansport.fire"));
        }
    }
}
