/*
 * Result callback that sets the audio fragment's pause button icon from a boolean playing state,
 * showing the pause drawable while playing and the play drawable otherwise.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.graphics.drawable.Drawable;

import com.selteza.android.command.ResultCallback;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.mediaplayer.R;

/*package*/
class PlaybackIconUpdater extends ResultCallback {

    final AudioPlaybackFragment fragment;

    PlaybackIconUpdater(AudioPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBooleanResult(boolean result) {
        boolean isPlaying = result;
        int resourceId = isPlaying ? R.drawable.ic_mc_pause_selector
                : R.drawable.ic_mc_play_selector;
        Drawable drawable =
                ThemeHandler.getInstance(fragment.getAppContext()).getDrawable(resourceId);
        // Uses the theme handler's drawable when it gives one; when it returns null, the button
        // falls back to the plain resource with the same ID.
        if (drawable != null) {
            fragment.pauseButton.setImageDrawable(drawable);
        } else {
            fragment.pauseButton.setImageResource(resourceId);
        }
    }
}
