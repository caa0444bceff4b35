package com.selteza.android.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Run once at application start. A debuggable build turns on Logger's debug output; a release
 * build keeps Logger at its default level, errors only.
 */
public class LoggingSetup {

    private static boolean debuggable = false;

    public static void initialize(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void configure() {
        Logger.enableDebug(debuggable);
    }
}
