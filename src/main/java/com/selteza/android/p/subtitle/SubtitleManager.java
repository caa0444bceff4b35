/*
 * Tracks subtitle choices and parses subtitle files for videos, keyed by video path. Two static
 * tables hold the state. tracksByVideo caches each video's five-slot track array, which is first
 * filled by SubtitleFinder. selectedTracks holds the track chosen for each video. importSubtitle
 * detects the charset and format, records the choice, parses the cues into SubtitleLookup and
 * updates the track array. registerExternal does the same bookkeeping without parsing, and
 * convertToVtt writes a VTT copy without touching either table. The public methods synchronize on
 * the single instance.
 */
package com.selteza.android.p.subtitle;

import com.selteza.android.logging.Logger;
import com.selteza.android.p.cache.CacheFile;
import com.selteza.android.subtitle.SubtitleLookup;
import com.selteza.android.subtitle.model.SubtitleCue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;

public class SubtitleManager
{
    /**
     * Fallback frame rate that MicroDvdParser reads when a parser is created and uses whenever no
     * frame rate reader applies.
     */
    public static double defaultFrameRate = 25.0;
    private static SubtitleManager instance = new SubtitleManager();
    private static Hashtable<String, Track[]> tracksByVideo = new Hashtable<>();
    private static Hashtable<String, Track> selectedTracks = new Hashtable<>();
    
    public String encoding = null;
    
    public enum Format
    {
        SRT, NOT_RECOGNIZED, SUB, SMI, SSA, SAMI
    }

    private SubtitleManager()
    {
        // defeat instantiation
        
    }

    /**
     * Example: "1", "2", "3", "450" gives 3600000 + 120000 + 3000 + 450 = 3723450. The millisecond
     * part is added as is, so "5" counts as 5 ms. The sum is an int, so it overflows past about
     * 596 hours.
     */
    public static int toMillis(String hour, String minute, String second, String millisecond)
    {
        return Integer.parseInt(hour) * 1000 * 60 * 60 + Integer.parseInt(minute) * 1000 * 60
                + Integer.parseInt(second) * 1000 + Integer.parseInt(millisecond);
    }

    public static SubtitleManager getInstance()
    {
        if (instance == null)
        {
            instance = new SubtitleManager();
        }
        return instance;
    }

    /**
     * Feeds the file in 4 KB chunks to juniversalchardet's UniversalDetector until it is sure or
     * the file ends. It falls back to the platform default charset name when nothing is detected
     * or an exception occurs.
     */
    private String detectCharset(File subfile)
    {
        String enc = Charset.defaultCharset().displayName();
        try
        {
            byte[] buf = new byte[4096];

            FileInputStream fis = new FileInputStream(subfile);

            org.mozilla.universalchardet.UniversalDetector detector = new org.mozilla.universalchardet.UniversalDetector(null);

            int nread;
            while ((nread = fis.read(buf)) > 0 && !detector.isDone())
            {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();

            enc = detector.getDetectedCharset();
            if (enc == null)
            {
                enc = Charset.defaultCharset().displayName();
            }
            detector.reset();
            fis.close();
        }
        catch (Exception e)
        {
            Logger.logError("Ignored Error in getOptimumCharset", e);
        }

        return enc;
    }
    
    /**
     * The char buffer is sized by the file's byte length, and the string is built only from the
     * chars actually read. An OutOfMemoryError gives null. IOExceptions, including an unknown
     * charset name, go to the caller, and the parsers turn them into a null list.
     */
    public static String readFileAsString(String filePath, String charset) throws java.io.IOException
    {
        String contents = null;
        InputStreamReader stream = null;
        try
        {
            File file = new File(filePath);
            char chdata[] = new char[(int) file.length()];
            stream = new InputStreamReader(new FileInputStream(filePath), charset);
            int total = 0;
            int charsRead;
            while (total < chdata.length && (charsRead = stream.read(chdata, total, chdata.length - total)) > 0)
            {
                total += charsRead;
            }
            contents = new String(chdata, 0, total);
        }
        catch (OutOfMemoryError e)
        {
            // file too large to hold in memory; contents stays null
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (java.io.IOException e)
                {
                    Logger.logError("Ignored Error in readFileAsString", e);
                }
            }
        }
        return contents;
    }
    
