package com.selteza.android.custom.activities;

import android.app.ListActivity;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Base for list activities shown as dialogs. Releasing a touch outside the window's bounds closes
 * the activity instead of passing the touch on.
 */
public abstract class DialogActivity extends ListActivity {
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* on ACTION_UP, automatically finish the dialog if
         * the touch was not performed in the area of the dialog
         */
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // If the touch was outside, finish this dialog.
            Rect mDecorViewRect = new Rect(0, 0, 0, 0);
            // Only the release is tested, so where the finger lifts decides whether the dialog
            // closes, not where it went down.
            getWindow().getDecorView().getHitRect(mDecorViewRect);
            if (!mDecorViewRect.contains((int) event.getX(), (int) event.getY())) {
                // finish the current dialog activity
                finish();
                // perform no further processing
                return true;
            }
        }
        // touch was within the dialog bounds - process this touch normally
        return super.onTouchEvent(event);
    }
}
