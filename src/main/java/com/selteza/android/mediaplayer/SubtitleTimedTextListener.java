/*
 * Makes the subtitle view visible on every timed-text callback and replaces its text only for a
 * non-null cue, so a null cue leaves the previous text showing.
 */
package com.selteza.android.mediaplayer;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.view.View;

class SubtitleTimedTextListener implements MediaPlayer.OnTimedTextListener {
    final Player mPlayer;
    SubtitleTimedTextListener(Player player) {
	mPlayer = player;
    }

    @Override
    public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
	mPlayer.subtitleText.setVisibility(View.VISIBLE);
	if (timedText != null) {
	    mPlayer.subtitleText.setText(timedText.getText());
	}
    }
}