    /**
     * Takes the text from the last dot and compares it ignoring case, so "Movie.SRT" gives SRT. A
     * name with no dot makes substring throw, and the catch then leaves NOT_RECOGNIZED.
     */
    private Format detectFormat(String name)
    {
        Format format = Format.NOT_RECOGNIZED;
        try
        {
            String ext = name.substring(name.lastIndexOf("."));

            if (ext.equalsIgnoreCase(".srt"))
            {
                format = Format.SRT;
            }
            else if (ext.equalsIgnoreCase(".ssa"))
            {
                format = Format.SSA;
            }
            else if (ext.equalsIgnoreCase(".smi"))
            {
                format = Format.SMI;
            }
            else if (ext.equalsIgnoreCase(".sami"))
            {
                format = Format.SAMI;
            }
            else if (ext.equalsIgnoreCase(".sub"))
            {
                format = Format.SUB;
            }
        }
        catch (Exception e)
        {
            Logger.logError("Ignored Error in getExternalFileType", e);
        }
        return format;
    }
    

    /**
     * External formats use stream indexes 100 to 104, and markNoSubtitle uses -100 with a null
     * label and path.
     */
    public static class Track
    {
        public String  path        = null;
        public String  label       = null;
        public int streamIndex = -1;
        public Track(String label, String path, int streamIndex)
        {
            this.label = label;
            this.path = path;
            this.streamIndex = streamIndex;
        }
    }
    
    /**
     * Returns the remembered choice, including the no-subtitle marker, if one exists. Otherwise it
     * picks the first slot of the video's track array and remembers it. It returns null when no
     * subtitle file was found.
     */
    public synchronized Track getTrack(String videoPath)
    {
        Track track = null;
        
        if (selectedTracks.containsKey(videoPath))
        {
            track = selectedTracks.get(videoPath);
        }
        else
        {
            Track[] tracks = getTracks(videoPath);
            
            if (tracks.length > 0 && tracks[0] != null)
            {
                selectedTracks.put(videoPath, tracks[0]);
                track = tracks[0];
            }
        }
        
        return track;
    }
    
    public synchronized void importSubtitle(File subtitleFile, String videoPath)
    {
        SubtitleLookup lookup = SubtitleLookup.getInstance();
        if (subtitleFile.exists())
        {
            // The lookup is cleared before the format is known, so an unrecognized file leaves no
            // subtitles loaded.
            lookup.clear();
            String encoding = detectCharset(subtitleFile);
            
            SubtitleParser parser = null;
            Format format = detectFormat(subtitleFile.getAbsolutePath());
            String type = null;
            // SMI and SAMI share SamiParser but keep separate indexes, matching SubtitleFinder's
            // numbering.
            int index = 100;
            switch(format)
            {
                case SRT:
                    index = 100;
                    type = "SRT";
                    parser = new SrtParser();
                    break;
                case SSA:
                    index = 101;
                    type = "SSA";
                    parser = new SsaParser();
                    break;
                case SMI:
                    index = 102;
                    type = "SMI";
                    parser = new SamiParser();
                    break;
                case SAMI:
                    index = 103;
                    type = "SAMI";
                    parser = new SamiParser();
                    break;
                case SUB:
                    index = 104;
                    type = "SUB";
                    parser = new MicroDvdParser();
                    break;
                case NOT_RECOGNIZED:
                    break;
            }
            
            if (parser != null)
            {
                // The choice is recorded before parsing, so it stays even when parse returns null
                // after a read error.
                selectedTracks.put(videoPath, new Track(type, subtitleFile.getAbsolutePath(), index));
                ArrayList<SubtitleCue> cues =  parser.parse(videoPath, subtitleFile, encoding);
                lookup.load(cues, videoPath, subtitleFile.getAbsolutePath());
                
                boolean exists = false;
                Track[] tracks = getTracks(videoPath);
                // A track with the same format label gets the new path, so a video keeps at most
                // one track per format added here.
                for (Track track : tracks)
                {
                    if (track != null && track.label != null && track.label.equalsIgnoreCase(type))
                    {
                        track.path = subtitleFile.getAbsolutePath();
                        exists = true;
                        break;
                    }
                }
                if (!exists)
                {
                    // first free slot, as SubtitleFinder fills slots front to back
                    tracks[freeSlot(tracks, index)] = new Track(type, subtitleFile.getAbsolutePath(), index);
                    tracksByVideo.put(videoPath, tracks);
                }
            }
        }
    }
    
