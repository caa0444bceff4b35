/*
 * Relays MediaPlayer errors with their what and extra codes to its AndroidPlayer and returns the
 * handled flag that PlayerBase.onError reports.
 */
package com.selteza.android.playback.player;

import android.media.MediaPlayer;

class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final AndroidPlayer owner;
    ErrorForwarder(AndroidPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return owner.onError(owner, what, extra);
    }
}
