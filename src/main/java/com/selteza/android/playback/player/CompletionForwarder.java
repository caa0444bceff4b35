/*
 * Relays MediaPlayer completion events to its AndroidPlayer, which dispatches them through
 * PlayerBase.onCompletion with itself as the caller.
 */
package com.selteza.android.playback.player;

import android.media.MediaPlayer;

class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final AndroidPlayer owner;
    CompletionForwarder(AndroidPlayer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        owner.onCompletion(owner);
    }
}
