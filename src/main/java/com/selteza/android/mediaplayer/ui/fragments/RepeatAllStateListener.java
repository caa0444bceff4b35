package com.selteza.android.mediaplayer.ui.fragments;

import android.graphics.drawable.Drawable;

import com.selteza.android.command.IsRepeatModeCommand;
import com.selteza.android.command.ResultCallback;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.mediaplayer.R;

/**
 * listens to state updates for repeat all and updates the button appropriately
 */
class RepeatAllStateListener extends ResultCallback {
    final AudioPlaybackFragment audioFragment;

    RepeatAllStateListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onBooleanResult(boolean result) {
        // When repeat-all is on, the on selector is shown at once and no further query is made.
        if (result) {
            Drawable drawable = ThemeHandler.getInstance(audioFragment.getAppContext()).getDrawable(R.drawable.mc_repeat_on_selector);
            if (drawable != null) audioFragment.repeatButton.setImageDrawable(drawable);
            else audioFragment.repeatButton.setImageResource(R.drawable.mc_repeat_on_selector);
        }
        else {
            // When repeat-all is off, the repeat-one state is read and its boolean goes to
            // RepeatOneOffStateListener, which picks the final image. Without an audio interface,
            // the button keeps its current image.
            if (audioFragment.audioInterface != null) {
                IsRepeatModeCommand cmd = new IsRepeatModeCommand(audioFragment.audioInterface, true, new RepeatOneOffStateListener(this));
                audioFragment.audioInterface.submit(audioFragment, cmd);
            }
        }
    }
}
