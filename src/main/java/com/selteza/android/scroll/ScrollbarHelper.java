/*
 * Turns always-visible fast scrolling on or off for a grid view or a list view; a null view throws
 * NullPointerException.
 */
package com.selteza.android.scroll;

import android.widget.GridView;
import android.widget.ListView;

public class ScrollbarHelper {
    public static void setScrollbarAlwaysVisible(GridView list, boolean enable) {
        list.setFastScrollAlwaysVisible(enable);
    }

    public static void setScrollbarAlwaysVisible(ListView list, boolean enable) {
        list.setFastScrollAlwaysVisible(enable);
    }
}
