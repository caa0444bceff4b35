/*
 * Wraps a NowPlayingBar refresh in a Runnable, so code that accepts a Runnable can trigger it.
 */
package com.selteza.android.controls;

class BarRefreshRunnable implements Runnable
{
    final NowPlayingBar bar;
        
    BarRefreshRunnable(NowPlayingBar bar)
    {
        this.bar = bar;
    }
        
    @Override
    public void run()
    {
        bar.refresh();
    }
}
