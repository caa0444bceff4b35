package com.selteza.android.mediaplayer.interfaces;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.listeners.NowPlayingListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.structure.MediaObject;

/**
 * The calls the main screen offers the fragments it hosts: what is being browsed, playback of the
 * chosen item, the bound services, and the state of the now-playing and remote-control views.
 * MainActivity implements it; a SwipeViewFragment hands its pages a filtering copy.
 */
public interface PlaybackController extends NowPlayingListener {

    public void setCurrentRootNode(BrowseRoot root);

    public void setCurrentMediaType(MediaType type);

    public void setCurrentItem(MediaObject item);

    public MediaObject getCurrentItem();

    public void playCurrentItem();

    /** Reloads the browser page showing the current item. */
    public void refreshBrowser();

    public PlaybackService getPlaybackService();

    /** The audio controller bound to the AudioService, or null before it is bound. */
    public com.selteza.android.playback.PlaybackController getPlaybackManager();

    /** The service that hands a renderer dialog's result on (flingListFromRendererDialogResult). */
    public PlaybackService getRendererDialogHandler();

    /** The local now-playing screen tells whether it is showing. */
    public void setActive(boolean active);

    /** The local now-playing screen is gone. */
    public void release();

    public void refreshFacebookState();

    public void refreshPicasaState();

    public void onRemoteControlDestroyed();

    public void setRemoteControlHidden(boolean hidden);
}
