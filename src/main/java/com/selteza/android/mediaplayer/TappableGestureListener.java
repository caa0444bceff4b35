/*
 * Turns raw gestures on a TappableSurfaceView into calls on the surface's registered listeners.
 * Horizontal flings become onFling or onTap depending on direction, vertical scroll steps become
 * onLongPress or onScroll, and single taps are passed on with their event. The surface's mode
 * field is shared state that holds the last vertical anchor, where 0 means no anchor.
 */
package com.selteza.android.mediaplayer;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Iterator;

class TappableGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TappableSurfaceView surface;

    TappableGestureListener(TappableSurfaceView tappablesurfaceview) {
        surface = tappablesurfaceview;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Every down event is claimed, so the gesture counts as handled from its start.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Only mostly horizontal flings count as swipes
            if (!(Math.abs(e1.getY() - e2.getY()) > 250F)) {
                // Right-to-left fling: a start x of 500 and an end x of 350 give 150, which is
                // over 120, so with a horizontal speed over 200 each listener gets onFling.
                if (e1.getX() - e2.getX() > 120F && Math.abs(velocityX) > 200F) {
                    TappableSurfaceView.TappableGestureListener gesturelistener;
                    // The loop's update clause calls the listener that the body just fetched, so
                    // each listener is called once, in list order.
                    for (Iterator iterator = surface.listeners.iterator(); iterator.hasNext(); gesturelistener.onFling()) {
                        gesturelistener = (TappableSurfaceView.TappableGestureListener) iterator.next();
                    }

                } else if (e2.getX() - e1.getX() > 120F && Math.abs(velocityX) > 200F) {
                    TappableSurfaceView.TappableGestureListener gesturelistener;
                    for (Iterator iterator = surface.listeners.iterator(); iterator.hasNext(); gesturelistener.onTap()) {
                        gesturelistener = (TappableSurfaceView.TappableGestureListener) iterator.next();
                    }

                }
            }
        } catch (Exception exception) {
            return false;
        }
        // Flings always report unhandled, even after listeners have run.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        try {
            // A horizontal drift of more than 20 resets the anchor, so sideways drags do not
            // produce vertical steps.
            if (Math.abs(e1.getX() - e2.getX()) > 20F) {
                surface.mode = 0;
            } else {
                // Track the last vertical anchor and report every 10px of vertical movement
                if (surface.mode == 0) {
                    // With no anchor set, the first near-vertical scroll uses the current y as the
                    // anchor.
                    surface.mode = (int) e2.getY();
                }
                // With an anchor of 300, a y of 312 gives 12, which is over 10, so the anchor
                // moves to 312 and one step fires; a y of 308 fires nothing.
                if ((int) Math.abs(e2.getY() - surface.mode) > 10) {
                    surface.mode = (int) e2.getY();
                    // distanceY is the previous y minus the current y, so a positive value means
                    // upward movement, which calls onLongPress; downward movement calls onScroll.
                    if (distanceY > 0.0F) {
                        TappableSurfaceView.TappableGestureListener gesturelistener;
                        for (Iterator iterator = surface.listeners.iterator(); iterator.hasNext(); gesturelistener.onLongPress()) {
                            gesturelistener = (TappableSurfaceView.TappableGestureListener) iterator.next();
                        }

                    } else {
                        TappableSurfaceView.TappableGestureListener gesturelistener;
                        for (Iterator iterator = surface.listeners.iterator(); iterator.hasNext(); gesturelistener.onScroll()) {
                            gesturelistener = (TappableSurfaceView.TappableGestureListener) iterator.next();
                        }

                    }
                }
            }
        } catch (Exception exception) {
            return false;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        TappableSurfaceView.TappableGestureListener gesturelistener;
        // Every listener gets the raw tap event, and the tap is always reported as handled.
        for (Iterator iterator = surface.listeners.iterator(); iterator.hasNext(); gesturelistener.onMotion(e)) {
            gesturelistener = (TappableSurfaceView.TappableGestureListener) iterator.next();
        }

        return true;
    }
}
