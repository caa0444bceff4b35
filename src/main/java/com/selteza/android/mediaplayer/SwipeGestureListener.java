/*
 * Interprets gestures on the background view. Single taps go to every registered motion listener,
 * and mostly horizontal flings become left or right swipe callbacks.
 */
package com.selteza.android.mediaplayer;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Iterator;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final Background background;
    SwipeGestureListener(Background background) {
	this.background = background;
    }
	
    @Override 
    public boolean onDown(MotionEvent e){ 
	// Returning true for the down event lets the detector go on to report taps and flings.
	return true; 
    } 

    @Override 
    public boolean onSingleTapUp(MotionEvent e) {
	Iterator it = background.motionListeners.iterator();
	while (it.hasNext()) {
	    Background.BackgroundMotionListener listener =
		(Background.BackgroundMotionListener) it.next();
	    listener.onMotion(e);
	}
	return true; 
    }

    @Override 
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	float velocityY) {

	try {
	    // Flings that travel more than 250 px vertically are ignored. Otherwise a horizontal
	    // travel over 120 px at more than 200 px/s counts, so a move from x=400 to x=250 is a left
	    // swipe.
	    if (Math.abs(e1.getY() - e2.getY()) > 250) {
	    } else if (e1.getX() - e2.getX() > 120 &&
		Math.abs(velocityX) > 200) {
		// A left swipe goes to motionListener and a right swipe to tapListener; a null listener is
		// skipped.
		if (background.motionListener != null) {
		    background.motionListener.onSwipeLeft();
		}
	    } else if (e2.getX() - e1.getX() > 120 &&
		Math.abs(velocityX) > 200) {
		if (background.tapListener != null) {
		    background.tapListener.onSwipeRight();
		}
	    }
	} catch (Exception e) {
	}
	return false;
    }
}
