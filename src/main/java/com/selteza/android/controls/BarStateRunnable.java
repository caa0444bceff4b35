/*
 * A Runnable that keeps an enabled flag fixed at construction and passes it to the bar's
 * updatePlayPauseIcon when run.
 */
package com.selteza.android.controls;

class BarStateRunnable implements Runnable
{
    final NowPlayingBar bar;
    final boolean enabled;
        
    BarStateRunnable(NowPlayingBar bar, boolean enabled)
    {
        this.bar = bar;
        this.enabled = enabled;
    }
        
    @Override
    public void run()
    {
        bar.updatePlayPauseIcon(enabled);
    }
}
