/*
 * Returns one of two background setters chosen by API level. Both are created once when the class
 * loads and are reused by every call.
 */
package com.selteza.android.background;

import android.os.Build;

public class BackgroundStrategies {
    private static final BackgroundStrategy legacyStrategy = new LegacyBackgroundStrategy();
    private static final BackgroundStrategy modernStrategy = new ModernBackgroundStrategy();

    // View.setBackground(Drawable) is only available from Jelly Bean on.
    public static BackgroundStrategy getStrategy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? legacyStrategy : modernStrategy;
    }
}
