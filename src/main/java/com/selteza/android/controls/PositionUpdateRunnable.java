/*
 * Updates the bar's progress once per run. A remote backend is only asked to update its position
 * info, while a local session's position and duration go straight to setProgress.
 */
package com.selteza.android.controls;

import com.selteza.android.logging.Logger;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playbackservice.PlaybackService;

class PositionUpdateRunnable implements Runnable
{
    final NowPlayingBar bar;
    
    PositionUpdateRunnable(NowPlayingBar bar)
    {
        this.bar = bar;
    }
    @Override
    public void run()
    {
        // Any exception is logged and swallowed, so it does not propagate out of run.
        try
        {
            PlaybackController session = bar.getPlaybackSession();
            PlaybackService service = bar.getPlaybackService();                              

            if(service != null && service.isCurrentBackendRemote())
            {
                service.updatePositionInfo();
            }
            else if(session != null)
            {
                bar.setProgress(session.getPosition(), session.getDuration());
            }
        }
        catch(Exception ex)
        {
            Logger.logError("NowPlayingBar runnable has thrown an exception.", ex);
        }
    }
}
