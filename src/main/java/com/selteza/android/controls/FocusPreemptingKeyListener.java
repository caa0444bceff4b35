package com.selteza.android.controls;

import android.view.KeyEvent;
import android.view.View;

/**
 * Marks the layout as saving focus when a key is pressed.
 */
class FocusPreemptingKeyListener implements View.OnKeyListener {
    final FocusPreemptingLinearLayout layout;

    FocusPreemptingKeyListener(FocusPreemptingLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down sets the flag; returning false lets the view still handle the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            layout.savingFocus = true;
        }
        return false;
    }
}
