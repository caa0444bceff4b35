/*
 * Turns gestures on the video surface into player actions. A long press raises and a scroll lowers
 * the music stream volume, with the system volume UI shown. A fling skips forward and a tap skips
 * back, each announced by a toast, and other motion toggles the controls.
 */
package com.selteza.android.mediaplayer;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

class SurfaceGestureListener implements TappableSurfaceView.TappableGestureListener {
    final Player mPlayer;
    Toast mToast;
    SurfaceGestureListener(Player player) {
	mPlayer = player;
	mToast = null;
    }

    @Override
    public void onLongPress() {
	mPlayer.audioManager.adjustStreamVolume( 
	    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
	    AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public void onScroll() {
	mPlayer.audioManager.adjustStreamVolume( 
	    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
	    AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Reuses one Toast and only changes its text, rather than creating a new toast for each
     * gesture.
     */
    public void showToast(int resid) {
	if (mToast == null) {
	    mToast = Toast.makeText(mPlayer, resid, Toast.LENGTH_SHORT);
	} else {
	    mToast.setText(resid);
	}
	mToast.show();
    }

    @Override
    public void onFling() {
	showToast(R.string.next);
	mPlayer.nextTrack();
    }

    @Override
    public void onMotion(MotionEvent event) {
	mPlayer.updateInteractionTime();
	// The bottom panel's visibility decides the toggle: hidden shows the controls, and visible
	// hides them.
	if (mPlayer.bottomPanel.getVisibility() != View.VISIBLE) {
	    mPlayer.showControls();
	} else {
	    mPlayer.hideControls();
	}

	// Any motion also hides the zoom label if it is showing.
	if (mPlayer.zoomText.getVisibility() == View.VISIBLE) {
	    mPlayer.zoomText.setVisibility(View.INVISIBLE);
	}
    }

    @Override
    public void onTap() {
	showToast(R.string.previous);
	mPlayer.previousTrack();
    }
}
