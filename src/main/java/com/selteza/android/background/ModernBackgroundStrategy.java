/*
 * Gives a view its background from Jelly Bean on, through setBackground. It prefers the theme
 * handler's drawable for the resource id and falls back to setBackgroundResource when that lookup
 * yields null. It does nothing when the app context, the theme handler or the view is null.
 */
package com.selteza.android.background;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

public class ModernBackgroundStrategy implements BackgroundStrategy {
    @Override
    public void setBackground(View view, int resId) {
        Context context = MainActivity.getAppContext();
        if (context != null) {
            final ThemeHandler themeHandler = ThemeHandler.getInstance(context);
            if (themeHandler != null && view != null) {
                Drawable drawable = themeHandler.getDrawable(resId);
                if (drawable != null) {
                    view.setBackground(drawable);
                } else {
                    view.setBackgroundResource(resId);
                }
            }
        }
    }
}
