/*
 * Surface view that feeds every touch to a gesture detector and reports pointer hover to a single
 * hover listener. The detector is driven by the top-level TappableGestureListener class built on
 * this view. That class is separate from the nested interface with the same simple name, whose
 * instances addListener stores.
 */
package com.selteza.android.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;

public class TappableSurfaceView extends SurfaceView {
    ArrayList<TappableGestureListener> listeners = new ArrayList<TappableGestureListener>();
    private GestureDetector gestureDetector = null;
    private TappableHoverListener hoverListener = null;
    int mode = 0;

    /**
     * The name is fully qualified because the nested TappableGestureListener interface hides the
     * top-level class's simple name inside this class.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new com.selteza.android.mediaplayer.TappableGestureListener(this);

    public TappableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureDetector = new GestureDetector(gestureListener);
    }

    public void addListener(TappableGestureListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TappableGestureListener listener) {
        listeners.remove(listener);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER: {
                    if (hoverListener != null) {
                        hoverListener.onHover();
                    }
                }
                break;
            }
        }

        // Unlike Background, this view passes generic motion events on to the superclass instead
        // of always reporting them as unconsumed.
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {

        }

        // Returning true consumes every touch, including the down event, so the rest of each
        // gesture keeps arriving and reaches the detector.
        return true;
    }

    public interface TappableHoverListener {
        abstract void onHover();
    }

    public void setMouseListener(TappableHoverListener listener) {
        hoverListener = listener;
    }

    public interface TappableGestureListener {
        abstract void onTap();

        abstract void onMotion(MotionEvent event);

        abstract void onFling();

        abstract void onLongPress();

        abstract void onScroll();
    }

}
