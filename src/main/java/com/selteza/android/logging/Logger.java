package com.selteza.android.logging;

/**
 * Short-named logging calls. Each one hands on to Logger2, so the tag, the level and the location
 * prefix are the same as for Logger2's own calls.
 */
public class Logger {

    public static void debug(String message) {
        Logger2.logDebug(message);
    }

    public static void info(String message) {
        Logger2.logInfo(message);
    }

    public static void warn(String message) {
        Logger2.logWarning(message);
    }

    public static void error(String message) {
        Logger2.logError(message);
    }

    public static void logException(String message, Throwable t) {
        Logger2.logError(message, t);
    }

    public static void logValue(String name, String value) {
        Logger2.logDebug(name + " = " + value);
    }

    public static void logValue(String name, int value) {
        logValue(name, String.valueOf(value));
    }
}
