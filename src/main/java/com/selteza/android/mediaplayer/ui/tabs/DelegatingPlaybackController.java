/*
 * A playback controller that passes every interface call straight to whatever getDelegate returns,
 * forwarding arguments and return values unchanged. Subclasses choose the delegate. Because the
 * delegate is looked up on each call, a subclass can switch targets at any time.
 */
package com.selteza.android.mediaplayer.ui.tabs;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.interfaces.PlaybackController;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.structure.MediaObject;

abstract public class DelegatingPlaybackController implements PlaybackController {

    /**
     * Called by every forwarded method, so it must not return null while any of them is in use.
     */
    abstract public PlaybackController getDelegate();

    @Override
    public void setCurrentRootNode(BrowseRoot root) {
        getDelegate().setCurrentRootNode(root);
    }

    @Override
    public void setCurrentMediaType(MediaType type) {
        getDelegate().setCurrentMediaType(type);
    }

    @Override
    public void setCurrentItem(MediaObject item) {
        getDelegate().setCurrentItem(item);
    }

    @Override
    public MediaObject getCurrentItem() {
        return getDelegate().getCurrentItem();
    }

    @Override
    public void playCurrentItem() {
        getDelegate().playCurrentItem();
    }

    @Override
    public void refreshBrowser() {
        getDelegate().refreshBrowser();
    }

    @Override
    public PlaybackService getPlaybackService() {
        return getDelegate().getPlaybackService();
    }

    /**
     * Fully qualified because this return type shares its simple name with the imported
     * PlaybackController interface.
     */
    @Override
    public com.selteza.android.playback.PlaybackController getPlaybackManager() {
        return getDelegate().getPlaybackManager();
    }

    /**
     * Passes the delegate's result through unchanged, typed as PlaybackService.
     */
    @Override
    public PlaybackService getRendererDialogHandler() {
        return getDelegate().getRendererDialogHandler();
    }

    /**
     * State-changing calls such as this one and release have no effect here beyond what the
     * delegate does.
     */
    @Override
    public void setActive(boolean active) {
        getDelegate().setActive(active);
    }

    @Override
    public void release() {
        getDelegate().release();
    }

    @Override
    public void refreshFacebookState() {
        getDelegate().refreshFacebookState();
    }

    @Override
    public void refreshPicasaState() {
        getDelegate().refreshPicasaState();
    }

    @Override
    public void onRemoteControlDestroyed() {
        getDelegate().onRemoteControlDestroyed();
    }

    @Override
    public void setRemoteControlHidden(boolean hidden) {
        getDelegate().setRemoteControlHidden(hidden);
    }

    @Override
    public void doNowPlaying() {
        getDelegate().doNowPlaying();
    }

    @Override
    public void showPlaylist() {
        getDelegate().showPlaylist();
    }
}
