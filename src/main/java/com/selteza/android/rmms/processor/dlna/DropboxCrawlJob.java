/*
 * Walks the linked Dropbox account depth-first from the root. Audio, video and image files become
 * media items, and other files are skipped. Items are streamed to the request's listener in
 * batches, with a progress call after every entry. execute spins until DropboxManager reports a
 * link and then starts crawl. A volatile cancel flag is checked between entries, and onComplete
 * follows only an uncancelled crawl.
 */
package com.selteza.android.rmms.processor.dlna;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.structure.MediaItemDropbox;
import com.selteza.android.structure.MediaItemDropboxAudio;
import com.selteza.android.structure.MediaItemDropboxImage;
import com.selteza.android.structure.MediaItemDropboxVideo;
import com.selteza.android.structure.MediaObject;

import java.util.ArrayList;
import java.util.List;

public class DropboxCrawlJob implements Job {

    private QueryCommand request;
    /**
     * Volatile so the crawl loop on the worker thread sees a cancel made from another thread.
     */
    private volatile boolean cancelled = false;

    public DropboxCrawlJob(QueryCommand request) {
        super();
        this.request = request;
    }

    @Override
    public QueryCommand getRequest() {
        return request;
    }

    /**
     * items is one list shared by all recursion levels: it is flushed at 20 entries and at the end
     * of each directory. The method returns quietly when the account is not linked, there is no
     * session, metadata fails or the job is already cancelled.
     */
    private void crawl(String path, Context context, List<MediaObject> items) {
        if (DropboxManager.getInstance().isLinked()) {

            DropboxAPI<AndroidAuthSession> session = DropboxManager.getInstance().getSession();
            if (session == null) {
                return;
            }

            DropboxAPI.Entry entry;
            try {
                // The fourth argument, true, asks for the directory's children in entry.contents.
                entry = session.metadata(path, 0, null, true, null);
            } catch (DropboxException e) {
                e.printStackTrace();
                return;
            }

            // A cancel seen before listing returns without sending onCancelled.
            if (entry == null || entry.contents == null || cancelled) {
                return;
            }

            // count and total describe only the directory being listed, so the progress numbers
            // restart inside each subdirectory.
            int total = entry.contents.size();
            int count = 0;

            for (DropboxAPI.Entry e : entry.contents) {
                if (e.isDir) {
                    Logger.logInfo("MediaContentsSourceAllDropbox crawling directory " + e.fileName());
                    crawl(e.path, context, items);
                } else {

                    String name;

                    // Files carry the listed directory's name, or "Dropbox" when that name is
                    // empty.
                    if (entry.fileName().equals("")) {
                        name = "Dropbox";
                    } else {
                        name = entry.fileName();
                    }

                    MediaItemDropbox dbMediaItem = null;
                    if (e.mimeType.contains("audio")) {
                        dbMediaItem = new MediaItemDropboxAudio(e.path, e.fileName(), context.getString(R.string.unknown), name, null);

                    } else if (e.mimeType.contains("video")) {
                        dbMediaItem = new MediaItemDropboxVideo(e.path, e.fileName(), name, e.f);
                    } else if (e.mimeType.contains("image")) {
                        dbMediaItem = new MediaItemDropboxImage(e.path, e.fileName(), name, e.f);
                    }

                    if (dbMediaItem != null) {
                        Logger.logInfo("MediaContentsSourceAllDropbox adding entry with mimetype " + e.mimeType);
                        items.add(dbMediaItem);
                    }
                }

                count++;

                // For example, the twentieth collected item sends a batch. The same list object is
                // then cleared, so a listener must copy it to keep its contents.
                if (items.size() >= 20) {
                    if (!cancelled) {
                        request.getListener().onReceive(request.getUuid(), items, count, total);
                    }

                    items.clear();
                }

                if (!cancelled) {
                    // A null list marks a progress-only report; for example, the third of eight
                    // entries sends 3 and 8.
                    request.getListener().onReceive(request.getUuid(), null, count, total);
                }

                // Every open directory level sees the flag after a nested level breaks, so
                // onCancelled can be sent more than once.
                if (cancelled) {
                    request.getListener().onCancelled(request.getUuid());
                    break;
                }

            }

            // Sends the fewer than 20 items left when a directory ends.
            if (items.size() > 0 && !cancelled) {
                request.getListener().onReceive(request.getUuid(), items, count, total);
                items.clear();
            }

        }
    }

    @Override
    public void execute(Context context) {
        request.getListener().onStart(request.getUuid());

        ArrayList<MediaObject> items = new ArrayList<>();

        // Yields until the account is linked; a cancel breaks out with onCancelled, and crawl then
        // returns at once because the account is not linked.
        while (!DropboxManager.getInstance().isLinked()) {
            Thread.yield();
            if (cancelled) {
                request.getListener().onCancelled(request.getUuid());
                break;
            }
        }

        crawl("/", context, items);

        // onComplete is sent only when the job was not cancelled.
        if (!cancelled) {
            request.getListener().onComplete(request.getUuid());
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
