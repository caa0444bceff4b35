package com.selteza.android.mediaplayer.listeners;

/**
 * Told when the user taps the now-playing bar: to open the full now-playing screen, or its
 * playlist.
 */
public interface NowPlayingListener {
    public void doNowPlaying();

    public void showPlaylist();
}
