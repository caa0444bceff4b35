/*
 * Skips to the next item on click: a remote backend on the playback service receives next
 * directly, and otherwise the bar's local playback session does. With no remote backend and no
 * session, the click does nothing.
 */
package com.selteza.android.controls;

import android.view.View;

import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playbackservice.PlaybackService;

class NextClickListener implements View.OnClickListener
{
    final NowPlayingBar bar;
    
    NextClickListener(NowPlayingBar bar)
    {
        this.bar = bar;
    }

    @Override
    public void onClick(View view)
    {
        PlaybackService service = bar.getPlaybackService();
        if(service != null && service.isCurrentBackendRemote())
        {
            service.next();
        }
        else
        {
            PlaybackController playbackSession = bar.getPlaybackSession();
            if(playbackSession != null)
            {
                playbackSession.next();
            }
        }
    }
}
