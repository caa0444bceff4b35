/*
 * A static logging layer over android.util.Log that writes every line under one tag. A level gate
 * decides what gets through: currentLevel starts at ERROR, and enableDebug(true) lowers it to
 * DEBUG. Each writer checks the gate, puts a location prefix in front of the message (time, file,
 * line and method of the first frame past Logger's own frames), writes it, and, when given a
 * throwable, adds its kind, its message and a printed stack trace. logErrorWithReport can also
 * send the line to AnalyticsTracker. TimingLog stamps markers in order and, on finish, writes the
 * total span and each step's delta at debug level.
 */
package com.selteza.android.logging;

import android.os.SystemClock;
import android.util.Log;

import com.selteza.android.analytics.AnalyticsTracker;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Logger {

    /**
     * Android levels run VERBOSE 2 < DEBUG 3 < INFO 4 < WARN 5 < ERROR 6, and a writer for level L
     * writes only when currentLevel <= L, so the ERROR start lets only error output through.
     */
    private static int defaultLevel = Log.ERROR;
    private static int debugLevel = Log.DEBUG;
    private static int currentLevel = defaultLevel;

    /**
     * Read only by isLoggable, where it sets a floor no matter what currentLevel is.
     */
    private static int minLevel = Log.DEBUG;

    // Minimum log level at which file location information will be added
    // to log statement.
    private static int locationLevel = Log.VERBOSE;

    private static boolean debugEnabled = false;
    /**
     * Every write in this class uses this tag, so filtering logcat on it shows all of the app's
     * output from here.
     */
    private static String tag = "AVIA";

    /**
     * Collects labelled time stamps in call order; addMarker and finish are synchronized so
     * several threads can share one log.
     */
    public static class TimingLog {
        /**
         * elapsedMs is SystemClock.elapsedRealtime() taken when the marker is added; value is a
         * number from the caller, printed as "[%2d]".
         */
        private static class Marker {
            public final String label;
            public final long value;
            public final long elapsedMs;

            public Marker(String label, long value, long elapsedMs) {
                this.label = label;
                this.value = value;
                this.elapsedMs = elapsedMs;
            }
        }

        private final List<Marker> markers = new ArrayList<Marker>();
        /**
         * Once set, addMarker throws, and finalize no longer reports the log as unfinished.
         */
        private boolean finished = false;

        /**
         * Span from the first marker to the last: markers at 1000, 1040 and 1100 give 100; no
         * marker or a single one gives 0.
         */
        private long totalElapsed() {
            long totalElapsed = 0;
            if (markers.size() > 0) {
                long startMs = markers.get(0).elapsedMs;
                long endMs = markers.get(markers.size() - 1).elapsedMs;
                totalElapsed = endMs - startMs;
            }
            return totalElapsed;
        }

        public synchronized void finish(String msg) {
            finished = true;
            long totalElapsed = totalElapsed();
            // A zero span writes nothing (one marker, or all in the same millisecond), but the log
            // still counts as finished.
            if (totalElapsed > 0) {
                // Starting at the first marker's time makes its own line "+0"; for 1000, 1040,
                // 1100 the lines read (100 ms) msg, then +0, +40 and +60.
                long previousMs = markers.get(0).elapsedMs;
                logDebug(formatWithCaller("(%-4d ms) %s", totalElapsed, msg));
                for (Marker m : markers) {
                    long msElapsed = m.elapsedMs - previousMs;
                    logDebug(formatWithCaller("(+%-4d) [%2d] %s", msElapsed, m.value, m.label));
                    previousMs = m.elapsedMs;
                }
            }
        }

        public synchronized void addMarker(String label, long value) {
            if (finished) {
                throw new IllegalStateException("Marker added to finished log");
            }
            markers.add(new Marker(label, value, SystemClock.elapsedRealtime()));
        }

        /**
         * A log dropped without finish() still writes its markers (when the span is above 0) and
         * then an error, so lost exit points show up.
         */
        @Override
        protected void finalize() throws Throwable {
            if (!finished) {
                finish("Request on the loose");
                logError("Marker log finalized without finish() - uncaught exit point for request");
            }
            super.finalize();
        }
    }

    // Class name fragments whose verbose log statements should be output.
    // If empty, verbose logs from all classes are output.
    private static final String classFilter[] = {};

    // Returns the index of the first stack frame outside this class that
    // follows a frame inside it.
    private static int callerFrameIndex(StackTraceElement[] trace) {
        // Frame 0 is skipped. Logger$TimingLog has its own class name, so its frames count as
        // callers. Returns -1 when no Logger frame is found or nothing follows one.
        int callerIndex = -1;
        boolean foundThisMethod = false;
        boolean foundCaller = false;
        final String LOG_CLASS_NAME = Logger.class.getName();
        for (int index = 1, length = trace.length; index < length; index++) {
            String className = trace[index].getClassName();
            if (LOG_CLASS_NAME.equals(className)) {
                foundThisMethod = true;
            } else if (foundThisMethod && !LOG_CLASS_NAME.equals(className)) {
                foundCaller = true;
                callerIndex = index;
            }
            // Stops at the first frame after a run of Logger frames: for Logger.callerFrameIndex,
            // Logger.callerClassName, Player.play it returns the index of Player.play.
            if (foundThisMethod && foundCaller) {
                break;
            }
        }
        return callerIndex;
    }

    // Determine the name of the exception/error. Does *not* include the
    // name of the package in which it exists.
    private static String throwableType(Throwable t) {
        // Only the kind is named: an IOException gives "Exception", an OutOfMemoryError gives
        // "Error", and null gives null.
        String type = null;
        if (t != null) {
            if (t instanceof Error) {
                type = "Error";
            } else if (t instanceof Exception) {
                type = "Exception";
            } else {
                type = "Throwable";
            }
        }
        return type;
    }

    // Intentionally does nothing.
    public static void reset() {
    }

    /**
     * Uses the same scan as callerFrameIndex to find the caller, then writes up to depth frames,
     * one debug line each, from that frame downward.
     */
    public static void logStackTrace(int depth, String prefix) {
        String thisName = Logger.class.getName();
        int index = 1;
        boolean foundThisMethod = false;
        boolean foundCaller = false;
        // If no frame outside Logger follows a Logger frame, index runs to length and the second
        // loop writes nothing.
        int length = Thread.currentThread().getStackTrace().length;
        for (; index < length; index++) {
            String className = Thread.currentThread().getStackTrace()[index].getClassName();
            if (thisName.equals(className)) {
                foundThisMethod = true;
            } else if (foundThisMethod && !thisName.equals(className)) {
                foundCaller = true;
            }
            if (foundThisMethod && foundCaller) {
                break;
            }
        }
        // A prefix of "load" gives " [load]" after the marker text; null gives nothing.
        String preface = (prefix == null) ? "" : String.format(" [%s]", prefix);
        // The first line has no indent and later ones are indented four spaces; depth
        // Integer.MAX_VALUE, as logFullStackTrace passes, writes every frame left.
        for (int stackCount = 0; index < length && stackCount < depth; index++, stackCount++) {
            String fname = Thread.currentThread().getStackTrace()[index].getFileName();
            String mname = Thread.currentThread().getStackTrace()[index].getMethodName();

            Logger.logDebug(String.format("%s__STACKTRACE__%s [%s:%d (%s)]",
                    stackCount == 0 ? "" : "    ", preface, fname, Thread.currentThread().getStackTrace()[index].getLineNumber(),
                    mname));
        }
    }

    public static void logTrace(String master) {
    }

    public static void logFlag(String name, Boolean flag) {
    }

    public static void logCount(String name, Integer count) {
    }

    public static void logPair(String lhs, String rhs) {
    }

    public static void logPair(String lhs, boolean rhs) {
        logPair(lhs, String.valueOf(rhs));
    }

    public static void logPair(String lhs, int rhs) {
        logPair(lhs, String.valueOf(rhs));
    }

    public static void logPair(String lhs, Object rhs) {
        logPair(lhs, String.valueOf(rhs));
    }

    // 'verbose' variants
    public static void logVerbose(String message, Throwable t) {
        // Verbose is the only level that also goes through the class filter, and it writes only
        // when currentLevel is VERBOSE.
        if (currentLevel <= Log.VERBOSE && isClassAllowed()) {

            String output = (!isLocationEnabled(Log.VERBOSE)) ? message
                    : prefixWithLocation(message);

            android.util.Log.v(tag, output);
            // For a throwable, three parts follow the message: its kind and toString(), its
            // message line when it has one, and printStackTrace() to standard error.
            if (t != null) {
                android.util.Log.v(tag, describeThrowable(t));
                String m = describeMessage(t);
                if (m != null) {
                    android.util.Log.v(tag, m);
                }
                t.printStackTrace();
            }
        }
    }

    /**
     * Same error output as logError; with report true the line and its caller chain also go to
     * AnalyticsTracker, still only when the error level passes.
     */
    public static void logErrorWithReport(String message, Throwable t,
                                          boolean report) {
        if (currentLevel <= Log.ERROR) {
            String output = (!isLocationEnabled(Log.ERROR)) ? message
                    : prefixWithLocation(message);

            android.util.Log.e(tag, output);
            if (t != null) {
                android.util.Log.e(tag, describeThrowable(t));
                String m = describeMessage(t);
                if (m != null) {
                    android.util.Log.e(tag, m);
                }
                t.printStackTrace();
            }

            if (report) {
                // The chain reads like "com.x.Player:42|com.x.Main:10", one Class:line per frame
                // from the caller down.
                String trace = " [" + Logger.callerTrace() + "]";
                // Empty when no frame outside Logger is found.
                String loc = Logger.callerClassName();

                AnalyticsTracker.logDebug(loc, output + trace);
            }
        }
    }

    public static void logUuid(String name, UUID uuid) {
    }

    // Enable detailed debugging logging for the duration of this application
    // process.
    public static void enableDebug(boolean enabled) {
        // false leaves the level unchanged, so once debug output is on it stays on for the
        // process.
        if (enabled) {
            currentLevel = debugLevel;
            debugEnabled = true;
        }
    }
    
    /**
     * Both floors must allow the level: by default isLoggable(WARN) is false and isLoggable(ERROR)
     * true, and VERBOSE is false at any currentLevel because minLevel is DEBUG.
     */
    public static boolean isLoggable(int level) {
        return (minLevel <= level) && (currentLevel <= level);
    }

    /**
     * Gives "[threadId] Class.method: text", with the arguments put into the format under
     * Locale.US.
     */
    private static String formatWithCaller(String format, Object... args) {

        if (args != null) {
            format = String.format(Locale.US, format, args);
        }

        StackTraceElement stackFrames[] = new Throwable().fillInStackTrace().getStackTrace();

        StackTraceElement caller = null;
        int frameIndex = 1;
        // Unlike callerFrameIndex, this skips TimingLog frames too, so a finish() call is credited
        // to whoever called it.
        for (; frameIndex < stackFrames.length; frameIndex++)
        {
            String callerClass = stackFrames[frameIndex].getClassName();
            if (!callerClass.equals(Logger.class.getName()) && !callerClass.equals(Logger.TimingLog.class.getName())) {
                caller = stackFrames[frameIndex];
                break;
            }
        }

        String location = "<unknown>";
        if (caller != null) {
            location = caller.getClassName();
            // Package and outer classes are cut: com.x.Player with method play gives
            // "Player.play", and com.x.Player$1 with run gives "1.run".
            location = location.substring(location.lastIndexOf('.') + 1); // Package removal
            location = location.substring(location.lastIndexOf('$') + 1); // Inner-class removal
            location += "." + caller.getMethodName();
        }

        return String.format(Locale.US, "[%d] %s: %s",
                Thread.currentThread().getId(), location, format);
    }

    /**
     * toString() already holds the class and message, so an IOException "disk full" reads
     * "Exception: java.io.IOException: disk full".
     */
    private static String describeThrowable(Throwable t) {
        if (t == null) {
            return null;
        }

        String type = throwableType(t);
        String detail = t.toString();
        if (detail == null) {
            detail = "(unknown)";
        }
        return type + ": " + detail;
    }

    public static void logEmpty() {
        logTrace(null);
    }

    public static void logVerbose(String message) {
        logVerbose(message, null);
    }

    public static void logDebug(String message, Throwable t) {
            // With currentLevel at its ERROR default, debug, info and warning lines are written
            // only after enableDebug(true).
            if (currentLevel <= android.util.Log.DEBUG) {
                String output = (!isLocationEnabled(android.util.Log.DEBUG)) ? message : Logger
                        .prefixWithLocation(message);
                android.util.Log.d(tag, output);
                if (t != null) {
                    android.util.Log.d(tag, describeThrowable(t));
                    String m = describeMessage(t);
                    if (m != null) {
                        android.util.Log.d(tag, m);
                    }
                    t.printStackTrace();
                }
            }
    }

    /**
     * locationLevel is VERBOSE, the lowest level, so every writer that asks gets the prefix.
     */
    private static boolean isLocationEnabled(int level) {
        return Logger.locationLevel <= level;
    }

    /**
     * The IOException "disk full" gives "Exception Message: disk full"; a throwable without a
     * message gives null and no extra line.
     */
    private static String describeMessage(Throwable t) {
        String exceptionType = Logger.throwableType(t);
        String message = (t == null ? null : t.getMessage());
        return (message == null) ? null : exceptionType + " " + "Message: " + message;
    }

    public static void logFullStackTrace() {
        logStackTrace(Integer.MAX_VALUE, null);
    }

    public static void logDebug(String message) {
        logDebug(message, null);
    }

    public static void logInfo(String message, Throwable t) {
        if (currentLevel <= Log.INFO) {
            String output = (!isLocationEnabled(Log.INFO)) ? message : Logger
                    .prefixWithLocation(message);
            android.util.Log.i(tag, output);
            if (t != null) {
                android.util.Log.i(tag, describeThrowable(t));
                String m = describeMessage(t);
                if (m != null) {
                    android.util.Log.i(tag, m);
                }
                t.printStackTrace();
            }
        }
    }

    /**
     * Joins frames from the first one outside Logger down to the bottom as "Class:line" entries
     * separated by '|'. Returns "" when no such frame is found.
     */
    public static String callerTrace() {
        // Skips to the caller like logStackTrace, then joins every frame left, not just a limited
        // depth.
        String callerChain = "";
        String thisName = Logger.class.getName();
        int index = 1;
        boolean foundThisMethod = false;
        boolean foundCaller = false;
        int length = Thread.currentThread().getStackTrace().length;
        for (; index < length; index++) {
            String className = Thread.currentThread().getStackTrace()[index].getClassName();
            if (thisName.equals(className)) {
                foundThisMethod = true;
            } else if (foundThisMethod && !thisName.equals(className)) {
                foundCaller = true;
            }
            if (foundThisMethod && foundCaller) {
                break;
            }
        }
        for (; index < length; index++) {
            String frameLocation = String.format(
                    "%s:%d",
                    Thread.currentThread().getStackTrace()[index].getClassName(),
                    Thread.currentThread().getStackTrace()[index].getLineNumber());
            callerChain += (callerChain.length() > 0 ? "|" : "") + frameLocation;
        }
        return callerChain;
    }

    public static void logInfo(String message) {
        logInfo(message, null);
    }

    public static void logWarning(String message, Throwable t) {
        if (currentLevel <= Log.WARN) {
            String output = (!isLocationEnabled(Log.WARN)) ? message : Logger
                    .prefixWithLocation(message);

            android.util.Log.w(tag, output);
            if (t != null) {
                android.util.Log.w(tag, describeThrowable(t));
                String m = describeMessage(t);
                if (m != null) {
                    android.util.Log.w(tag, m);
                }
                t.printStackTrace();
            }
        }
    }

    public static void logWarning(String message) {
        logWarning(message, null);
    }

    /**
     * Never reports to analytics; callers that want a report must use logErrorWithReport with
     * true.
     */
    public static void logError(String message, Throwable t) {
        logErrorWithReport(message, t, false);
    }

    /**
     * With an empty filter every class passes; otherwise the caller's class name must contain one
     * fragment.
     */
    private static boolean isClassAllowed() {
        boolean allowed = true;
        if (classFilter.length > 0) {
            String locator = callerClassName();
            for (String filter : classFilter) {
                if (locator.contains(filter)) {
                    return allowed;
                }
            }
            allowed = false;
        }
        return allowed;
    }

    /**
     * Timestamp.toString() gives date and time with trailing zeros of the fraction dropped; the
     * time part is kept and padded to 12 characters with zeros, so "14:05:09.5" becomes
     * "14:05:09.500".
     */
    private static String timestamp() {
        Date now = new Date();

        String timestamp = new Timestamp(now.getTime()).toString();
        String[] pieces = timestamp.split(" ");
        if (pieces.length == 2) {
            timestamp = pieces[1];
        }
        timestamp = String.format("%-12s", timestamp).replace(' ', '0');
        return timestamp;
    }

    public static void logError(String message) {
        logError(message, null);
    }

    public static void logFailure(String message) {
        logError(message, null);
    }

    // Short names, the same levels as the log* methods.
    public static void debug(String message) {
        logDebug(message, null);
    }

    /**
     * Writes "name = value" at debug level; logValue and its int overload both end here.
     */
    public static void debug(String name, String value) {
        logDebug(name + " = " + value, null);
    }

    public static void info(String message) {
        logInfo(message, null);
    }

    public static void warn(String message) {
        logWarning(message, null);
    }

    public static void warn(String message, Throwable t) {
        logWarning(message, t);
    }

    public static void error(String message) {
        logError(message, null);
    }

    public static void logException(String message, Throwable t) {
        logError(message, t);
    }

    public static void logValue(String name, String value) {
        debug(name, value);
    }

    public static void logValue(String name, int value) {
        logValue(name, String.valueOf(value));
    }

    /**
     * Empty string when the stack holds no frame past Logger's own.
     */
    private static String callerClassName() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int index = callerFrameIndex(stackTrace);
        if (index < 0 || index >= stackTrace.length) {
            return "";
        }
        return stackTrace[index].getClassName();
    }

    private static String prefixWithLocation(String message) {
        return String.format("%s%s", locationPrefix(), message);
    }

    /**
     * Builds "[time file:line method] " and aims for exactly 60 characters, padding or cutting as
     * needed.
     */
    private static String locationPrefix() {

        final String FILL = " ";
        final int PREFIX_MAXLEN = 60;

        boolean usePad = false;
        String padding = " ";

        String timestamp = "";

        timestamp = Logger.timestamp() + " ";

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String filename = null;
        String method = "";
        int lineno = 0;

        // When no caller frame is found, the file is empty and the line is 0.
        int index = callerFrameIndex(stackTrace);
        if (index >= 0 && index < stackTrace.length) {
            filename = stackTrace[index].getFileName();
            lineno = stackTrace[index].getLineNumber();
            method = stackTrace[index].getMethodName();
        } else {
            filename = "";
        }
        filename = (filename == null) ? "" : filename;
        // Drops the extension, so "PlayerActivity.java" shows as "PlayerActivity".
        filename = filename.replaceFirst(".java", "");
        String prefix = String.format("[%s%s:%d%s%s] ", timestamp, filename, lineno, FILL, method);

        // The single space before the method becomes 60 - length + 1 spaces: "[14:05:09.500
        // PlayerActivity:120 onCreate] " is 43 long, gets 18 spaces, and ends at 60.
        if (prefix.length() < PREFIX_MAXLEN) {
            usePad = true;
            padding = String.format("%" + (PREFIX_MAXLEN - prefix.length() + 1) + "s", "");
        }

        if (prefix.length() > PREFIX_MAXLEN)
        {
            int extra = prefix.length() - PREFIX_MAXLEN;
            boolean done = false;
            // When the overflow fits within the method name, cutting that many characters from its
            // end brings the prefix to exactly 60.
            if (extra <= method.length()) {
                method = method.substring(0, method.length() - extra);
                usePad = true;
                done = true;
            }
            // Otherwise the method and padding are dropped and the file name is cut by up to the
            // overflow; a prefix can still go over 60 once the file name is used up.
            if (!done) {
                padding = "";
                prefix = String.format("[%s%s:%d%s%s] ", timestamp, filename, lineno, "",
                        "");
                if (prefix.length() > PREFIX_MAXLEN) {
                    extra = Math.min(prefix.length() - PREFIX_MAXLEN, filename.length());
                    filename = filename.substring(0, filename.length() - extra);
                }
                usePad = true;
                method = "";
                done = true;
            }
        }
        // A prefix of exactly 60 characters skips both branches and is returned as built.
        if (usePad) {
            prefix = String.format("[%s%s:%d%s%s] ", timestamp, filename, lineno, padding, method);
        }

        return prefix;
    }

}
