/*
 * A Runnable that captures a position and duration at construction and passes both to the bar's
 * setProgress when run, so the values are from creation time rather than run time.
 */
package com.selteza.android.controls;

class DimensionUpdateRunnable implements Runnable
{
    final NowPlayingBar bar;
    final int position;
    final int duration;
        
    DimensionUpdateRunnable(NowPlayingBar bar, int position, int duration)
    {
        this.bar = bar;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public void run()
    {
        bar.setProgress(position, duration);
    }
}
