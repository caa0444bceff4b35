package com.selteza.android.mediaplayer.ui.tabs;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.controller.PlaybackController;
import com.selteza.android.playback.PlaybackControllerState;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.structure.MediaObject;

/**
 * Forwards every call to getDelegate(), fetched again on each call, so the delegate may change
 * between calls. A null delegate makes any call throw.
 */
abstract public class DelegatingPlaybackController implements PlaybackController {

    abstract public PlaybackController getDelegate();

    @Override
    public PlaybackControllerState getPlaybackState() {
        return getDelegate().getPlaybackState();
    }

    @Override
    public void setBrowseRoot(BrowseRoot root) {
        getDelegate().setBrowseRoot(root);
    }

    @Override
    public void setMediaType(MediaType type) {
        getDelegate().setMediaType(type);
    }

    @Override
    public void setMediaObject(MediaObject item) {
        getDelegate().setMediaObject(item);
    }

    @Override
    public void setFlag(boolean flag) {
        getDelegate().setFlag(flag);
    }

    @Override
    public PlaybackService getService() {
        return getDelegate().getService();
    }

    @Override
    public void next() {
        getDelegate().next();
    }

    @Override
    public void previous() {
        getDelegate().previous();
    }

    @Override
    public void stop() {
        getDelegate().stop();
    }

    @Override
    public void play() {
        getDelegate().play();
    }

    @Override
    public void release() {
        getDelegate().release();
    }
}
