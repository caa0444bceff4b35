package com.selteza.android.mediaplayer;

import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;

import com.selteza.android.mediaplayer.ui.actionbar.ActionBarHelper;

class KeyNavigationListener implements View.OnKeyListener {
    final ImagePlayer player;

    KeyNavigationListener(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only down and repeat events act, so one press is not handled twice.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                // DPAD_UP restarts the idle timer, shows both panels and focuses the pause
                // button.
                case KeyEvent.KEYCODE_DPAD_UP:
                    player.lastTouchTime = SystemClock.elapsedRealtime();
                    player.bottomPanel.setVisibility(View.VISIBLE);
                    player.ratingPanel.setVisibility(View.VISIBLE);
                    ActionBarHelper.configureActionBar(player, ActionBar.NAVIGATION_MODE_STANDARD);
                    player.pauseButton.requestFocus();
                    handled = true;
                    break;

                // DPAD_LEFT and DPAD_RIGHT step through images. Only these three keys
                // are consumed.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    player.showPrevious(false);
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    player.showNext(false);
                    handled = true;
                    break;

                default:
                    break;
            }
        }
        return handled;
    }
}
