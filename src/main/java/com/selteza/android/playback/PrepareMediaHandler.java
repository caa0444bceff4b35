/*
 * Handler that unpacks a prepare request from a message bundle and passes it to the service's
 * prepareMediaPlayerForUri. Absent keys read as false or 0, the Bundle defaults.
 */
package com.selteza.android.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selteza.android.logging.Logger;

class PrepareMediaHandler extends Handler {
    final AudioService service;

    PrepareMediaHandler(AudioService svc) {
        service = svc;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.logDebug("Received prepareMediaPlayerForUri message");

        Bundle data = msg.getData();
        boolean encodeUri = data.getBoolean("encodeUri");
        int tries = data.getInt("remainingTries");
        boolean fromUiThread = data.getBoolean("tryBlockingIfNeeded");
        service.prepareMediaPlayerForUri(encodeUri,tries,fromUiThread);
    }
}
