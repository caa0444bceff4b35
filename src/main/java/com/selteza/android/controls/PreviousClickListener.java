/*
 * Steps back to the previous item on click, through the service when a remote backend is current
 * and through the bar's local playback session otherwise. A missing session makes the click a
 * no-op.
 */
package com.selteza.android.controls;

import android.view.View;

import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playbackservice.PlaybackService;

class PreviousClickListener implements View.OnClickListener
{
    final NowPlayingBar bar;
        
    PreviousClickListener(NowPlayingBar bar)
    {
        this.bar = bar;
    }
    
    @Override
    public void onClick(View view)
    {
        PlaybackService service = bar.getPlaybackService();
        if(service != null && service.isCurrentBackendRemote())
        {
            service.previous();
        }
        else
        {
            PlaybackController playbackSession = bar.getPlaybackSession();
            if(playbackSession != null)
            {
                playbackSession.previous();
            }
        }
    }
}
