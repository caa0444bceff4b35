/*
 * Responds to the playlist button. With a remote backend, it opens the remote control screen, but
 * only while playback is active. For local playback, an empty session shows a short toast, and a
 * session with a current item opens the playlist through the bar's nowPlayingListener.
 */
package com.selteza.android.controls;

import android.view.View;
import android.widget.Toast;

import com.selteza.android.mediaplayer.ui.MediaPlayerUiHelper;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playbackservice.PlaybackService;

class PlaylistClickListener implements View.OnClickListener
{
    final NowPlayingBar bar;

    PlaylistClickListener(NowPlayingBar bar)
    {
        this.bar = bar;
    }
    
    @Override
    public void onClick(View view)
    {
        PlaybackService playbackService = bar.getPlaybackService();
        if(playbackService != null && playbackService.isCurrentBackendRemote())
        {
            if(playbackService.isPlaybackActive())
            {
                MediaPlayerUiHelper.openRemoteControl();
            }
        }
        else
        {
            PlaybackController session = bar.getPlaybackSession();
            if(session != null)
            {
                if (session.getItemCount() == 0)
                {
                    Toast.makeText(bar.context, "No items in playlist", Toast.LENGTH_SHORT).show();
                }
                else if (session.getCurrentItem() != null && bar.nowPlayingListener != null)
                {
                    bar.nowPlayingListener.showPlaylist();
                }
            }
        }
    }
}
