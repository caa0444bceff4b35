/*
 * Relays MediaPlayer prepared events to its AndroidPlayer, which dispatches them through
 * PlayerBase.onPrepared to the current prepared callback.
 */
package com.selteza.android.playback.player;

import android.media.MediaPlayer;

class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final AndroidPlayer owner;
    PreparedForwarder(AndroidPlayer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        owner.onPrepared(owner);
    }
}
