package com.selteza.android.mediaplayer;

import android.view.View;

class ImagePlayerControlsFocusListener implements View.OnFocusChangeListener {
    final ImagePlayer player;

    ImagePlayerControlsFocusListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only while the panels are showing: it hides both and hands focus to the pager.
        if (hasFocus && player.bottomPanel.getVisibility() != View.INVISIBLE) {
            player.bottomPanel.setVisibility(View.INVISIBLE);
            player.ratingPanel.setVisibility(View.INVISIBLE);
            player.pager.requestFocus();
        }
    }
}
