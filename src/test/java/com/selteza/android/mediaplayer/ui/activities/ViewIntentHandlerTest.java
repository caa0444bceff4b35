package com.selteza.android.mediaplayer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.selteza.android.TestServices;
import com.selteza.android.browse.FakeMediaStore;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.structure.MediaItem;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A VIEW intent from another app opens the file: the system offers the main screen for media files,
 * ViewIntentHandler finds the file in MediaStore by its path and the playback service plays it on
 * its own; the intent is handled once.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewIntentHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void viewIntentOfAPicturePlaysItSingleShot() throws Exception {
        AviaTheApp app = (AviaTheApp) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File photo = folder.newFile("beach.jpg");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.TITLE, "Beach");
        row.put(MediaStore.Images.Media.DATA, photo.getCanonicalPath());
        row.put(MediaStore.Images.Media.DATE_TAKEN, 1500000000000L);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Only the playback service runs here: binding the others fails.
        TestServices.refuseBinds(app, TestServices.UPNP_HOST, TestServices.QUERY_SERVICE,
                TestServices.AUDIO_SERVICE, TestServices.RENDERER_SERVICE);
        PlaybackService service = TestServices.runForBinds(app, PlaybackService.class);

        // The system offers the main screen for audio, video and pictures, as files and as content.
        PackageManager pm = app.getPackageManager();
        Uri content = Uri.parse("content://media/external/file/1");
        for (Intent other : new Intent[] { new Intent(Intent.ACTION_VIEW).setDataAndType(content, "audio/mpeg"),
                new Intent(Intent.ACTION_VIEW).setDataAndType(content, "video/mp4") }) {
            assertEquals(MainActivity.class.getName(), pm.resolveActivity(other, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(photo), "image/jpeg");
        ActivityInfo viewer = pm.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        view.setClassName(viewer.packageName, viewer.name);
        Robolectric.buildActivity(MainActivity.class, view).setup();
        shadowOf(Looper.getMainLooper()).idle();

        MediaItem playing = service.getCurrentMediaItem();
        assertNotNull(playing);
        assertEquals(MediaType.PICTURE, playing.getMediaType());
        assertEquals("Beach", playing.getTitle());
        assertEquals("", view.getAction());
    }
}
