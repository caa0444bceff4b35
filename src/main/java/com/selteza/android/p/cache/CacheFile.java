/*
 * Keeps subtitle cues ordered by start time for subclasses that write them out as a file, and
 * create always returns the VTT writer.
 */
package com.selteza.android.p.cache;

import com.selteza.android.subtitle.model.SubtitleCue;

import java.io.File;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class CacheFile
{
    protected SortedMap<Integer, SubtitleCue> cues = new TreeMap<Integer, SubtitleCue>();

    public CacheFile(Collection<SubtitleCue> cues)
    {
        addCues(cues);
    }

    public static CacheFile create(Collection<SubtitleCue> cues)
    {
        return new VttCacheFile(cues);
    }

    private void addCues(Collection<SubtitleCue> cues)
    {
        if (cues == null) { return; }
        for (SubtitleCue cue : cues)
        {
            // Cues are keyed by start time, so a later cue with the same start replaces an earlier
            // one.
            this.cues.put(cue.start, cue);
        }
    }

    abstract public File writeFile();
}
