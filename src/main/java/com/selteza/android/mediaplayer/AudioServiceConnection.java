/*
 * Passes the audio service's binding state to the player's playback controller: on connect it
 * hands over the bound local binder, and on disconnect it tells the controller the service is
 * gone.
 */
package com.selteza.android.mediaplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.playback.AudioService;

class AudioServiceConnection implements ServiceConnection {
    final ImagePlayer player;

    AudioServiceConnection(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast expects the bound service to return an AudioService.LocalBinder.
        player.playbackController.onServiceBound((AudioService.LocalBinder) binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        player.playbackController.onServiceUnbound();
    }
}
