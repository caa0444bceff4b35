package com.selteza.android.mediaplayer;

import android.os.SystemClock;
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
        boolean flag = false;
        // Action 1 is ACTION_UP. Only down and repeat events act, so one press is not handled
        // twice.
        if (event.getAction() != 1) {
            switch (event.getKeyCode()) {
                // DPAD_UP (19) restarts the idle timer, shows both panels (0 is VISIBLE) and
                // focuses the pause button.
                case 19:
                    player.lastTouchTime = SystemClock.elapsedRealtime();
                    player.bottomPanel.setVisibility(0);
                    player.ratingPanel.setVisibility(0);
                    ActionBarHelper.configureActionBar(player, 0);
                    player.pauseButton.requestFocus();
                    flag = true;
                    break;

                // DPAD_LEFT (21) and DPAD_RIGHT (22) step through images. Only these three keys
                // are consumed.
                case 21:
                    player.showPrevious(false);
                    flag = true;
                    break;

                case 22:
                    player.showNext(false);
                    flag = true;
                    break;

                default:
                    break;
            }
        }
        return flag;
    }
}
