/*
 * Transparent surface view that turns touches into gestures and reports pointer hover. Touch
 * events go to a gesture detector driven by a swipe gesture listener built on this view.
 * Hover-enter events from pointer sources go to the one hover listener set through
 * setMouseListener.
 */
package com.selteza.android.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;

public class Background extends SurfaceView {
    ArrayList<BackgroundMotionListener> motionListeners = new ArrayList<BackgroundMotionListener>();
    BackgroundTapListener tapListener = null;
    BackgroundTapListener motionListener = null;
    private GestureDetector gestureDetector = null;
    private final int hoverTimeout = 120;
    private final int longPressTimeout = 250;
    private final int doubleTapTimeout = 200;
    private BackgroundHoverListener mouseListener = null;

    private GestureDetector.SimpleOnGestureListener gestureListener = new SwipeGestureListener(this);

    public Background(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SurfaceView skips onDraw by default; clearing this flag lets onDraw run and clear the
        // surface to transparent.
        setWillNotDraw(false);

        this.gestureDetector = new GestureDetector(gestureListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //
        // Transparent fill
        //
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Only pointer-class sources, such as a mouse, qualify here, and the method never consumes
        // the event because it always returns false.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER: {
                if (mouseListener != null) {
                    mouseListener.onHover();
                }
            }
            break;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result decides whether the event is consumed, so a down event that the
        // listener does not claim stops the rest of that gesture from reaching this view.
        return gestureDetector.onTouchEvent(event);
    }

    public interface BackgroundHoverListener {
        abstract void onHover();
    }

    public void setMouseListener(BackgroundHoverListener listener) {
        mouseListener = listener;
    }

    public interface BackgroundTapListener {
        abstract void onTap();

        abstract void onSwipeLeft();

        abstract void onSwipeRight();
    }

    public interface BackgroundMotionListener {
        abstract void onMotion(MotionEvent event);
    }

}
