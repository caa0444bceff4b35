/*
 * Sends hardware media-button broadcasts to the running audio service, with the key handler set up
 * for video rather than audio. Only the system media-button action is accepted here.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.playback.AudioService;
import com.selteza.android.playback.PlaybackController;

public class VideoRemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // peekService does not start the service; with no running audio service the key press
            // is logged and dropped.
            IBinder iBinder = this.peekService(context, new Intent(context, AudioService.class));
            if (iBinder == null) {
                Logger.logError("No AudioService Running to peek at MediaKey not handled");
            } else {
                PlaybackController playbackController = new PlaybackController();
                playbackController.setService((AudioService.LocalBinder) iBinder);

                KeyHandler keyHandler = new KeyHandler(MediaType.VIDEO,
                        playbackController);
                // The key event is read from the intent's extras, and a missing event is skipped
                // below.
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                Logger.logDebug("Event id = " + keyEvent);
                if (keyEvent != null) {
                    keyHandler.handleKeyEvent(context, keyEvent);
                }
            }
        }
    }
}
