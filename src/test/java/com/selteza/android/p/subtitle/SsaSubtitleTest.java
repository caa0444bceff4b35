/*
 * Writes subtitle files beside an empty video file in a temporary folder, imports them through
 * SubtitleManager, and checks the cue text SubtitleLookup returns at given millisecond times. The
 * SSA case also checks the track's stream index and the VTT text that convertToVtt writes. The SRT
 * case checks a last cue that ends the file with no blank line after it. Both tests read results
 * back through the getInstance singletons, so the import and the lookups share state.
 */
package com.selteza.android.p.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selteza.android.subtitle.SubtitleLookup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An .ssa file next to a video: SubtitleManager picks SsaParser by extension, the cues reach
 * SubtitleLookup (shown only between their start and end), and the VTT copy for casting carries
 * the same times.
 */
@RunWith(RobolectricTestRunner.class)
public class SsaSubtitleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The first Dialogue carries style override blocks and an \N break, which the test expects
     * back as "Hello,<br>world" with the braces gone. The Comment row at 4 to 5 s must not become
     * a cue. Times are in hundredths: 0:01:02.05 is 62050 ms.
     */
    static final String SSA = "[Script Info]\r\nTitle: test\r\n\r\n"
            + "[V4+ Styles]\r\nFormat: Name, Fontname\r\nStyle: Default,Arial\r\n\r\n"
            + "[Events]\r\n"
            + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\r\n"
            + "Dialogue: 0,0:00:01.50,0:00:03.00,Default,,0,0,0,,{\\i1}Hello,\\Nworld{\\i0}\r\n"
            + "Comment: 0,0:00:04.00,0:00:05.00,Default,,0,0,0,,not shown\r\n"
            + "Dialogue: 0,0:01:02.05,0:01:04.00,Default,,0,0,0,,Second line\r\n";

    @Test
    public void ssaCuesAreShownInTheirTimeAndConvertToVtt() throws Exception {
        // Only the video's path is used; subtitles are tied to it by that absolute path.
        File video = folder.newFile("movie.mp4");
        File subs = folder.newFile("movie.ssa");
        FileOutputStream out = new FileOutputStream(subs);
        out.write(SSA.getBytes(StandardCharsets.UTF_8));
        out.close();

        SubtitleManager.getInstance().importSubtitle(subs, video.getAbsolutePath());
        SubtitleLookup lookup = SubtitleLookup.getInstance();
        // 1000 ms is before the first cue's 1.50 s start. The next two checks use exactly 1500 and
        // 3000, so both the start and the end count as shown.
        assertNull(lookup.getLabel(1000));
        assertEquals("Hello,<br>world", lookup.getLabel(1500));
        assertEquals("Hello,<br>world", lookup.getLabel(3000));
        // 4500 ms falls inside the Comment row's span, so a null label shows that Comment rows are
        // not imported.
        assertNull(lookup.getLabel(4500));
        assertEquals("Second line", lookup.getLabel(62050));
        assertEquals(101, SubtitleManager.getInstance().getTrack(video.getAbsolutePath()).streamIndex);

        String vtt = new String(Files.readAllBytes(
                SubtitleManager.getInstance().convertToVtt(subs, video.getAbsolutePath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(vtt, vtt.startsWith("WEBVTT"));
        // Hundredths become VTT milliseconds: 0:00:01.50 gives 00:00:01.500, and 0:01:02.05 gives
        // 00:01:02.050.
        assertTrue(vtt, vtt.contains("00:00:01.500 --> 00:00:03.000"));
        assertTrue(vtt, vtt.contains("00:01:02.050 --> 00:01:04.000"));

        // A file of no known format has no VTT copy.
        assertNull(SubtitleManager.getInstance().convertToVtt(folder.newFile("movie.txt"), video.getAbsolutePath()));
    }

    @Test
    public void lastSrtCueWithoutBlankLineIsShown() throws Exception {
        File video = folder.newFile("clip.mp4");
        File subs = folder.newFile("clip.srt");
        FileOutputStream out = new FileOutputStream(subs);
        // The text ends right after "Last\n", with no blank line closing the second cue.
        out.write("1\n00:00:01,000 --> 00:00:02,000\nFirst\n\n2\n00:00:03,000 --> 00:00:04,000\nLast\n"
                .getBytes(StandardCharsets.UTF_8));
        out.close();

        SubtitleManager.getInstance().importSubtitle(subs, video.getAbsolutePath());
        SubtitleLookup lookup = SubtitleLookup.getInstance();
        assertEquals("First", lookup.getLabel(1500));
        assertEquals("Last", lookup.getLabel(3500));
    }
}
