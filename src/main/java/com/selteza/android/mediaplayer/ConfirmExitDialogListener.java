/*
 * Dialog button handler that calls buyUpgrade2 on the player's videoController and then finishes
 * the player, whichever button was pressed.
 */
package com.selteza.android.mediaplayer;

import android.content.DialogInterface;

class ConfirmExitDialogListener implements
	android.content.DialogInterface.OnClickListener {
    final Player mPlayer;
    ConfirmExitDialogListener(Player player) {
	mPlayer = player;
    }
            
    @Override
    public void onClick(DialogInterface dialog, int which) {
        mPlayer.videoController.buyUpgrade2();
	mPlayer.finish();
    }
}
