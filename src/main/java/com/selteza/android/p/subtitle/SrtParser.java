package com.selteza.android.p.subtitle;

import com.selteza.android.subtitle.model.SubtitleCue;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SrtParser implements SubtitleParser
{   
    /**
     * Matches an index line, then a start --> end line whose millisecond separator is a comma or
     * any other single character, then the text up to a blank line. A cue is matched when two
     * line breaks follow it, or when it reaches the end of the input.
     */
    private final static Pattern SRT_PATTERN = Pattern.compile("\\d+\\r?\\n(\\d+):(\\d+):(\\d+)(,|.)(\\d+) +--> +(\\d+):(\\d+):(\\d+)(,|.)(\\d+)\\r?\\n(.*?)(\\r?\\n\\r?\\n|\\r?\\n?\\z)",Pattern.DOTALL);
    String lastText = null;
    
    @Override
    public ArrayList<SubtitleCue> parse(String filePath, File subfile, String encoding)
    {
        ArrayList<SubtitleCue>  cues = new ArrayList<SubtitleCue>();
        try
        {
            String input = SubtitleManager.readFileAsString(subfile.getAbsolutePath(), encoding);
            if (input != null)
            {
                Matcher m = SRT_PATTERN.matcher(input);
                boolean keepGoing = m.find();
                while (keepGoing)
                {
                    int startH = Integer.parseInt(m.group(1));
                    int startM = Integer.parseInt(m.group(2));
                    int startS = Integer.parseInt(m.group(3));
                    int startMs = Integer.parseInt(m.group(5));
                    int endH = Integer.parseInt(m.group(6));
                    int endM = Integer.parseInt(m.group(7));
                    int endS = Integer.parseInt(m.group(8));
                    int endMs = Integer.parseInt(m.group(10));
                    // Only \n becomes <br>, so the \r from CRLF line endings stays in the text.
                    String text = m.group(11).replace("\n", "<br>");
                    // Removes each brace-enclosed span, using the shortest match.
                    text = text.replaceAll("\\{.*?\\}", "");
                    // Example: 00:01:02,500 gives 62,500 ms. The millisecond digits are taken as
                    // an integer, so ",5" reads as 5 ms.
                    SubtitleCue cue = new SubtitleCue(SubtitleManager.toMillis(startH+"", startM+"", startS+"", startMs+""), SubtitleManager.toMillis(endH+"", endM+"", endS+"", endMs+""), text);
                    cues.add(cue);
                    keepGoing = m.find();
                }         
            }
        }
        catch (java.io.IOException e)
        {
            cues = null;
        }
        return cues;
    }

}
