/*
 * Looks beside a video for subtitle files with the same base name and the extensions srt, ssa,
 * smi, sami and sub, in that order. Each file found becomes a track labelled with its format and
 * given stream index 100 to 104, the same numbers SubtitleManager assigns. Tracks fill the array
 * from the front, and the unused slots stay null.
 */
package com.selteza.android.p.subtitle;

import com.selteza.android.helpers.StringUtils;
import com.selteza.android.logging.Logger;
import com.selteza.android.p.subtitle.SubtitleManager.Track;

import java.io.File;

public class SubtitleFinder
{
    public static Track[] findExternal(String filePath)
    {
        // One slot for each of the five extensions checked below, so trackIndex cannot pass the
        // end of the array.
        Track[] externalTracks = new Track[5];
        try
        {
            int trackIndex = 0;
            File srtFileName = new File(StringUtils.changeFileExtension(filePath, "srt"));
            if (!srtFileName.getAbsoluteFile().equals(filePath) && srtFileName.exists())
            {
                externalTracks[trackIndex++] = new Track("SRT", srtFileName.getAbsolutePath(), 100);
            }
            File ssaFileName = new File(StringUtils.changeFileExtension(filePath, "ssa"));
            if (!ssaFileName.getAbsoluteFile().equals(filePath) && ssaFileName.exists())
            {
                externalTracks[trackIndex++] = new Track("SSA", ssaFileName.getAbsolutePath(), 101);
            }
            File smiFileName = new File(StringUtils.changeFileExtension(filePath, "smi"));
            if (!smiFileName.getAbsoluteFile().equals(filePath) && smiFileName.exists())
            {
                externalTracks[trackIndex++] = new Track("SMI", smiFileName.getAbsolutePath(), 102);
            }
            File samiFileName = new File(StringUtils.changeFileExtension(filePath, "sami"));
            if (!samiFileName.getAbsoluteFile().equals(filePath) && samiFileName.exists())
            {
                externalTracks[trackIndex++] = new Track("SAMI", samiFileName.getAbsolutePath(), 103);
            }
            File subFileName = new File(StringUtils.changeFileExtension(filePath, "sub"));
            if (!subFileName.getAbsoluteFile().equals(filePath) && subFileName.exists())
            {
                externalTracks[trackIndex++] = new Track("SUB", subFileName.getAbsolutePath(), 104);
            }
        }
        catch (Exception e)
        {
            // Any exception stops the search, and the tracks found so far are still returned.
            Logger.logError("Ignored Error in CheckForSubtitleFiles", e);

        }
        return externalTracks;
    }
}
