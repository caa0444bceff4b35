/*
 * Turns a SubStation Alpha subtitle file into a list of timed cues. parse reads the whole file
 * through SubtitleManager and walks it line by line. It tracks whether it is inside the [Events]
 * section and which field order applies, and turns each matching Dialogue line into a cue, using
 * toMillis for its times. A read failure gives null.
 */
package com.selteza.android.p.subtitle;

import com.selteza.android.subtitle.model.SubtitleCue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SubStation Alpha (.ssa/.ass) subtitles: the [Events] section's Format line names the fields,
 * each Dialogue line gives them in that order with the text last (it may hold commas). Times are
 * H:MM:SS.cc (hundredths). Override tags {...} are dropped and \N, \n become <br>, as SrtParser
 * does for line breaks.
 */
public class SsaParser implements SubtitleParser
{
    /**
     * Field order used for Dialogue lines that come before any Format line in [Events].
     */
    private static final List<String> DEFAULT_FORMAT = Arrays.asList(
            "marked", "start", "end", "style", "name", "marginl", "marginr", "marginv", "effect", "text");

    @Override
    public ArrayList<SubtitleCue> parse(String filePath, File subfile, String encoding)
    {
        ArrayList<SubtitleCue> cues = new ArrayList<SubtitleCue>();
        try
        {
            String input = SubtitleManager.readFileAsString(subfile.getAbsolutePath(), encoding);
            if (input != null)
            {
                boolean inEvents = false;
                // A Format line replaces this order for every Dialogue line after it.
                List<String> format = DEFAULT_FORMAT;
                for (String line : input.split("\\r?\\n"))
                {
                    String trimmed = line.trim();
                    if (trimmed.startsWith("["))
                    {
                        // Every section header resets the flag, so lines in later sections are
                        // ignored.
                        inEvents = trimmed.equalsIgnoreCase("[Events]");
                    }
                    else if (inEvents && trimmed.regionMatches(true, 0, "Format:", 0, 7))
                    {
                        format = new ArrayList<String>();
                        for (String field : trimmed.substring(7).split(","))
                        {
                            format.add(field.trim().toLowerCase());
                        }
                    }
                    else if (inEvents && trimmed.regionMatches(true, 0, "Dialogue:", 0, 9))
                    {
                        // The limit keeps commas inside the last field, so text such as "Hi,
                        // there" stays whole when text is the final Format field.
                        String[] fields = trimmed.substring(9).split(",", format.size());
                        int startIndex = format.indexOf("start");
                        int endIndex = format.indexOf("end");
                        int textIndex = format.indexOf("text");
                        // A line with too few fields, or a Format lacking start, end or text, is
                        // skipped.
                        if (fields.length == format.size() && startIndex >= 0 && endIndex >= 0 && textIndex >= 0)
                        {
                            // The lazy match removes each {...} tag separately, so text between
                            // two tags is kept.
                            String text = fields[textIndex].replaceAll("\\{.*?\\}", "")
                                    .replace("\\N", "<br>").replace("\\n", "<br>");
                            cues.add(new SubtitleCue(toMillis(fields[startIndex]), toMillis(fields[endIndex]), text));
                        }
                    }
                }
            }
        }
        catch (java.io.IOException e)
        {
            // Null marks a failed read, apart from a readable file with no cues, which gives an
            // empty list.
            cues = null;
        }
        return cues;
    }

    /** H:MM:SS.cc; 0:01:02.50 gives 62500. */
    static int toMillis(String time)
    {
        String[] parts = time.trim().split("[:.]");
        // Hundredths become milliseconds: "50" turns into "500" before SubtitleManager combines
        // the parts.
        return SubtitleManager.toMillis(parts[0], parts[1], parts[2], (Integer.parseInt(parts[3]) * 10) + "");
    }
}
