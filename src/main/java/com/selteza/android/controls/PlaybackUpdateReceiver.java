/*
 * Refreshes the bar when it receives either the playback-updated or the finish-nowplaying action,
 * and ignores any other action delivered to it.
 */
package com.selteza.android.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackUpdateReceiver extends BroadcastReceiver
{
    final NowPlayingBar bar;
        
    PlaybackUpdateReceiver(NowPlayingBar bar)
    {
        this.bar = bar;
    }
        
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if("com.selteza.android.playback.updated".equals(intent.getAction()) || "com.selteza.android.finish.nowplaying".equals(intent.getAction()))
        {
            bar.refresh();
        }
    }
}
