package com.selteza.android.subtitle;

import com.selteza.android.subtitle.model.SubtitleCue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Process-wide index of subtitle cues, keyed by start time, so each start time holds at most one
 * cue.
 */
public class SubtitleLookup {
    private static SubtitleLookup instance = null;
    private String name = null;
    private String tag = null;

    private NavigableMap<Integer, SubtitleCue> entries = null;

    private SubtitleLookup() {
        entries = new TreeMap<Integer, SubtitleCue>();
    }

    public static SubtitleLookup getInstance() {
        if (instance == null) {
            instance = new SubtitleLookup();
        }

        return instance;
    }

    /**
     * Returns the text of the latest cue starting at or before time, but only while time is at or
     * before that cue's end. Gaps between cues, and times before the first cue, give null.
     */
    public String getLabel(int time) {
        Map.Entry<Integer, SubtitleCue> floor;
        synchronized (this.entries) {
            floor = entries.floorEntry(time);
        }

        if (floor == null)
            return null;

        if (floor.getValue() != null && time <= floor.getValue().end) {
            return floor.getValue().text;
        } else {
            return null;
        }
    }

    public void load(ArrayList<SubtitleCue> lst, String name, String tag) {
        this.tag = tag;
        this.name = name;
        Iterator<SubtitleCue> iter = lst.iterator();
        SubtitleCue e;
        synchronized (this.entries)
        {
            this.entries.clear();
            while (iter.hasNext())
            {
                e = iter.next();
                // A later cue with the same start replaces the earlier one.
                this.entries.put(e.start, e);
            }
        }

    }

    public void clear() {
        synchronized (this.entries) {
            this.entries.clear();
            this.name = null;
        }
    }

    public String getName() {
        return this.name;
    }
}
