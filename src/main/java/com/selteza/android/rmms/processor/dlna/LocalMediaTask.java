package com.selteza.android.rmms.processor.dlna;

import android.content.Context;

import com.selteza.android.browse.MediaLoader;
import com.selteza.android.browse.PicasaSourceFactory;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;

import java.util.ArrayList;
import java.util.Vector;

/**
 *         Loads the media of the requested category from the local device.
 */
public class LocalMediaTask implements Job {

    /** The cancelled. */
    private boolean cancelled = false;

    /** The request. */
    private QueryCommand request;

    /** The item count. */
    private int itemCount;

    /** The query. */
    MediaLoader query = null;

    /** The query factory. */
    PicasaSourceFactory queryFactory = new PicasaSourceFactory();

    /**
     * Instantiates a new local media task.
     * 
     * @param request
     *            the request
     */
    public LocalMediaTask(QueryCommand request) {
        this.request = request;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.selteza.android.rmms.processor.dlna.Job#getRequest()
     */
    @Override
    public QueryCommand getRequest() {
        return request;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.selteza.android.rmms.processor.dlna.Job#execute(android.content.
     * Context)
     */
    @Override
    public void execute(Context context) {
        
        // The loader is created before the start callback. If it is null, no items are loaded and
        // itemCount keeps its previous value, which is 0 on first use.
        query = queryFactory.createSource(context, MainActivity.getAuthMode());

        // onStart is sent before the command cast, so a non-scan command still gets a start and a
        // completion, but no error.
        request.getListener().onStart(request.getUuid());

        SourceScanTask task;

        try {
            task = (SourceScanTask) request.getCommand();
        } catch (ClassCastException ex) {
            request.getListener().onComplete(request.getUuid());
            return;
        }

        Logger.logDebug("About to execute " + task);

        // Abort now if we've been cancelled prematurely.
        if (cancelled) {
            request.getListener().onCancelled(request.getUuid());
            return;
        }

        Vector items = new Vector();

        // Only categories aligned with state are propagated.
         MediaCategory category = task.getState();

        MediaType mediaType;

        // Categories other than song, photo and video fall back to audio.
        switch (category) {
            case MUSIC_SONG:
                mediaType = MediaType.AUDIO;
                break;
            case PHOTO_PHOTO:
                mediaType = MediaType.PICTURE;
                break;
            case VIDEO_VIDEO:
                mediaType = MediaType.VIDEO;
                break;
            default:
                mediaType = MediaType.AUDIO;
                break;
        }

        if (query != null)
        this.itemCount = query.loadItems(mediaType, items);
        
        // All items are sent in one onReceive, with the count as both progress and total. The
        // list is copied, so the clear below leaves the listener's list intact.
        request.getListener().onReceive(request.getUuid(), new ArrayList(items), itemCount,
                itemCount);
        
        items.clear();
        
        try {
            // Completion is sent one second after the items. An interrupt is only logged, and
            // completion is still sent.
            Thread.currentThread().sleep(1000);
        } catch (InterruptedException e) {
            Logger.logDebug("Thread interuppted during sleep");
        }
        
        request.getListener().onComplete(request.getUuid());
    }

    /*
     * (non-Javadoc)
     * @see
     * com.selteza.android.rmms.processor.dlna.Job#cancel()
     */
    @Override
    public void cancel() {
        // Only checked once, before loading, so a cancel during loadItems does not stop the
        // delivery.
        cancelled = true;
    }
}
