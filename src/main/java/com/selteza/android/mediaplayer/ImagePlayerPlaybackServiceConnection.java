/*
 * Binds the image player to the playback service. On connect it stores the service on the player
 * and subscribes the player's listener; on disconnect it unsubscribes that listener and clears the
 * reference.
 */
package com.selteza.android.mediaplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.playbackservice.PlaybackService;

class ImagePlayerPlaybackServiceConnection implements ServiceConnection {
    final ImagePlayer player;

    ImagePlayerPlaybackServiceConnection(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        player.playbackService = ((PlaybackService.MyBinder) ibinder).getService();
        player.playbackService.subscribe(player.playbackListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
        // The null check turns a disconnect without an earlier connect into a no-op.
        if (player.playbackService != null) {
            player.playbackService.unsubscribe(player.playbackListener);
            player.playbackService = null;
        }
    }
}
