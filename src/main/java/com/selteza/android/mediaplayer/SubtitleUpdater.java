/*
 * Looks up the subtitle cue at the current playback position and shows it as plain text, clearing
 * the view when no cue matches. It then posts the player's progressTask 200 ms later, but only
 * while the view is visible and the reader has a name.
 */
package com.selteza.android.mediaplayer;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

class SubtitleUpdater implements Runnable {
    final Player mPlayer;
    SubtitleUpdater(Player player) {
	mPlayer = player;
    }

    @Override
    public void run() {
	String subtitle;
	subtitle = mPlayer.subtitleReader.getLabel(mPlayer.getCurrentPosition());
	if (subtitle != null) {
	    // Html.fromHtml parses the cue's markup, and toString keeps only its text, so styling tags
	    // are not shown.
	    Spanned cue = Html.fromHtml(subtitle);
	    mPlayer.subtitleText.setText( cue.toString());
	} else {
	    mPlayer.subtitleText.setText(null);
	}

	// keep polling while subtitles are shown and a cue is active
	if (mPlayer.subtitleText.getVisibility() == View.VISIBLE) {
	    if (mPlayer.subtitleReader.getName() != null) {
		mPlayer.mainHandler.postDelayed(mPlayer.progressTask, 200);
	    }
	}
    }
}