    /**
     * Uses the same format rules as importSubtitle and writes a VTT copy to the cache directory.
     * It changes neither the selected track nor the lookup. A file of no known format gives null.
     */
    public synchronized File convertToVtt(File subtitleFile, String videoPath)
    {
        SubtitleParser parser = null;
        Format format = detectFormat(subtitleFile.getAbsolutePath());
        String encoding = detectCharset(subtitleFile);
        switch(format)
        {
            case SRT:
                parser = new SrtParser();
                break;
            case SSA:
                parser = new SsaParser();
                break;
            case SMI:
                parser = new SamiParser();
                break;
            case SAMI:
                parser = new SamiParser();
                break;
            case SUB:
                parser = new MicroDvdParser();
                break;
            case NOT_RECOGNIZED:
                break;
        }
        // A null cue list from a read error still produces a VTT file, because CacheFile skips a
        // null collection and only the header is written.
        return parser == null ? null : CacheFile.create(parser.parse(videoPath, subtitleFile, encoding)).writeFile();
    }

    
    /**
     * The marker stays in selectedTracks, so getTrack returns it instead of picking the first
     * found file again.
     */
    public synchronized void markNoSubtitle(String filePath)
    {
        Track track = new Track(null, null, -100);
        selectedTracks.put(filePath, track);
        SubtitleLookup.getInstance().clear();
    }
    
    /**
     * Records the file as the selected track and adds it to the video's track list. It leaves the
     * charset, the cues and SubtitleLookup untouched.
     */
    public synchronized void registerExternal(File subtitleFile, String videoPath)
    {
        if (subtitleFile.exists())
        {
            Format format = detectFormat(subtitleFile.getAbsolutePath());
            String type = null;
            int index = 100;
            switch(format)
            {
                case SRT:
                    index = 100;
                    type = "SRT";
                    break;
                case SSA:
                    index = 101;
                    type = "SSA";
                    break;
                case SMI:
                    index = 102;
                    type = "SMI";
                    break;
                case SAMI:
                    index = 103;
                    type = "SAMI";
                    break;
                case SUB:
                    index = 104;
                    type = "SUB";
                    break;
                case NOT_RECOGNIZED:
                    break;
            }
            
            if (type != null)
            {
                selectedTracks.put(videoPath, new Track(type, subtitleFile.getAbsolutePath(), index));
                
                boolean exists = false;
                Track[] tracks = getTracks(videoPath);
                for (Track track : tracks)
                {
                    if (track != null && track.label != null && track.label.equalsIgnoreCase(type))
                    {
                        track.path = subtitleFile.getAbsolutePath();
                        exists = true;
                        break;
                    }
                }
                if (!exists)
                {
                    tracks[freeSlot(tracks, index)] = new Track(type, subtitleFile.getAbsolutePath(), index);
                    tracksByVideo.put(videoPath, tracks);
                }
            }
        }
    }
    
    /**
     * The first call for a video scans the disk and caches the five-slot array. Later calls return
     * the cached array, so newer files appear only through importSubtitle or registerExternal.
     */
    public synchronized Track[] getTracks(String videoPath)
    {
        Track[] tracks = null;
        if (tracksByVideo.containsKey(videoPath))
        {
            tracks = tracksByVideo.get(videoPath);
        }
        else
        {
            tracks = SubtitleFinder.findExternal(videoPath);
            tracksByVideo.put(videoPath, tracks);
        }
        return tracks;
    }

    /**
     * Returns the first empty slot. When all five slots are full, it reuses the format's own
     * position, index - 100, so SAMI (103) goes to slot 3, which is always within the array.
     */
    private static int freeSlot(Track[] tracks, int index)
    {
        for (int i = 0; i < tracks.length; i++)
        {
            if (tracks[i] == null)
            {
                return i;
            }
        }
        return index - 100;
    }
}
