/*
 * Runs one picture download end to end. MediaDownloader.downloadItem queues a request on
 * DownloadManager and opens the downloads screen; the test checks the request's URI, destination,
 * MIME type and network types through Robolectric's shadow. It then writes a real JPEG at the
 * destination, marks the request successful and delivers the completion broadcast to
 * DownloadCompleteIntentReceiver by hand. Finally it reads the EXIF GPS date stamp from the file
 * and checks that the date remembered for the file name was removed.
 */
package com.selteza.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.DownloadCompleteIntentReceiver;
import com.selteza.android.structure.MediaItemDLNAImage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Download: an item's download goes through MediaDownloader to DownloadManager (into the
 * public pictures folder, off mobile data), and DownloadCompleteIntentReceiver writes the item's
 * remembered date into the finished JPEG's EXIF.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void pictureIsDownloadedAndCompletionStampsItsDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaItemDLNAImage picture = new MediaItemDLNAImage("http://127.0.0.1:8200/MediaItems/22.jpg", "Beach", "", "",
                "", "22", "1", "", -1, MediaType.PICTURE);
        // The remembered date; the EXIF check below only holds if this string is taken as seconds
        // since the epoch.
        picture.setDate("1000000000");

        // Clears requests left by earlier tests, so the count below sees only this download.
        ShadowDownloadManager.reset();
        MediaDownloader.downloadItem(picture, app);

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        assertEquals(1, shadowDm.getRequestCount());
        // With exactly one request queued, its id is whichever of 0 or 1 returns a request from
        // the shadow.
        long id = shadowDm.getRequest(0) != null ? 0 : 1;
        DownloadManager.Request request = shadowDm.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals(Uri.parse("http://127.0.0.1:8200/MediaItems/22.jpg"), shadowRequest.getUri());
        // The file name comes from the item's title, "Beach", with a .jpg extension, under the
        // public pictures folder.
        assertTrue(shadowRequest.getDestination().toString(), shadowRequest.getDestination().getPath().endsWith("/Pictures/avia/Beach.jpg"));
        assertEquals("image/jpeg", shadowRequest.getMimeType());
        // The NETWORK_MOBILE bit must be clear, so the download is not allowed over mobile data.
        assertEquals(0, shadowRequest.getAllowedNetworkTypes() & DownloadManager.Request.NETWORK_MOBILE);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shown.getAction());

        // The download finishes: the file is there and the completion broadcast arrives.
        File file = new File(shadowRequest.getDestination().getPath());
        file.getParentFile().mkdirs();
        // A real 4x4 JPEG is written so the receiver has a file whose EXIF it can open and
        // rewrite.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion is delivered by calling the receiver directly with the same download id.
        new DownloadCompleteIntentReceiver().onReceive(app,
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // The GPS date tag holds the UTC date only.
        assertEquals("2001:09:09", new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
        // The remembered date is used once.
        assertNull(app.getSharedPreferences("com.selteza.android.download.file.device.type", 0).getString("Beach.jpg", null));
    }
}
