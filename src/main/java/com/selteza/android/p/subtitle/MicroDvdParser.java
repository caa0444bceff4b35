/*
 * Reads MicroDVD subtitles, where each cue gives its start and end as frame numbers, and turns
 * them into millisecond cues. The frame rate comes from a reader picked by the video's extension.
 * Extensions with no matching reader keep the default rate from SubtitleManager. Streamed ISO
 * media gives an empty list, and a read failure gives null.
 */
package com.selteza.android.p.subtitle;

import com.selteza.android.logging.Logger;
import com.selteza.android.subtitle.model.SubtitleCue;
import com.selteza.android.framerate.FrameRateReader;
import com.selteza.android.framerate.IsoFrameRateReader;
import com.selteza.android.framerate.Mp4FrameRateReader;
import com.selteza.android.framerate.WavFrameRateReader;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MicroDvdParser implements SubtitleParser
{
    /**
     * Matches lines like {250}{300}text; the text runs only to the end of its line, because DOTALL
     * is not set.
     */
    private final static Pattern FRAME_PATTERN = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)");
    private FrameRateReader frameRateParser = null;
    /**
     * Taken from SubtitleManager.defaultFrameRate when the parser is constructed, and replaced by
     * the reader's value when a reader is chosen.
     */
    double frameRate = SubtitleManager.defaultFrameRate;
    
    /**
     * The division is done in double before truncation, for example frame 250 at 25.0 fps gives
     * (int)(1000 * 10.0) = 10000 ms.
     */
    private final int frameToMillis(String frame)
    {
        return (int)(1000 * (Integer.parseInt(frame) / frameRate));
    }
    
    @Override
    public ArrayList<SubtitleCue> parse(String filePath, File subfile, String encoding)
    {
        ArrayList<SubtitleCue>  events = new ArrayList<SubtitleCue>();
        
        // The extension checks are case-sensitive, so a path ending in .AVI gets no reader and
        // keeps the default rate.
        if (filePath.endsWith(".avi"))
        {
            frameRateParser = new WavFrameRateReader();
        }
        else if (filePath.endsWith(".mkv") || filePath.endsWith(".webm"))
        {
            frameRateParser = new Mp4FrameRateReader();
        }
        else if (filePath.endsWith(".mov") || filePath.endsWith(".mp4") || filePath.endsWith(".m4v") 
                 || filePath.endsWith(".3gp") || filePath.endsWith(".3g2"))
        {
            // streamed ISO media cannot be probed for its frame rate
            if (filePath.startsWith("http"))
            {
                return events;
            }
            frameRateParser = new IsoFrameRateReader();
        }
        if (frameRateParser != null)
        {
            frameRate = frameRateParser.readFrameRate(filePath);
            Logger.logVerbose("video file  = " + filePath + " Parsed frame rate = " + frameRate);
        }
        
        try
        {
            String input = SubtitleManager.readFileAsString(subfile.getAbsolutePath(), encoding);
            if (input != null)
            {
                Matcher m = FRAME_PATTERN.matcher(input);
                boolean keepGoing = m.find();
                while (keepGoing)
                {
                    // A pipe marks a line break within a cue and becomes <br> in the cue text.
                    String text = m.group(3).replace("|", "<br>");
                    SubtitleCue cue = new SubtitleCue(frameToMillis(m.group(1)), frameToMillis(m.group(2)), text);
                    events.add(cue);
                    keepGoing = m.find();
                }
            }
        }
        catch (java.io.IOException e)
        {
            events = null;
        }
        return events;
    }
}
