package com.selteza.android.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RatingBar;

import com.selteza.android.TestServices;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.BrowsingPlaylist;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Job: the photo slideshow in ImagePlayer advances by itself, rotates the shown photo and saves
 * the rating given on its rating bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePlayerTest {

    @Test
    public void slideshowAdvancesRotatesAndRates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BrowsingPlaylist playlist = (BrowsingPlaylist) BrowsingManager.getInstance()
                .getOrCreatePlaylist(MediaConstants.MediaType.PICTURE);
        playlist.clearPlaylist();
        MediaItemUSBImage first = null;
        for (int i = 0; i < 3; i++) {
            MediaItemUSBImage photo = new MediaItemUSBImage("photo" + i);
            File file = new File(app.getFilesDir(), "photo" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            photo.setFilePath(file.getPath());
            playlist.enqueue(photo);
            if (first == null) {
                first = photo;
            }
        }
        // The playback service selects the chosen photo (the playlist's removeItem selects by id).
        playlist.removeItem(first.getParcelUuid());
        TestServices.refuseBinds(app, TestServices.AUDIO_SERVICE, TestServices.PLAYBACK_SERVICE);

        Intent intent = new Intent(app, ImagePlayer.class);
        intent.putExtra("filePath", first.getFilePath());
        intent.putExtra("fileType", "Image");
        ImagePlayer player = Robolectric.buildActivity(ImagePlayer.class, intent).setup().get();
        Looper looper = Looper.getMainLooper();
        assertEquals(0, playlist.getPosition());

        // Play: after each slide duration (5 s by default) the next photo comes, its full-size
        // load (a loader thread) done in between; from the last photo the show starts over.
        player.pauseButton.performClick();
        for (int next : new int[] {1, 2, 0}) {
            for (int i = 0; i < 10 && playlist.getPosition() != next; i++) {
                Thread.sleep(50);
                shadowOf(looper).idleFor(1, TimeUnit.SECONDS);
            }
            assertEquals(next, playlist.getPosition());
        }
        MediaItem shown = playlist.getCurrentItem();
        assertSame(shown, playlist.getItem(0));

        // Pause holds the photo; then rotate right twice.
        player.pauseButton.performClick();
        shadowOf(looper).idleFor(7, TimeUnit.SECONDS);
        assertEquals(0, playlist.getPosition());
        player.rotateRightButton.performClick();
        player.rotateRightButton.performClick();
        assertEquals(180, (int) shown.getRotation());
        player.rotateLeftButton.performClick();
        assertEquals(90, (int) shown.getRotation());

        // Three steps right on the rating bar rate the photo three stars.
        RatingBar ratingBar = (RatingBar) player.findViewById(R.id.ratings);
        ratingBar.setRating(0);
        for (int i = 0; i < 3; i++) {
            ratingBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        int rating = -1;
        // The rating is saved by a background task.
        long end = System.currentTimeMillis() + 5000;
        while (rating != 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(looper).idle();
            rating = shown.getIndexFor(app);
        }
        assertEquals(3, rating);
    }
}
