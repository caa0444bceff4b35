/*
 * Writes a set of cues to a new WebVTT file in the app's cache directory and returns that file.
 * buildVtt makes the whole text first, ordered by start time through the inherited sorted map, and
 * writeFile then saves it under a timestamped name.
 */
package com.selteza.android.p.cache;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.subtitle.model.SubtitleCue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;

public class VttCacheFile extends CacheFile
{
    /**
     * WEBVTT followed by two platform line separators, so a blank line comes before the first cue.
     */
    private static final String header = String.format("WEBVTT%n%n");

    public VttCacheFile(Collection<SubtitleCue> cues)
    {
        super(cues);
    }

    @Override
    public File writeFile()
    {
        final String vttText = buildVtt();
        final File cacheDir = AviaTheApp.getInstance().getCacheDir();
        // Each call makes a new file named after the current time in milliseconds, so earlier
        // cache files are not overwritten.
        File ret = new File(cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".vtt");
        try
        {
            // Errors are only logged, and the File is returned whether or not the text was
            // written.
            ret.createNewFile();
            if (ret.exists())
            {
                FileOutputStream fout = new FileOutputStream(ret);
                try
                {
                    OutputStreamWriter out = new OutputStreamWriter(fout);
                    out.write(vttText);
                    out.flush();
                    out.close();
                }
                finally
                {
                    fout.close();
                }
            }
        }
        catch (FileNotFoundException e)
        {
            Logger.logDebug("VTT file not found", e);
        }
        catch (IOException e)
        {
            Logger.logDebug("VTT File IOException", e);
        }
        Logger.logInfo("VTT file location: " + ret.getAbsolutePath());
        return ret;
    }

    public String buildVtt()
    {
        int count = 1;
        StringBuilder sb = new StringBuilder();
        sb.append(header);
        for (SubtitleCue cue : cues.values())
        {
            sb.append(String.format("%d%n", count++));
            sb.append(String.format("%s %s %s %s%n", cue.formatStart(), "-->", cue.formatEnd(), "align: middle line: 84%"));
            sb.append(cue.text).append(String.format("%n%n"));
        }
        return sb.toString();
    }
}
