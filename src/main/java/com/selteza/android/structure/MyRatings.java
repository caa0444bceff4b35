/*
 * Browse node for items filtered by star rating, covering music, video and pictures. attach()
 * dispatches on the node's flow path. At a rating root it adds five star-folder children to the
 * sub-item list, broadcasts an update for this node, and then calls showError to run the listener
 * and set loaded. At a star-folder path it starts an ItemLoadTask on a new thread with a star
 * count from 1 to 5. isReady reports loaded, which showError or release sets.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.loader.ItemLoadTask;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.playback.PlaybackManager;

public class MyRatings extends DeviceSource implements PlayerController {

    /**
     * Uses an empty title; the caller can set one later, as addRatingFolders does.
     */
    public MyRatings(MediaType type, ItemKind kind) {
        this(type, "", kind);
    }

    public MyRatings(MediaType type, String name, ItemKind kind) {
        super();
        setMediaType(type);
        setTitle(name);
        setCallback(kind);
    }

    /**
     * Maps the flow path to a media type for the loader. Only video paths get a playback
     * controller; audio and picture paths pass a null queue. A flow path not listed here leaves
     * type null as well.
     */
    private void loadRatingItems(Context context, ContentResolver resolver, int starNumber) {

        MediaType type = null;
        PlaybackManager.PlaybackController queue = null;

        switch (this.getFlowPath()) {
            case ROOT_PICTURE_RATINGS_1_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_2_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_3_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_4_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_5_STAR:
                type = MediaType.PICTURE;
                break;
            case ROOT_MUSIC_RATINGS_1_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_2_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_3_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_4_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_5_STAR:
                type = MediaType.AUDIO;
                break;
            case ROOT_VIDEO_RATINGS_1_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_2_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_3_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_4_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_5_STAR:
                type = MediaType.VIDEO;
                queue = PlaybackManager.getInstance(context).video();
                break;
        }

        ItemLoadTask thread = new ItemLoadTask(this, type, resolver, context, starNumber, queue);
        // Runs the task on a new thread so attach returns at once.
        new Thread(thread).start();
    }

    private void addRatingFolders(Context context) {

        // The intent carries this node's parcel UUID so receivers can tell which object gained
        // children.
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", this.getParcelUuid());

        MediaType type = null;
        switch (this.getFlowPath()) {
            case ROOT_PICTURE_RATINGS:
                type = MediaType.PICTURE;
                break;
            case ROOT_MUSIC_RATINGS:
                type = MediaType.AUDIO;
                break;
            case ROOT_VIDEO_RATINGS:
                type = MediaType.VIDEO;
                break;
        }

        // Any flow path other than the three rating roots leaves type null, so nothing is added or
        // broadcast and the listener is not run.
        if (null != type) {

            // Titles are resolved through the application context, not the context passed to
            // attach.
            Context ctxt = AviaTheApp.getInstance().getApplicationContext();

            DeviceSource item1 = new MyRatings(type, ItemKind.DIRECTORY);
            item1.setTitle(ctxt.getString(R.string.star1));

            DeviceSource item2 = new MyRatings(type, ItemKind.DIRECTORY);
            item2.setTitle(ctxt.getString(R.string.star2));

            DeviceSource item3 = new MyRatings(type, ItemKind.DIRECTORY);
            item3.setTitle(ctxt.getString(R.string.star3));

            DeviceSource item4 = new MyRatings(type, ItemKind.DIRECTORY);
            item4.setTitle(ctxt.getString(R.string.star4));

            DeviceSource item5 = new MyRatings(type, ItemKind.DIRECTORY);
            item5.setTitle(ctxt.getString(R.string.star5));

            // Each branch also sets one flag on this parent node, not on the children: favorite
            // for audio, playable for video, selectable for pictures.
            switch (type) {
                case AUDIO:
                    item1.setFlowPath(BrowseRoot.ROOT_MUSIC_RATINGS_1_STAR_OR_MORE);
                    item2.setFlowPath(BrowseRoot.ROOT_MUSIC_RATINGS_2_STAR_OR_MORE);
                    item3.setFlowPath(BrowseRoot.ROOT_MUSIC_RATINGS_3_STAR_OR_MORE);
                    item4.setFlowPath(BrowseRoot.ROOT_MUSIC_RATINGS_4_STAR_OR_MORE);
                    item5.setFlowPath(BrowseRoot.ROOT_MUSIC_RATINGS_5_STAR);
                    favorite = true;
                    break;
                case VIDEO:
                    item1.setFlowPath(BrowseRoot.ROOT_VIDEO_RATINGS_1_STAR_OR_MORE);
                    item2.setFlowPath(BrowseRoot.ROOT_VIDEO_RATINGS_2_STAR_OR_MORE);
                    item3.setFlowPath(BrowseRoot.ROOT_VIDEO_RATINGS_3_STAR_OR_MORE);
                    item4.setFlowPath(BrowseRoot.ROOT_VIDEO_RATINGS_4_STAR_OR_MORE);
                    item5.setFlowPath(BrowseRoot.ROOT_VIDEO_RATINGS_5_STAR);
                    playable = true;
                    break;
                case PICTURE:
                    item1.setFlowPath(BrowseRoot.ROOT_PICTURE_RATINGS_1_STAR_OR_MORE);
                    item2.setFlowPath(BrowseRoot.ROOT_PICTURE_RATINGS_2_STAR_OR_MORE);
                    item3.setFlowPath(BrowseRoot.ROOT_PICTURE_RATINGS_3_STAR_OR_MORE);
                    item4.setFlowPath(BrowseRoot.ROOT_PICTURE_RATINGS_4_STAR_OR_MORE);
                    item5.setFlowPath(BrowseRoot.ROOT_PICTURE_RATINGS_5_STAR);
                    selectable = true;
                    break;
            }

            // Children are appended in order 1 to 5. The list is not reset here, so a second
            // attach on the same root appends another five.
            getSubItems().add(item1);
            getSubItems().add(item2);
            getSubItems().add(item3);
            getSubItems().add(item4);
            getSubItems().add(item5);
            // The broadcast goes out before showError, so receivers are notified before the
            // listener runs and before loaded becomes true.
            context.sendBroadcast(intent);
            // A null message with the child count acts as the completion signal: it runs the
            // listener and sets loaded.
            showError(null, getSubItems().size());
        }
    }

    /**
     * Ignored; the URL is discarded.
     */
    @Override
    public void setUrl(String url) {

    }

    /**
     * Ignored; the path is discarded.
     */
    @Override
    public void setPath(String path) {

    }

    /**
     * Ignored; the id is discarded.
     */
    @Override
    public void setId(String id) {

    }

    @Override
    public String getPath() {
        return null;
    }

    /**
     * Only sets loaded, so isReady returns true even if a load never finished.
     */
    @Override
    public void release() {
        loaded = true;
    }

    /**
     * errorMessage and size are not used. The listener, if set, always runs before loaded is set
     * to true.
     */
    @Override
    public void showError(String errorMessage, int size) {
        if (null != listener) {
            listener.execute();
        }
        loaded = true;
    }

    @Override
    public String notifyListeners() {
        return null;
    }

    /**
     * Flow paths not listed here do nothing, so loaded stays false unless release is called.
     */
    @Override
    public void attach(Context context) {
        ContentResolver resolver = context.getContentResolver();
        switch (this.getFlowPath()) {
            case ROOT_MUSIC_RATINGS:
            case ROOT_VIDEO_RATINGS:
            case ROOT_PICTURE_RATINGS:
                addRatingFolders(context);
                break;
            case ROOT_MUSIC_RATINGS_1_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_1_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_1_STAR_OR_MORE:
                loadRatingItems(context, resolver, 1);
                break;
            case ROOT_MUSIC_RATINGS_2_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_2_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_2_STAR_OR_MORE:
                loadRatingItems(context, resolver, 2);
                break;
            case ROOT_PICTURE_RATINGS_3_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_3_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_3_STAR_OR_MORE:
                loadRatingItems(context, resolver, 3);
                break;
            case ROOT_PICTURE_RATINGS_4_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_4_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_4_STAR_OR_MORE:
                loadRatingItems(context, resolver, 4);
                break;
            case ROOT_PICTURE_RATINGS_5_STAR:
            case ROOT_MUSIC_RATINGS_5_STAR:
            case ROOT_VIDEO_RATINGS_5_STAR:
                loadRatingItems(context, resolver, 5);
                break;
        }
    }

    @Override
    public int getSize() {
        // Returns a drawable resource id, not a count.
        return R.drawable.btn_my_ratings;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }
}
