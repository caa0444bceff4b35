package com.selteza.android.subtitle.model;

/**
 * One subtitle line: shown from start to end (milliseconds into the video). Made by the parsers in
 * p.subtitle, indexed by SubtitleLookup and written out by the VTT cache file.
 */
public class SubtitleCue {
    public int start;
    public int end;
    public String text;

    public SubtitleCue(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    /** The start as a WebVTT time, e.g. 00:01:02.500. */
    public String formatStart() {
        return format(start);
    }

    public String formatEnd() {
        return format(end);
    }

    private static String format(int millis) {
        return String.format("%02d:%02d:%02d.%03d", millis / 3600000, (millis / 60000) % 60,
                (millis / 1000) % 60, millis % 1000);
    }
}
