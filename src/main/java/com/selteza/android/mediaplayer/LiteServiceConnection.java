/*
 * Binds the lite player to the playback service. On connect it stores the service and subscribes
 * the lite player's listener; on disconnect it unsubscribes that listener and clears the
 * reference.
 */
package com.selteza.android.mediaplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.playbackservice.PlaybackService;

class LiteServiceConnection implements ServiceConnection {
    final ImagePlayerLite lite;

    LiteServiceConnection(ImagePlayerLite imageplayerlite) {
        lite = imageplayerlite;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder binder) {
        lite.playbackService = ((PlaybackService.MyBinder) binder).getService();
        lite.playbackService.subscribe(lite.playbackServiceListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
        // The null check turns a disconnect without an earlier connect into a no-op.
        if (lite.playbackService != null) {
            lite.playbackService.unsubscribe(lite.playbackServiceListener);
            lite.playbackService = null;
        }
    }
}
