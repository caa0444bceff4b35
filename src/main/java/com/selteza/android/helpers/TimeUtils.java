package com.selteza.android.helpers;

import java.util.Locale;

/**
 * Durations as the app meets them: MediaStore gives milliseconds as a number ("215000"), UPnP
 * gives clock text ("0:03:35" or "0:03:35.120"), the phone's library scan stores "00-03-35"
 * (QuickMediaScanner's %H-%M-%S). Text that is none of these parses as 0.
 */
public class TimeUtils {

    /**
     * @return the duration in whole seconds, 0 for null or unreadable text.
     */
    public static long parseDurationSeconds(String duration) {
        return parseDuration(duration) / 1000L;
    }

    /**
     * @return the duration in milliseconds, 0 for null or unreadable text.
     */
    public static long parseDuration(String duration) {
        if (duration == null) {
            return 0;
        }
        String text = duration.trim();
        if (text.length() == 0) {
            return 0;
        }
        try {
            if (text.indexOf(':') < 0 && text.indexOf('-', 1) < 0) {
                // a plain number is milliseconds
                return (long) Double.parseDouble(text);
            }
            // [H:]MM:SS[.fraction], or HH-MM-SS
            String[] parts = text.split("[:-]");
            long ms = 0;
            for (int i = 0; i < parts.length - 1; i++) {
                ms = ms * 60 + Long.parseLong(parts[i].trim());
            }
            double seconds = Double.parseDouble(parts[parts.length - 1].trim());
            return ms * 60 * 1000L + Math.round(seconds * 1000.0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param seconds a duration in seconds
     * @return "M:SS" under an hour, "H:MM:SS" from an hour on; null for a negative duration.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            return null;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
