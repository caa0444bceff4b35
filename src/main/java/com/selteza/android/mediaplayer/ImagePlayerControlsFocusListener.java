package com.selteza.android.mediaplayer;

import android.view.View;

class ImagePlayerControlsFocusListener implements View.OnFocusChangeListener {
    final ImagePlayer player;

    ImagePlayerControlsFocusListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only while the panels are showing (4 is INVISIBLE): it hides both and hands focus
        // to the pager.
        if (hasFocus && player.bottomPanel.getVisibility() != 4) {
            player.bottomPanel.setVisibility(4);
            player.ratingPanel.setVisibility(4);
            player.pager.requestFocus();
        }
    }
}
