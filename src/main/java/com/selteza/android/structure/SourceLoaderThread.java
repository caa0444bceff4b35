/*
 * Background loader that fills a SourceRoot with its child entries and then broadcasts an update
 * carrying the root's parcel UUID. For a video or picture root it adds an All entry and an Albums
 * entry, each a FacebookFolderSource, sets a flag on the root, and calls showError to run the
 * listener and set loaded. It runs on its own thread, started by SourceRoot.attach after the
 * sub-item list is reset.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

class SourceLoaderThread extends Thread {

    final SourceRoot owner;
    final Context context;

    SourceLoaderThread(SourceRoot root, Context context) {
        this.owner = root;
        this.context = context;
    }

    @Override
    public void run() {
        // The intent is built first so the broadcast at the end goes out on every path.
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", owner.getParcelUuid());
        // Titles come from MainActivity's application context, while the broadcast uses the
        // context that was passed in.
        Context ctxt = MainActivity.getAppContext();

        if (owner.getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO) {

            FacebookFolderSource allEntry = new FacebookFolderSource(MediaType.VIDEO, ItemKind.ALL);
            allEntry.setTitle(ctxt.getString(R.string.all));
            allEntry.setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO_ALL);
            FacebookFolderSource albumsEntry = new FacebookFolderSource(MediaType.VIDEO, ItemKind.FOLDER);
            albumsEntry.setTitle(ctxt.getString(R.string.albums));
            albumsEntry.setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS);
            owner.getSubItems().add(allEntry);
            owner.getSubItems().add(albumsEntry);
            // Marks the parent, not the children; picture roots get selectable instead.
            owner.playable = true;

            // A null message with size 2 signals that loading is complete.
            owner.showError(null, owner.getSubItems().size());

        } else if (owner.getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE) {
            FacebookFolderSource allEntry = new FacebookFolderSource(MediaType.PICTURE, ItemKind.ALL);
            allEntry.setTitle(ctxt.getString(R.string.all));
            allEntry.setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE_ALL);
            FacebookFolderSource albumsEntry = new FacebookFolderSource(MediaType.PICTURE, ItemKind.FOLDER);
            albumsEntry.setTitle(ctxt.getString(R.string.albums));
            albumsEntry.setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS);
            owner.getSubItems().add(allEntry);
            owner.getSubItems().add(albumsEntry);
            owner.selectable = true;

            owner.showError(null, owner.getSubItems().size());
        }
        // Also sent for a root whose flow path is neither video nor picture, such as the music
        // root. In that case no children are added, the listener is not run and loaded stays
        // false.
        context.sendBroadcast(intent);
    }
}
