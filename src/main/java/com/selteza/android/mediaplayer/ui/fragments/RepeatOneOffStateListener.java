/*
 * Second step of the repeat button update. It receives the repeat-one state only after
 * RepeatAllStateListener has found repeat-all off, so true shows the repeat-one image and false
 * the repeat-off image. Each image is loaded through ThemeHandler, with the plain resource id as a
 * fallback when that returns null.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.graphics.drawable.Drawable;

import com.selteza.android.command.ResultCallback;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.mediaplayer.R;

/**
 * in combination with the all state listener, update the button image appropriately
 */
class RepeatOneOffStateListener extends ResultCallback {
    /**
     * Used to reach the fragment and its repeat button through the parent's audioFragment field.
     */
    final RepeatAllStateListener repeatAllListener;

    RepeatOneOffStateListener(RepeatAllStateListener parent) {
        repeatAllListener = parent;
    }

    @Override
    public void onBooleanResult(boolean result) {
        if (result) {
            Drawable drawable = ThemeHandler.getInstance(repeatAllListener.audioFragment.getAppContext()).getDrawable(R.drawable.mc_repeat_one_selector);
            if (drawable != null) repeatAllListener.audioFragment.repeatButton.setImageDrawable(drawable);
            else repeatAllListener.audioFragment.repeatButton.setImageResource(R.drawable.mc_repeat_one_selector);
        }
        else {
            Drawable drawable = ThemeHandler.getInstance(repeatAllListener.audioFragment.getAppContext()).getDrawable(R.drawable.mc_repeat_off_selector);
            if (drawable != null) repeatAllListener.audioFragment.repeatButton.setImageDrawable(drawable);
            else repeatAllListener.audioFragment.repeatButton.setImageResource(R.drawable.mc_repeat_off_selector);
        }
    }
}
