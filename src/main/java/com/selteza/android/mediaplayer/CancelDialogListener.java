/*
 * Dialog button handler that cancels the dialog and then calls refund2 on the player's
 * videoController, whichever button was pressed.
 */
package com.selteza.android.mediaplayer;

import android.content.DialogInterface;

class CancelDialogListener implements
	android.content.DialogInterface.OnClickListener {
    final Player mPlayer;
    CancelDialogListener(Player player) {
	mPlayer = player;
    }
        
    @Override
    public void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
	mPlayer.videoController.refund2();
    }
}
