/*
 * Reads SAMI subtitles, where each SYNC tag gives a start time in milliseconds followed by a P
 * block with the text. No end times are stored in the file, so each cue ends where the next one
 * starts and the last lasts one second. It returns null on a read failure.
 */
package com.selteza.android.p.subtitle;

import com.selteza.android.subtitle.model.SubtitleCue;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamiParser implements SubtitleParser
{
    /**
     * Tag names are matched case by case through character classes, and DOTALL lets text span
     * lines. Text stops before the next tag starting with S or P, opening or closing, or before
     * </BODY>.
     */
    private final static Pattern SYNC_PATTERN = Pattern.compile("<[Ss][Yy][Nn][Cc]\\s+[Ss][Tt][Aa][Rr][Tt]\\s*=\\s*(\\d+)>\\s*<[Pp]\\s+[Cc][Ll][Aa][Ss][Ss].*?>(.*?)(?=<(/?[SsPp]|/[Bb][Oo][Dd][Yy]))",Pattern.DOTALL);
    
    @Override
    public ArrayList<SubtitleCue> parse(String filePath, File subfile, String encoding)
    {
        ArrayList<SubtitleCue>  tracks = new ArrayList<SubtitleCue>();
        try
        {
            String input = SubtitleManager.readFileAsString(subfile.getAbsolutePath(), encoding);
            if (input != null)
            {
                Matcher m = SYNC_PATTERN.matcher(input);
                boolean keepGoing = m.find();
                SubtitleCue previous = null;
                while (keepGoing)
                {                   
                    // &nbsp; is removed, not turned into a space.
                    String text =  m.group(2).replace("&nbsp;", "").replace("&NBSP;", "").trim();
                    int startTime = Integer.parseInt(m.group(1));
                    SubtitleCue cue = new SubtitleCue(startTime, 0, text);

                    // a cue ends where the next one starts
                    if (previous != null)
                    {
                        previous.end = startTime;
                    }
                    tracks.add(cue);
                    keepGoing = m.find();
                    previous = cue;
                }
                
                if (previous != null)
                {
                    // For example, starts 1000 and 3500 give cues 1000–3500 and 3500–4500.
                    previous.end = previous.start+1000;
                }
            }
        }
        catch (java.io.IOException e)
        {
            tracks = null;
        }
        return tracks;
    }
}
