/*
 * Runs on its own thread to add two child sources to a root video or picture source, one for all
 * items and one for albums, and then broadcasts a "Media_object_updated" intent that carries the
 * root's parcel UUID. The root's flow path selects which pair is built. Any other flow path adds
 * nothing, but the broadcast is still sent.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

/**
 * Adds the "all" and "albums" entries to a root video or picture source and broadcasts the update.
 */
class RootSourceLoader extends Thread {
    /**
     * Used only to send the broadcast. The titles are read through MainActivity's application
     * context instead.
     */
    final Context context;
    final PicasaRootFolder browser;

    RootSourceLoader(PicasaRootFolder browser, Context context) {
        this.browser = browser;
        this.context = context;
    }


    @Override
    public void run() {

        Context appContext= MainActivity.getAppContext();

        // The intent is built before either branch, so it goes out whatever the flow path is.
        Intent mediaObjectUpdated = new Intent("Media_object_updated");
        mediaObjectUpdated.putExtra("ID", browser.getParcelUuid());

        if (browser.getFlowPath() == MediaConstants.BrowseRoot.ROOT_SOURCE_VIDEO) {

            PicasaFolderSource all = new PicasaFolderSource(MediaConstants.MediaType.VIDEO, MediaConstants.ItemKind.ALL);
            all.setTitle(appContext.getString(R.string.all));
            all.setFlowPath(MediaConstants.BrowseRoot.ROOT_SOURCE_VIDEO_ALL);


            // Video albums use ItemKind.FOLDER, while the picture branch uses ItemKind.ALBUM.
            PicasaFolderSource albums = new PicasaFolderSource(MediaConstants.MediaType.VIDEO, MediaConstants.ItemKind.FOLDER);
            albums.setTitle(appContext.getString(R.string.albums));
            albums.setFlowPath(MediaConstants.BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS);

            browser.getSubItems().add(all);
            browser.getSubItems().add(albums);

            // Video roots are marked playable, while the picture branch sets selectable instead.
            browser.playable = true;



            // Passes a null error with the sub-item count, which is at least two here because both
            // children were just added.
            browser.showError(null, browser.getSubItems().size());

        } else if (browser.getFlowPath() == MediaConstants.BrowseRoot.ROOT_SOURCE_PICTURE) {

            PicasaFolderSource all = new PicasaFolderSource(MediaConstants.MediaType.PICTURE, MediaConstants.ItemKind.ALL);
            all.setTitle(appContext.getString(R.string.all));
            all.setFlowPath(MediaConstants.BrowseRoot.ROOT_SOURCE_PICTURE_ALL);


            PicasaFolderSource albums = new PicasaFolderSource(MediaConstants.MediaType.PICTURE, MediaConstants.ItemKind.ALBUM);
            albums.setTitle(appContext.getString(R.string.albums));
            albums.setFlowPath(MediaConstants.BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS);

          browser.getSubItems().add(all);
           browser.getSubItems().add(albums);


            browser.selectable = true;



            browser.showError(null, browser.getSubItems().size());

        }

        context.sendBroadcast(mediaObjectUpdated);
    }
}
