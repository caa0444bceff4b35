package com.selteza.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;

import com.selteza.android.TestServices;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.Playlist;
import com.selteza.android.command.Command;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.rmms.device.upnp.LoopbackUpnp;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBAudio;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A queue of two local audio items, made the way the browser makes it (a BrowsingManager
 * playlist), played through the main screen's PlaybackController and AudioService (bound as the
 * main screen binds it) on Robolectric's MediaPlayer; shuffle and repeat are set with the
 * now-playing screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioQueuePlaybackTest {

    static final int TRACK_MS = 180000;

    Application app;
    MediaItem first;
    MediaItem second;
    UUID playlistId;
    AudioService.LocalBinder binder;
    PlaybackController controller;
    MainActivity activity;

    static MediaItem track(Application app, String title, String path, boolean exists) {
        MediaItemUSBAudio item = new MediaItemUSBAudio(title);
        item.setFilePath(path);
        if (exists) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)),
                    new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        }
        return item;
    }

    static UUID queue(MediaItem... items) {
        UUID id = BrowsingManager.getInstance().createPlaylist(null, null);
        Playlist playlist = BrowsingManager.getInstance().getPlaylist(id);
        for (MediaItem item : items) {
            playlist.enqueueWithMode(item, PlaylistMode.JUKEBOX_MODE);
        }
        return id;
    }

    static AudioService.LocalBinder startService(Application app) {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        return (AudioService.LocalBinder) service.onBind(new Intent(app, AudioService.class));
    }

    /** The main screen binds the audio service; its controller plays what the browser plays. */
    static MainActivity startMainScreen(Application app) {
        TestServices.runForBinds(app, AudioService.class);
        TestServices.refuseBinds(app, TestServices.UPNP_HOST, TestServices.QUERY_SERVICE,
                TestServices.PLAYBACK_SERVICE, TestServices.RENDERER_SERVICE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Presses a button of the now-playing screen; its command runs on the command queue. */
    void press(int buttonId, String what, Callable<Boolean> done) throws Exception {
        activity.doNowPlaying();
        settle();
        activity.findViewById(buttonId).performClick();
        LoopbackUpnp.waitFor(what, done);
    }

    /** The resource the now-playing button's image was made from, once its state listener has run. */
    int icon(int buttonId) {
        return shadowOf(((ImageButton) activity.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        first = track(app, "First", "/sdcard/Music/first.mp3", true);
        second = track(app, "Second", "/sdcard/Music/second.mp3", true);
        playlistId = queue(first, second);
        activity = startMainScreen(app);
        controller = activity.getPlaybackController();
        binder = controller.getBinder();
    }

    @Test
    public void playPauseNextPrevious() throws Exception {
        controller.play(playlistId, second.getParcelUuid(), 0, false);
        settle();
        assertTrue(controller.isPlaying());
        assertSame(second, controller.getCurrentItem());
        assertEquals(2, controller.getQueueSize());
        assertEquals(TRACK_MS, controller.getDuration());

        controller.pause();
        settle();
        assertFalse(controller.isPlaying());
        assertTrue(controller.isPaused());

        controller.play();
        settle();
        assertTrue(controller.isPlaying());

        // The bar's play command, while playing, leaves it playing: wait for a command queued after it.
        controller.cmdPlay();
        final CountDownLatch ran = new CountDownLatch(1);
        controller.runCommand(new Command() {
            @Override
            public void preExecute() {
                ran.countDown();
            }
        });
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        settle();
        assertTrue(controller.isPlaying());

        controller.previous();
        settle();
        assertSame(first, controller.getCurrentItem());
        assertTrue(controller.isPlaying());
        assertEquals(0, controller.getPlayingIndex());

        controller.next();
        settle();
        assertSame(second, controller.getCurrentItem());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void endOfQueueStopsUnlessRepeatingAndManualNextWraps() {
        controller.play(playlistId, second.getParcelUuid(), 0, false);
        settle();

        // A manual next at the end wraps to the first item and plays it.
        controller.next();
        settle();
        assertSame(first, controller.getCurrentItem());
        assertTrue(controller.isPlaying());

        // The first track ends: the second follows; when that one ends, playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 10));
        settle();
        assertSame(second, controller.getCurrentItem());
        assertTrue(controller.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 10));
        settle();
        assertFalse(controller.isPlaying());
    }

    @Test
    public void aNewMainScreenLeavesTheQueueAdvancing() {
        controller.play(playlistId, first.getParcelUuid(), 0, false);
        settle();

        // The phone is turned, or the app left and opened again: a new main screen binds the service.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 10));
        settle();
        assertSame(second, controller.getCurrentItem());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void repeatModesCycleAllOneOff() throws Exception {
        controller.play(playlistId, second.getParcelUuid(), 0, false);
        settle();

        // Repeat all: the end wraps to the first item.
        press(R.id.repeat, "repeat all", () -> binder.hasNext() && icon(R.id.repeat) == R.drawable.mc_repeat_on_selector);
        assertTrue(controller.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 10));
        settle();
        assertSame(first, controller.getCurrentItem());
        assertTrue(controller.isPlaying());

        // Repeat one: the same item again, also on next.
        press(R.id.repeat, "repeat one", () -> binder.hasPrevious() && icon(R.id.repeat) == R.drawable.mc_repeat_one_selector);
        assertFalse(binder.hasNext());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 10));
        settle();
        assertSame(first, controller.getCurrentItem());
        controller.next();
        settle();
        assertSame(first, controller.getCurrentItem());

        press(R.id.repeat, "repeat off", () -> !binder.hasPrevious() && icon(R.id.repeat) == R.drawable.mc_repeat_off_selector);
        controller.next();
        settle();
        assertSame(second, controller.getCurrentItem());
    }

    @Test
    public void shuffleKeepsTheCurrentItemFirstAndPlaysTheOtherNext() throws Exception {
        controller.play(playlistId, second.getParcelUuid(), 0, false);
        settle();
        assertFalse(controller.isShuffled());

        press(R.id.shuffle, "shuffle on", () -> controller.isShuffled() && icon(R.id.shuffle) == R.drawable.mc_shuffle_on_selector);
        assertTrue(controller.isPlaying());
        assertSame(second, controller.getCurrentItem());
        // The index stays the item's place in the queue as added.
        assertEquals(1, controller.getPlayingIndex());
        assertSame(first, binder.getNextItem());

        controller.next();
        settle();
        assertSame(first, controller.getCurrentItem());
        assertNotNull(controller.getEntry(1));

        press(R.id.shuffle, "shuffle off", () -> !controller.isShuffled()); // the queue's order
        assertEquals(0, controller.getPlayingIndex());
        assertSame(second, binder.getNextItem());
    }
}
