/*
 * Tests SubtitlesFileChooser as an activity started with the extras video_path_dir and
 * video_path_abs. The first test fills a temporary folder with a video, an SRT file, a text file
 * and a sub-folder, then reads the adapter's items as strings. It clicks the SRT entry and polls
 * SubtitleManager for a track stored under the video's path. The second test opens the chooser at
 * the filesystem root and checks that its "../" entry keeps the path at "/" without closing the
 * chooser.
 */
package com.selteza.android.filechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.p.subtitle.SubtitleManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The subtitle file chooser lists the video's folder (sub-folders and subtitle files only), and a
 * chosen file is handed to SubtitleManager for that video.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesFileChooserTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsSubtitleFilesAndHandsTheChoiceToSubtitleManager() throws Exception {
        File video = folder.newFile("movie.mp4");
        File srt = folder.newFile("english.srt");
        FileWriter writer = new FileWriter(srt);
        // One complete cue, so the file holds valid SRT content.
        writer.write("1\n00:00:01,000 --> 00:00:02,000\nHello\n\n");
        writer.close();
        folder.newFile("notes.txt");
        folder.newFolder("extras");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubtitlesFileChooser.class);
        intent.putExtra("video_path_dir", folder.getRoot().getPath());
        intent.putExtra("video_path_abs", video.getPath());
        SubtitlesFileChooser chooser = Robolectric.buildActivity(SubtitlesFileChooser.class, intent).setup().get();

        ListView list = (ListView) chooser.findViewById(R.id.filechooser_list);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        // Items are read through String.valueOf; folders appear with a trailing slash, as in
        // "extras/".
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(String.valueOf(adapter.getItem(i)));
        }
        assertTrue(names.toString(), names.contains("extras/"));
        assertTrue(names.toString(), names.contains("english.srt"));
        assertFalse(names.toString(), names.contains("notes.txt"));
        assertFalse(names.toString(), names.contains("movie.mp4"));

        int position = names.indexOf("english.srt");
        // The same index serves as both the position and the row id of the click.
        list.performItemClick(list, position, position);
        assertTrue(chooser.isFinishing());

        SubtitleManager.Track track = null;
        // Polls up to 50 times, 100 ms apart (about 5 s), running main-looper tasks each pass,
        // until SubtitleManager holds a track for the video's path.
        for (int i = 0; i < 50 && track == null; i++) {
            ShadowLooper.idleMainLooper();
            track = SubtitleManager.getInstance().getTrack(video.getPath());
            if (track == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(track);
        // The track carries the label "SRT" and the absolute path of the file that was clicked.
        assertEquals("SRT", track.label);
        assertEquals(srt.getAbsolutePath(), track.path);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first broadcast recorded is the loading action.
        assertEquals("com.selteza.android.subtitle.loading", sent.get(0).getAction());
    }

    @Test
    public void parentEntryAtTheFilesystemRootStaysAtTheRoot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubtitlesFileChooser.class);
        intent.putExtra("video_path_dir", "/");
        intent.putExtra("video_path_abs", "/movie.mp4");
        SubtitlesFileChooser chooser = Robolectric.buildActivity(SubtitlesFileChooser.class, intent).setup().get();

        ListView list = (ListView) chooser.findViewById(R.id.filechooser_list);
        // At the root, item 1 is "../". Clicking it neither finishes the chooser nor changes the
        // shown path, and the list still begins the same way.
        assertEquals("../", String.valueOf(list.getAdapter().getItem(1)));
        list.performItemClick(list, 1, 1);

        assertFalse(chooser.isFinishing());
        TextView path = (TextView) chooser.findViewById(R.id.filechooser_path);
        assertEquals("/", path.getText().toString());
        assertEquals("../", String.valueOf(list.getAdapter().getItem(1)));
    }
}
