/*
 * Handler that treats every message as a timer tick: it forwards the tick to the current
 * RemoteControlFragment instance and drops it when none exists.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.os.Handler;
import android.os.Message;

/*package*/
final class RemoteControlHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        RemoteControlFragment fragment = RemoteControlFragment.getInstance();
        if (fragment != null) {
            fragment.onTimerTick();
        }
    }
}
