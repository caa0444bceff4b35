/*
 * Toggles playback on click. For a remote backend the choice comes from the bar's playbackActive
 * flag, calling pausePlay when it is true and resumePlay otherwise. For local playback, the
 * session's isPlaying decides between pause and play. If there is no remote backend and the
 * session is null, nothing happens.
 */
package com.selteza.android.controls;

import android.view.View;

import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playbackservice.PlaybackService;

class PlayPauseClickListener implements View.OnClickListener
{
    final NowPlayingBar bar;
        
    PlayPauseClickListener(NowPlayingBar bar)
    {
        this.bar = bar;
    }
    
    @Override
    public void onClick(View view)
    {
        PlaybackService service = bar.getPlaybackService();
        if(service != null && service.isCurrentBackendRemote())
        {
            if(bar.playbackActive)
            {
                service.pausePlay();
            }
            else
            {
                service.resumePlay();
            }
       }
       else
       {
            PlaybackController playbackSession = bar.getPlaybackSession();
            
            if(playbackSession != null)
            {
                if(playbackSession.isPlaying())
                {
                        playbackSession.pause();
                }
                else
                {
                        playbackSession.play();
                }
            }
       }
    }
}
