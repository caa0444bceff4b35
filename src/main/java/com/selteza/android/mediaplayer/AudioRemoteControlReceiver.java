/*
 * Routes hardware media-button broadcasts, and broadcasts carrying the app's own media-button
 * action, to the running audio service. The receiver peeks for that service's binder and wraps it
 * in a playback controller. It then passes the key event to a key handler set up for audio.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.playback.AudioService;
import com.selteza.android.playback.PlaybackController;

public class AudioRemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || "com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON".equals(intent.getAction())) {
            // peekService only returns a binder for a service that is already running and bound;
            // it never starts one, so with no service the key press is logged and dropped.
            IBinder iBinder = this.peekService(context, new Intent(context,
                    AudioService.class));
            if (iBinder == null) {
                Logger.logError("No AudioService Running to peek at MediaKey not handled");
            } else {
                PlaybackController playbackController = new PlaybackController();
                playbackController.setService((AudioService.LocalBinder) iBinder);

                KeyHandler keyHandler = new KeyHandler(MediaType.AUDIO,
                        playbackController);
                Bundle extras = intent.getExtras();
                // Missing extras or a missing key event both end the call without handling
                // anything.
                if (extras != null) {
                    KeyEvent keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
                    Logger.logDebug("Event id = " + keyEvent);
                    if (keyEvent != null) {
                        keyHandler.handleKeyEvent(context, keyEvent);
                    }
                }
            }
        }
    }
}
