/*
 * Runs PlaybackController against Robolectric's media player to check AudioService's error
 * handling. A file whose data source throws is skipped; a path refused as written but accepted
 * percent-encoded plays; a queue of only failing files ends stopped; an empty queue or an unbound
 * controller leaves nothing playing. Each test registers failures or media info with
 * ShadowMediaPlayer before queueing, starts playback through the controller made in setUp, and
 * calls settleAll before reading state.
 */
package com.selteza.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.selteza.android.structure.MediaItem;

import java.io.IOException;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * An empty queue or a missing file goes down AudioService's error path (skip to the next
 * item while retries remain, else stay stopped) without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackErrorPathTest {

    Application app;
    PlaybackController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Like the device's player: a call in the wrong state fails instead of being ignored.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        controller = AudioQueuePlaybackTest.startMainScreen(app).getPlaybackController();
    }

    static MediaItem missing(Application app, String title, String path) {
        // Registers an IOException for this exact path, so that setting it as a player's data
        // source fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(path)), new IOException("No such file"));
        return AudioQueuePlaybackTest.track(app, title, path, false);
    }

    /**
     * Twenty rounds of an idle followed by a 20 ms sleep, about 400 ms in all, so that tasks other
     * threads post after one idle are run by a later one.
     */
    static void settleAll() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void missingFileIsSkippedToTheNextItem() throws Exception {
        MediaItem gone = missing(app, "Gone", "/sdcard/Music/gone.mp3");
        MediaItem there = AudioQueuePlaybackTest.track(app, "There", "/sdcard/Music/there.mp3", true);
        UUID id = AudioQueuePlaybackTest.queue(gone, there);

        controller.play(id, gone.getParcelUuid(), 0, false);
        settleAll();
        // assertSame: the controller must hold the very object that was queued, not an equal copy.
        assertSame(there, controller.getCurrentItem());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void aFileRefusedUnderItsPlainPathPlaysUnderItsEncodedOne() throws Exception {
        // The space in the name is what makes the two forms differ. The plain path throws, while
        // My%20Song.mp3 has media info of TRACK_MS length, so playing under the encoded path
        // succeeds.
        MediaItem song = missing(app, "My Song", "/sdcard/Music/My Song.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/sdcard/Music/My%20Song.mp3")),
                new ShadowMediaPlayer.MediaInfo(AudioQueuePlaybackTest.TRACK_MS, 0));
        MediaItem next = AudioQueuePlaybackTest.track(app, "Next", "/sdcard/Music/next.mp3", true);
        UUID id = AudioQueuePlaybackTest.queue(song, next);

        controller.play(id, song.getParcelUuid(), 0, false);
        settleAll();
        // Still the first item: the encoded path is tried before any skip to the next entry.
        assertSame(song, controller.getCurrentItem());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void onlyMissingFilesEndStopped() throws Exception {
        MediaItem gone = missing(app, "Gone", "/sdcard/Music/gone1.mp3");
        MediaItem alsoGone = missing(app, "Also gone", "/sdcard/Music/gone2.mp3");
        UUID id = AudioQueuePlaybackTest.queue(gone, alsoGone);

        controller.play(id, gone.getParcelUuid(), 0, false);
        settleAll();
        assertFalse(controller.isPlaying());
        assertTrue(controller.isStopped());
        // A playing index of -1 means no current item once both entries have failed.
        assertEquals(-1, controller.getPlayingIndex());
    }

    @Test
    public void emptyQueueAndNoServiceDoNothing() throws Exception {
        MediaItem notQueued = AudioQueuePlaybackTest.track(app, "Elsewhere", "/sdcard/Music/elsewhere.mp3", true);
        // queue() with no items gives an empty playlist, and the item passed to play is not in it.
        UUID empty = AudioQueuePlaybackTest.queue();

        controller.play(empty, notQueued.getParcelUuid(), 0, false);
        settleAll();
        assertFalse(controller.isPlaying());
        assertNull(controller.getCurrentItem());
        assertEquals(0, controller.getQueueSize());

        // A controller never bound to the service: play and a next key must be ignored without
        // throwing.
        PlaybackController unbound = new PlaybackController();
        unbound.cmdPlay();
        unbound.handleMediaKey(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_MEDIA_NEXT));
        assertTrue(unbound.isStopped());
        assertNull(unbound.getCurrentItem());
    }
}
