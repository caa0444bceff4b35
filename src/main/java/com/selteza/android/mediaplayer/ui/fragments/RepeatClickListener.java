/*
 * Repeat button handler: with a playback service present, it advances the service's repeat mode
 * and then redraws the repeat button to match; otherwise it ignores the click.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

class RepeatClickListener implements View.OnClickListener  {

    final RemoteControlFragment fragment;

    RepeatClickListener(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.playbackService == null) {
            return;
        }
        fragment.playbackService.cycleRepeatMode();
        fragment.updateRepeatButton();
    }
}
