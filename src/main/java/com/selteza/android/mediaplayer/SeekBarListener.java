/*
 * Seeks the player's MediaPlayer while the user drags the bar and keeps the time label in step.
 * finishPending stays true from the first user change until the drag ends. At that point the last
 * position is shown, the pause button refreshed and the interaction time updated.
 */
package com.selteza.android.mediaplayer;

import android.widget.SeekBar;

import com.selteza.android.logging.Logger;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Player mPlayer;
    long progress;
    SeekBarListener(Player player) {
	mPlayer = player;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// Changes made in code, such as the timeline updates from the progress loop, return here
	// without seeking.
	if (!fromUser) {
            return;
        }
	
	mPlayer.finishPending = true;

	try {
	    mPlayer.mediaPlayer.seekTo((int) progress);
	    // Stored only after a successful seek, so the label and the end-of-drag display keep the
	    // last accepted value.
	    this.progress = progress;
	} catch (IllegalStateException ise) {
	    Logger.logError("IllegalStateException in onProgressChanged", ise);
	}

	if (mPlayer.currentTimeText != null) {
	    mPlayer.currentTimeText.setText(mPlayer.formatMillis((int) this.progress));
	}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
	mPlayer.showProgress((int) progress);
	mPlayer.refreshPauseButton();
	mPlayer.finishPending = false;
	mPlayer.updateInteractionTime();
    }
}
