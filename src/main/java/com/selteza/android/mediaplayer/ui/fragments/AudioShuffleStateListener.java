/*
 * Sets the shuffle button's image from a boolean shuffle-state result. True picks the shuffle-on
 * selector and false the shuffle-off selector. The drawable is loaded through ThemeHandler so
 * theming applies; when that returns null, the plain resource id is set instead, so the button
 * still gets an image.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.graphics.drawable.Drawable;

import com.selteza.android.command.ResultCallback;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.mediaplayer.R;

/**
 * receives shuffle state updates and ensures the button highlights when active
 */
class AudioShuffleStateListener extends ResultCallback {

    final AudioPlaybackFragment audioFragment;

    /**
     * Create the item.
     *
     * @param fragment parent fragment
     */
    AudioShuffleStateListener(AudioPlaybackFragment fragment) {
        audioFragment = fragment;
    }

    @Override
    public void onBooleanResult(boolean result) {
        int resId = result ? R.drawable.mc_shuffle_on_selector : R.drawable.mc_shuffle_off_selector;
        Drawable drawable = ThemeHandler.getInstance(audioFragment.getAppContext()).getDrawable(resId);
        if (drawable != null) audioFragment.shuffleButton.setImageDrawable(drawable);
        else audioFragment.shuffleButton.setImageResource(resId);
    }


}
