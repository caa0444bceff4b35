/*
 * Runs Player, the video activity, under Robolectric, with ShadowMediaPlayer supplying durations,
 * errors and the playback clock for files in a temporary folder. Each test queues its files
 * through startPlayer, which loads them into PlaybackManager's player under one random ParcelUuid.
 * It lets VideoService bind, refuses the playback service and starts Player with the first file's
 * path. The tests then advance the main looper's clock to drive playback, seeking and subtitle
 * timing. They read dialogs through ShadowAlertDialog and started activities through the activity
 * shadow, and check whether Player finishes.
 */
package com.selteza.android.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.selteza.android.TestServices;
import com.selteza.android.codec.CodecDialog;
import com.selteza.android.filechooser.SubtitlesFileChooser;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playback.VideoService;
import com.selteza.android.structure.MediaItemUSBVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Job: a local video opens Player (as the local backend starts it), plays and seeks; the SRT file
 * beside it is found and its cue shows at its time, and one chosen from the menu replaces it. A
 * video that fails shows the error dialog (next or cancel), and one the device cannot decode also
 * offers the codec.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * A fresh directory per test; files created in it live only for that test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void localVideoPlaysSeeksAndShowsSubtitleCue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = folder.newFile("holiday.mp4");
        FileWriter srt = new FileWriter(new File(folder.getRoot(), "holiday.srt"));
        // Two cues, from 2 s to 4 s and from 6 s to 7 s; the later seek to 2.5 s lands inside the
        // first.
        srt.write("1\n00:00:02,000 --> 00:00:04,000\nHello there\n\n2\n00:00:06,000 --> 00:00:07,000\nBye\n\n");
        srt.close();
        // ShadowMediaPlayer needs media info registered for a path before it can prepare it; here
        // the duration is 10000 ms, which the timeline's max then equals.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));

        Player player = startPlayer(app, video);

        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(10000, player.timeline.getMax());

        // The renderer's seek command moves the video to 2.5 s.
        Intent seek = new Intent("com.selteza.android.avrtansport.command.seek");
        seek.putExtra("com.selteza.android.avrtansport.command.seek.key", 2500);
        app.sendBroadcast(seek);
        // After the seek to 2500 ms and 400 ms of looper time, the position must fall between 2500
        // and 4000 ms, inside the first cue.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);

        int position = player.mediaPlayer.getCurrentPosition();
        assertTrue("position " + position, position >= 2500 && position < 4000);
        TextView subtitle = player.subtitleText;
        assertEquals("Hello there", subtitle.getText().toString());

        // Past the cue's end the text is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        assertEquals("", subtitle.getText().toString());

        // Subtitles from the menu: the chooser opens in the video's folder, and the file chosen
        // there is shown at once.
        FileWriter other = new FileWriter(new File(folder.getRoot(), "other.srt"));
        // This cue runs from 4 s to 9 s and covers the current position of about 4.9 s, so it can
        // show as soon as it loads.
        other.write("1\n00:00:04,000 --> 00:00:09,000\nOther words\n\n");
        other.close();
        Menu menu = new RoboMenu(app);
        player.onCreateOptionsMenu(menu);
        // The video_stream_item entry starts the chooser; the started intent is read back from the
        // player's shadow.
        player.onOptionsItemSelected(menu.findItem(R.id.video_stream_item));
        Intent open = shadowOf(player).getNextStartedActivity();
        assertEquals(folder.getRoot().getPath(), open.getStringExtra("video_path_dir"));
        SubtitlesFileChooser chooser = Robolectric.buildActivity(SubtitlesFileChooser.class, open).setup().get();
        ListView files = (ListView) chooser.findViewById(R.id.filechooser_list);
        // Finds "other.srt" by comparing each adapter item and clicks it at its index.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("other.srt".equals(files.getAdapter().getItem(i))) files.performItemClick(files, i, i);
        }
        // Polls up to 5 s, advancing the looper 50 ms per pass, until the new file's text appears.
        long end = System.currentTimeMillis() + 5000;
        while (!"Other words".equals(subtitle.getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("Other words", subtitle.getText().toString());
    }

    @Test
    public void returningToThePlayerResumesWhereTheVideoWas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = folder.newFile("trip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        Player player = startPlayer(app, video);
        // Plays 3 s before leaving. After the lifecycle round trip, the position must be at least
        // 2900 ms, which allows 100 ms of slack.
        shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);

        // The user goes to the home screen and back: the video service is unbound and bound again.
        player.onPause();
        player.onStop();
        player.onStart();
        player.onResume();
        shadowOf(Looper.getMainLooper()).idle();

        int position = player.mediaPlayer.getCurrentPosition();
        assertTrue("position " + position, position >= 2900);
    }

    /**
     * Queues the videos as the browser lists a folder, hands Player the real VideoService binder
     * and opens the first as the local backend does.
     */
    private Player startPlayer(Application app, File... videos) {
        // All queued items share one ParcelUuid, as when several files come from a single listing.
        ParcelUuid listed = new ParcelUuid(UUID.randomUUID());
        for (File video : videos) {
            MediaItemUSBVideo item = new MediaItemUSBVideo(video.getName());
            item.setFilePath(video.getAbsolutePath());
            PlaybackManager.getInstance(app).getPlayer().load(item, listed);
        }

        // runForBinds lets a bind reach a real VideoService, while binding to the playback service
        // is refused.
        TestServices.runForBinds(app, VideoService.class);
        TestServices.refuseBinds(app, TestServices.PLAYBACK_SERVICE);

        Intent intent = new Intent(app, Player.class);
        intent.putExtra("filePath", videos[0].getAbsolutePath());
        intent.putExtra("fileType", "Video");
        intent.putExtra("elapsedTime", 0);
        Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
        // Runs pending main-looper tasks so that binding and preparation have happened before the
        // player is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void unreadableVideoShowsTheErrorDialogAndCancelClosesPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The exception is registered for the path before the file exists; preparing that path
        // then throws, and the player's mediaPlayer stays null.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(folder.getRoot(), "broken.mp4").getAbsolutePath()),
                new java.io.IOException("cannot read"));
        Player player = startPlayer(app, folder.newFile("broken.mp4"));

        assertNull(player.mediaPlayer);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Playback failed (broken.mp4)", shadowOf(error).getTitle().toString());
        // A read failure starts no other activity, so no codec offer is made.
        assertNull(shadowOf(player).getNextStartedActivity());
        // Built again from its class and arguments, as the framework does after a rotation.
        Fragment shown = player.getSupportFragmentManager().findFragmentByTag("video_error");
        ((DialogFragment) Fragment.instantiate(player, shown.getClass().getName(), shown.getArguments()))
                .show(player.getSupportFragmentManager(), "video_error_again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playback failed (broken.mp4)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The negative button of the first dialog closes Player.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void undecodableVideoOffersTheCodecUntilRemindLaterAndNextPlaysTheNextVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File odd = folder.newFile("odd.mkv");
        File next = folder.newFile("next.mp4");
        ShadowMediaPlayer.MediaInfo undecodable = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // An error with extra MEDIA_ERROR_UNSUPPORTED is scheduled 100 ms into playback; the 200
        // ms idle below passes that point.
        undecodable.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(odd.getAbsolutePath()), undecodable);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Player player = startPlayer(app, odd, next);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        // For this error CodecDialog is started first, carrying codec_package from the app's
        // resources.
        Intent offer = shadowOf(player).getNextStartedActivity();
        assertEquals(CodecDialog.class.getName(), offer.getComponent().getClassName());
        assertEquals(app.getString(R.string.codec_package), offer.getStringExtra("codec_package"));
        // Remind later leads to the error dialog, whose positive button moves to next.mp4 and
        // starts it.
        Robolectric.buildActivity(CodecDialog.class, offer).setup().get().findViewById(R.id.remind_later_button).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Playback failed (odd.mkv)", shadowOf(error).getTitle().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next.getAbsolutePath(), player.filePath);
        assertTrue(player.mediaPlayer.isPlaying());

        // Back to the undecodable video: within the reminder's week only the error dialog shows.
        player.previousTrack();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertNotSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void rendererStopClosesPlayerAndEndsTheRenderersWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = folder.newFile("clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        Player player = startPlayer(app, video);
        assertTrue(player.mediaPlayer.isPlaying());

        // A stop through the controller singleton finishes Player.
        PlayerActivityController.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());

        // waitUntilListenerGone blocks, so it runs on its own thread joined for up to 2 s. If that
        // thread is still alive, the listener is cleared before the failing assertion.
        Thread waiter = new Thread(new Runnable() {
            public void run() {
                PlayerActivityController.getInstance().waitUntilListenerGone();
            }
        });
        waiter.start();
        waiter.join(2000);
        boolean stillWaiting = waiter.isAlive();
        if (stillWaiting) {
            PlayerActivityController.getInstance().setPlayerActivityControllerListener(null);
        }
        assertFalse(stillWaiting);
    }

    @Test
    public void lastVideoEndingClosesPlayerUnlessRepeatIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = folder.newFile("short.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Player player = startPlayer(app, video);
        // One cycle turns repeat on. With the 1000 ms video, 1500 ms of clock passes its end:
        // Player stays open and a new MediaPlayer replaces the first.
        player.videoController.cycleRepeatMode();
        assertTrue(player.videoController.isRepeat());
        MediaPlayer first = player.mediaPlayer;

        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertFalse(player.isFinishing());
        assertNotSame(first, player.mediaPlayer);

        // Two more cycles reach a mode with neither repeat nor repeat-one set, so the end of the
        // only video finishes Player.
        player.videoController.cycleRepeatMode();
        player.videoController.cycleRepeatMode();
        assertFalse(player.videoController.isRepeat() || player.videoController.isRepeatOne());
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertTrue(player.isFinishing());
    }
}
