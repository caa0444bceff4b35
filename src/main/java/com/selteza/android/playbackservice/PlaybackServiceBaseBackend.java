package com.selteza.android.playbackservice;

import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

import java.lang.ref.WeakReference;

/**
 * Tracks one playback state and the state before it, and forwards events to a single weakly held
 * listener. UNKNOWN is reached only through moveFromStateAndNotify.
 */
public abstract class PlaybackServiceBaseBackend implements IPlaybackServiceBackend {

    /**
     * Held weakly, so the backend never keeps its listener alive. Once the listener is collected,
     * every notify call does nothing until setListener is called again.
     */
    private WeakReference<IPlaybackServiceBackendListener> mListener = null;
    private PlaybackState mState = PlaybackState.UNKNOWN;
    private PlaybackState mPreviousState = PlaybackState.UNKNOWN;

    /***
     * Get the currently set listener.
     *
     * @return null or listener.
     */
    private final IPlaybackServiceBackendListener getListener() {
        if (mListener != null) {
            return mListener.get();
        }
        return null;
    }

    protected PlaybackState getCurrentState() {
        return mState;
    }

    public String getNetworkURIforLocalFile(final String filePath) {
        String networkURI = null;
        Logger.reset();
        // Paths starting with "http" in any case, which includes "https", pass through unchanged,
        // as does null. Any other path is added to the DLNA server's allowed paths before its URL
        // is built.
        if (filePath != null && !filePath.toLowerCase().startsWith("http")) {
            final DlnaHttpServer httpServer = DlnaHttpServer.getInstance();
            httpServer.addAllowedPath(filePath);
            networkURI = httpServer.buildUrl(filePath);
        } else {
            networkURI = filePath;
        }
        return networkURI;
    }

    /***
     * Move from a state to unknown, notifying if this is the current state.
     *
     * @param fromState which state to move from.
     * @return true if the state changed.
     */
    protected final boolean moveFromStateAndNotify(PlaybackState fromState) {
        final boolean stateChanged;

        // Moves only if fromState is still the current state, so a caller holding a stale state
        // cannot clear a newer one.
        if (PlaybackState.UNKNOWN == fromState) {
            throw new IllegalArgumentException("Cannot explicitly move from unknown. Please move from your last state instead.");
        } else if (fromState == mState) {
            mPreviousState = mState;
            mState = PlaybackState.UNKNOWN;
            stateChanged = true;
        } else {
            stateChanged = false;
        }

        if (stateChanged) {
            notifyState();
        }

        return stateChanged;
    }

    /***
     * Set the current state, and inform the listener if it is a new state.
     *
     * @param newState which state we should be moving to.
     * @return true if this state was new or different from previous state.
     */
    protected final boolean moveToStateAndNotify(PlaybackState newState) {
        return moveToStateAndNotify(newState, /*force=*/ false);
    }

    /***
     * Set the current state, and inform the listener if it is a new state.
     *
     * @param newState which state we should be moving to.
     * @param force    Force a notification of the state.
     * @return true if this state was new or different from previous state.
     */
    protected final boolean moveToStateAndNotify(PlaybackState newState, boolean force) {
        final boolean stateChanged;
        if (PlaybackState.UNKNOWN == newState) {
            throw new IllegalArgumentException("Cannot explicitly move to unknown. Please move from a state instead.");
        } else if (newState != mState) {
            mPreviousState = mState;
            mState = newState;
            stateChanged = true;
        } else {
            stateChanged = false;
        }
        // PLAYING is sent again even when unchanged, so repeated PLAYING calls keep notifying.
        // mPreviousState changes only on a real change.
        if (stateChanged || force || PlaybackState.PLAYING == mState) {
            notifyState();
        }
        return stateChanged;
    }

    protected final void notifyAvailabilityChange(boolean backendActive) {
        IPlaybackServiceBackendListener listener = getListener();
        if (listener != null) {
            listener.onAvailabilityChange(this, backendActive);

        }
    }

    protected final void notifyMediaItemUpdate(MediaItem mediaItem) {
        IPlaybackServiceBackendListener listener = getListener();
        if (listener != null) {
            listener.onReceivedMediaItemUpdate(this, mediaItem);
        }
    }

    protected final void notifyPlaybackCompleted() {
        final IPlaybackServiceBackendListener listener = getListener();
        if (listener != null) {
            listener.onPlaybackCompleted(this);
        }
    }

    protected final void notifyPositionUpdate(final Long position, final Long duration) {
        IPlaybackServiceBackendListener listener = getListener();
        if (listener != null) {
            listener.onReceivedPositionUpdate(this, position, duration);
        }
    }

    protected final void notifyState() {
        IPlaybackServiceBackendListener listener = getListener();
        if (listener != null) {
            listener.onMoveToState(this, mState, mPreviousState);
        }
    }

    @Override
    public final void setListener(IPlaybackServiceBackendListener listener) {
        // A null listener still replaces the old one, which clears it.
        mListener = new WeakReference<IPlaybackServiceBackendListener>(listener);
        // The new listener learns the current availability at once instead of waiting for the next
        // change.
        if (listener != null) {
            listener.onAvailabilityChange(this, isCurrentlyAvailableForPlayback());
        }
    }

    @Override
    public void setSubtitleFile(String subtitleName) {
    }

    @Override
    public void subtitleFontChange(String fontName) {
    }
}
