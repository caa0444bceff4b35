/*
 * Turns a subtitle file, read in the given charset, into a list of cues.
 */
package com.selteza.android.p.subtitle;

import com.selteza.android.subtitle.model.SubtitleCue;

import java.io.File;
import java.util.ArrayList;

public interface SubtitleParser
{
    public abstract ArrayList<SubtitleCue> parse(String filePath, File subfile, String encoding);
}
