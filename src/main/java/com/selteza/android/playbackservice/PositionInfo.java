/*
 * Holds a track's playback position as three "HH:MM:SS" strings: duration, relative time and
 * absolute time. It derives seconds, remaining time and an elapsed percentage from them.
 * Constructors take either strings, stored as given, or second counts, which toTimeString formats.
 * fromTimeString parses the strings back only when a numeric getter runs, so a malformed string
 * fails only at that point.
 */
package com.selteza.android.playbackservice;

public class PositionInfo {
    /**
     * The defaults stand for zero, so a new empty instance reports 0 seconds and 0 percent.
     */
    private String trackDuration = "00:00:00";
    private String relTime = "00:00:00";
    private String absTime = "00:00:00";    
        
    private long fromTimeString(String timeString) 
    {
            // Drops everything from the last dot on, so "01:02:03.500" parses as 3600 + 120 + 3 =
            // 3723 seconds. A string that does not split into exactly three colon fields throws
            // IllegalArgumentException, and a non-numeric field throws NumberFormatException.
            if(timeString.lastIndexOf(".") != -1) {
                timeString = timeString.substring(0, timeString.lastIndexOf("."));
            }
            
            String[] pieces = timeString.split(":");
            if (pieces.length != 3) {
                    throw new IllegalArgumentException("Can't parse time string: " + timeString);
            }
            long result = 0;
            result += Long.parseLong(pieces[0]) * 3600;
            result += Long.parseLong(pieces[1]) * 60;
            result += Long.parseLong(pieces[2]);
            return result;
    }

    private String toTimeString(long seconds) {
            // Hours do not wrap at 24: 90061 seconds gives 25 hours, 1 minute and 1 second,
            // formatted as "25:01:01".
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            long secs = (seconds % 3600) % 60;

            return (hours < 10 ? "0" : "") + hours + ":"
                            + (minutes < 10 ? "0" : "") + minutes + ":"
                            + (secs < 10 ? "0" : "") + secs;
    }
    
    public PositionInfo() {
        super();
    }
    
    /**
     * Keeps pi's duration string; the first count is formatted into relTime and the second into
     * absTime.
     */
    public PositionInfo(PositionInfo pi, long trackElapsed, long trackDuration) {
        super();
        this.trackDuration = pi.trackDuration;
        this.relTime = toTimeString(trackElapsed);
        this.absTime = toTimeString(trackDuration);
    }
    
    public PositionInfo(PositionInfo pi, String trackElapsed, String trackDuration) {
        super();
        this.trackDuration = pi.trackDuration;
        this.relTime = trackElapsed;
        this.absTime = trackDuration;
    }
 
    /**
     * Each value is rounded to the nearest whole second before formatting, so 59.6 becomes
     * "00:01:00".
     */
    public PositionInfo(double trackDuration, double relTime, double absTime) {
        super();
        this.trackDuration = toTimeString(Math.round(trackDuration));
        this.relTime = toTimeString(Math.round(relTime));
        this.absTime = toTimeString(Math.round(absTime));
    }
    
    
    public PositionInfo(String trackDuration, String trackUri, String trackMetaData, String relTime, String absTime, int trackSeconds, int trackTotalSeconds) {
        super();
        this.trackDuration = trackDuration;
        this.relTime = relTime;
        this.absTime = absTime;
    }
    
    public PositionInfo(String trackDuration, String relTime, String absTime) {
        super();
        this.trackDuration = trackDuration;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    public String getAbsTime() {
        return absTime;
    }

    public int getElapsedPercent() {
        double percent = 0;
        
        long trackDuration = getTrackDurationSeconds();
        long iTrackElapsed = getTrackElapsedSeconds();
        // Zero duration or zero elapsed leaves the result at 0 and avoids dividing by zero. For
        // example, duration 200 s and elapsed 50 s give onePercent 2.0 and a percent of 25. The
        // result is truncated and not capped, so an elapsed time past the duration gives more than
        // 100.
        if(iTrackElapsed != 0 && trackDuration != 0) {
            double onePercent = ((double) trackDuration) / (double) (100);
            percent = iTrackElapsed / onePercent;
        }
            
        return (new Double(percent)).intValue();
    }
    
    
    public String getRelTime() {
        return relTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }
    
    public long getTrackDurationSeconds() {
        if(getTrackDuration() == null) {
            return 0;
        }        
        return fromTimeString(getTrackDuration());
    }
    
    public long getTrackElapsedSeconds() {
        // A relTime of "NOT_IMPLEMENTED" counts as 0 seconds instead of failing to parse.
        if(getRelTime() == null || getRelTime().equals("NOT_IMPLEMENTED")) {
            return 0;
        }
        
        return fromTimeString(getRelTime());
    }
    
    public long getTrackRemainingSeconds() {
        // Negative when the elapsed time exceeds the duration.
        return getTrackDurationSeconds() - getTrackElapsedSeconds();
    }
    
    public String toString() {
        String info = "(PositionInfo)";
        info += " RelTime: " + getRelTime();        
        info += " Duration: " + getTrackDuration();
        // Calls getElapsedPercent, so a malformed time string makes toString throw.
        info += " Percent: " + getElapsedPercent();
        return info;
    }
        
}
