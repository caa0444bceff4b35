/*
 * Contract for giving a view the background named by a resource id.
 */
package com.selteza.android.background;

import android.view.View;

public interface BackgroundStrategy {
    void setBackground(View view, int resId);
}
