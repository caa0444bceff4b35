/*
 * Loads albums, photos and videos as JSON feeds through PicasaRequestClient using GoogleAuth's
 * access token. Feed entries become MediaItemPicasaImage, MediaItemPicasaVideo or
 * PicasaFolderSource objects. loadItems collects items from every album into one list. attachTo
 * pages every album's items into one target. removeItem adds one folder per album under a target.
 * refreshItem pages one folder's album into that folder. Photo feeds are read 10 entries at a time
 * from position 1 until a page is empty or fails to parse. cancelled is checked between entries
 * and again under this instance's lock before every add.
 */
package com.selteza.android.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.picasa.GoogleAuth;
import com.selteza.android.picasa.PicasaRequestClient;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItemPicasaImage;
import com.selteza.android.structure.MediaItemPicasaVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.PicasaFolderSource;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicasaMediaSource extends MediaLoader {
    /**
     * Video controller from PlaybackManager, taken once at construction. fetchPhotos and
     * refreshItem enqueue every accepted video on it under the target's parcel UUID.
     */
    private PlaybackManager.PlaybackController playbackStore = null;
    private Context context = null;
    /**
     * Obtained once from MainActivity. Its access token is read again and set on client at the
     * start of loadItems, attachTo and removeItem, and before every page in refreshItem, so each
     * run uses the token auth holds at that moment.
     */
    private GoogleAuth auth = null;
    private PicasaRequestClient client = null;


    public PicasaMediaSource(Context context) {
        this.context = context;
        playbackStore = PlaybackManager.getInstance(context).video();
        auth = MainActivity.getGoogleAuth();
        client = new PicasaRequestClient(context);
    }

    /**
     * Text values in the feed are objects holding the string under "$t". A missing "title" object
     * gives an empty string. A title object without "$t" throws JSONException, which makes callers
     * skip the entry.
     */
    private String parseTitle(JSONObject jentry) throws JSONException {
        JSONObject title = jentry.optJSONObject("title");
        return (title != null) ? title.getString("$t") : "";
    }

    /**
     * Returns the "entry" array of the "feed" object. It returns null when the text is not valid
     * JSON or either key is absent, and every caller treats null like an empty page and stops.
     * Parse errors are printed and otherwise swallowed.
     */
    private JSONArray parseFeed(final String feed) {
        JSONObject jobj = null;
        JSONArray jentries = null;

        try {
            jobj = new JSONObject(feed);

            JSONObject jfeed = jobj.optJSONObject("feed");
            if ( jfeed != null ) {
                jentries = jfeed.optJSONArray("entry");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jentries;
    }

    /**
     * Returns null, without throwing, when the entry has no "gphoto$id" object.
     */
    private String parseAlbumId(JSONObject jentry) throws JSONException {
        JSONObject albumId = jentry.optJSONObject("gphoto$id");
        return (albumId != null) ? albumId.getString("$t") : null;
    }

    /**
     * Returns the raw "$t" string, which is passed to setDate unconverted. Returns null when
     * "gphoto$timestamp" is absent.
     */
    private String parseTimestamp(JSONObject jentry) throws JSONException {
        JSONObject albumId = jentry.optJSONObject("gphoto$timestamp");
        return (albumId != null) ? albumId.getString("$t") : null;
    }

    /**
     * Only the first "media$thumbnail" element is read. Any missing level yields null. A thumbnail
     * object lacking "url" throws, so the callers drop the whole entry and not just its thumbnail.
     */
    private String parseThumbnailUrl(JSONObject jentry) throws JSONException {
        String url = null;

        JSONObject mediaGroup = jentry.optJSONObject("media$group");
        if ( mediaGroup != null ) {
            JSONArray thumbnails = mediaGroup.optJSONArray("media$thumbnail");
            if ( thumbnails != null ) {
                JSONObject thumbnail = thumbnails.optJSONObject(0);
                if ( thumbnail != null ) {
                    url = thumbnail.getString("url");
                }
            }
        }
        return url;
    }

    /**
     * Judges the entry by the last "media$content" element alone, which must have medium "image".
     * With an empty array the index is -1, optJSONObject returns null, and so does this method. A
     * last element without "medium" throws JSONException.
     */
    private String parseImageUrl(JSONObject jentry) throws JSONException {
        String url = null;

        JSONObject mediaGroup = jentry.optJSONObject("media$group");
        if ( mediaGroup != null ) {
            JSONArray mediaContents = mediaGroup.optJSONArray("media$content");
            if ( mediaContents != null ) {
                JSONObject mediaContent = mediaContents.optJSONObject(mediaContents.length() - 1); // last object
                if ( mediaContent != null && mediaContent.getString("medium").equals("image") ) {
                    url = mediaContent.getString("url");
                }
            }
        }
        return url;
    }

    /**
     * Works like parseImageUrl but accepts only a last content element whose medium is "video".
     * Together the two methods split entries into pictures and videos, and an entry matching
     * neither is skipped.
     */
    private String parseVideoUrl(JSONObject jentry) throws JSONException {
        String url = null;

        JSONObject mediaGroup = jentry.optJSONObject("media$group");
        if ( mediaGroup != null ) {
            JSONArray mediaContents = mediaGroup.optJSONArray("media$content");
            if ( mediaContents != null ) {
                JSONObject mediaContent = mediaContents.optJSONObject(mediaContents.length() - 1); // last object
                if ( mediaContent != null && mediaContent.getString("medium").equals("video") ) {
                    url = mediaContent.getString("url");
                }
            }
        }
        return url;
    }

    /**
     * Returns the number of photo-feed entries read across all albums, not the number added,
     * because fetchAlbumPhotos counts whole pages before filtering. For any type other than
     * PICTURE or VIDEO, the album list is still requested but 0 is returned and items is left
     * untouched.
     */
    @Override
    public int loadItems(MediaType type, Vector<MediaObject> items) {
        int count = 0;
        client.setAccessToken(auth.getAccessToken());
        JSONArray jentries = parseFeed(client.requestAlbumList());

        switch (type) {
            case PICTURE:
            case VIDEO:
                if (jentries != null) {
                    int i = 0;
                    JSONObject jentry = jentries.optJSONObject(i++);
                    // optJSONObject returns null past the end of the array and for any element
                    // that is not an object, so the walk stops at the first such element.
                    while (jentry != null) {

                        if (cancelled) {
                            break;
                        }

                        try {
                            String albumId = parseAlbumId(jentry);
                            String title = parseTitle(jentry);

                            // A JSONException from the id or title skips just this album. A
                            // missing id is not an exception and is passed on as null.
                            count += fetchAlbumPhotos(albumId, title, type, items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jentry = jentries.optJSONObject(i++);
                    }
                }
                break;

        }

        return count;
    }

    /**
     * Pages one album into items, sets albumTitle on each item, and returns the raw entry count.
     * It sets no token, so the caller must already have set one on client. For example, pages of
     * 10, 10 and 3 entries are requested at positions 1, 11 and 21 and count reaches 23; the loop
     * ends once a later request returns no entries.
     */
    public int fetchAlbumPhotos(String albumId, String albumTitle, MediaType type, Vector<MediaObject> items) {
        int curpos = 1;
        int count = 0;

        while (true) {

            if (cancelled) {
                break;
            }

            JSONArray jentries = parseFeed(client.requestPhotoListRange(albumId, curpos, 10));

            // A page that fails to parse also ends paging here, so one bad response stops the rest
            // of the album as if it were finished.
            if (jentries == null || jentries.length() == 0) {
                break;
            }

            curpos += 10;
            // Counted before filtering, so entries of the other medium or with broken fields are
            // included.
            count += jentries.length();

            switch (type) {
                case PICTURE:
                    if (jentries != null) {
                        int j = 0;
                        JSONObject jentry = jentries.optJSONObject(j++);
                        while (jentry != null) {
                            // This break leaves only the entry walk. The page is not requested
                            // again, and the cancelled check at the top of the outer loop then
                            // stops paging.
                            if (cancelled) {
                                break;
                            }

                            try {
                                MediaItemPicasaImage item = new MediaItemPicasaImage();

                                // The pattern deletes every dot followed by a run of word
                                // characters. "IMG_1234.JPG" becomes "IMG_1234", "my.trip.png"
                                // becomes "my", and "v1.2 final" becomes "v1 final".
                                String name = parseTitle(jentry).replaceAll("[\\.](\\w)*", "");
                                item.setAlbum(albumTitle);
                                item.setTitle(name);

                                String url = parseImageUrl(jentry);
                                // Entries without an image URL, such as those whose last content
                                // is a video, are dropped here after the item was already built.
                                if (url != null) {
                                    item.setFilePath(url);
                                    item.setThumbnailPath(parseThumbnailUrl(jentry));
                                    item.setDate(parseTimestamp(jentry));
                                    // cancelled is checked again while holding this instance's
                                    // lock, so an item built just before cancellation is discarded
                                    // rather than appended.
                                    synchronized (this) {
                                        if ( !cancelled ) {
                                            items.add(item);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            jentry = jentries.optJSONObject(j++);
                        }
                    }
                    break;

                // Follows the same steps as PICTURE, but parseVideoUrl selects the entries and
                // MediaItemPicasaVideo holds them.
                case VIDEO:
                    if (jentries != null) {
                        int j = 0;
                        JSONObject jentry = jentries.optJSONObject(j++);
                        while (jentry != null) {

                            if (cancelled) {
                                break;
                            }

                            try {
                                MediaItemPicasaVideo item = new MediaItemPicasaVideo();
                                String name = parseTitle(jentry).replaceAll("[\\.](\\w)*", "");
                                item.setAlbum(albumTitle);
                                item.setTitle(name);
                                String url = parseVideoUrl(jentry);
                                if (url != null) {
                                    item.setFilePath(url);
                                    item.setThumbnailPath(parseThumbnailUrl(jentry));
                                    item.setDate(parseTimestamp(jentry));
                                    synchronized (this) {
                                        if ( !cancelled ) {
                                            items.add(item);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jentry = jentries.optJSONObject(j++);
                        }
                    }
                    break;
            }
        }
        return count;
    }

    /**
     * Pages every album's items into the one target through fetchPhotos with isAttachTo true.
     * Target therefore receives a broadcast and showError after each page of each album, and the
     * cast requires it to implement PlayerController. Album titles are not used and nothing is
     * counted. Process.setThreadPriority changes the calling thread, which stays at background
     * priority afterwards.
     */
    @Override
    public void attachTo(MediaType type, MediaObject target) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        client.setAccessToken(auth.getAccessToken());
        JSONArray jentries = parseFeed(client.requestAlbumList());

        // For types other than PICTURE and VIDEO, only the album list is requested.
        switch (type) {
            case PICTURE:
            case VIDEO:
                if (jentries != null) {
                    int i = 0;
                    JSONObject jentry = jentries.optJSONObject(i++);
                    while (jentry != null) {

                        if (cancelled) {
                            break;
                        }

                        try {
                            String albumId = parseAlbumId(jentry);
                            fetchPhotos(albumId, type, target, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jentry = jentries.optJSONObject(i++);
                    }
                }
                break;

        }
    }

    /**
     * Rebuilds target's sub-items as one PicasaFolderSource per album. It then broadcasts and
     * reports 0 through showError once at the end, so target must implement PlayerController.
     */
    @Override
    public void removeItem(MediaObject target) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        MediaType type = target.getMediaType();
        Vector<MediaObject> items = target.getSubItems();
        Intent intent = new Intent("Media_object_updated");

        // The ID extra is added only when a parcel UUID exists. fetchPhotos and refreshItem put it
        // without this check.
        if(target.getParcelUuid() != null)
            intent.putExtra("ID", target.getParcelUuid());
        client.setAccessToken(auth.getAccessToken());
        JSONArray jentries = parseFeed(client.requestAlbumList());

        // root stays null for any type other than PICTURE or VIDEO, and every folder then gets a
        // null flow path.
        BrowseRoot root = null;

        switch (type) {
            case PICTURE:
                root = BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM;
                break;

            case VIDEO:
                root = BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM;
                break;
        }

        if (jentries != null) {
            int i = 0;
            JSONObject jentry = jentries.optJSONObject(i++);
            while (jentry != null) {

                if (cancelled) {
                    break;
                }

                try {
                    String albumId = parseAlbumId(jentry);
                    String title = parseTitle(jentry);

                    PicasaFolderSource folder = new PicasaFolderSource(type, ItemKind.FOLDER);
                    folder.setTitle(title);
                    // The album id travels in the account name, where refreshItem reads it back to
                    // request this album's photos.
                    folder.setAccountName(albumId);
                    folder.setFlowPath(root);

                    // The flag is raised before the cancelled check below, so it can be set even
                    // when this folder is then not added.
                    if (type.equals(MediaType.PICTURE)) {
                        target.selectable = true;
                    } else {
                        target.playable = true;
                    }

                    synchronized (this) {
                        if ( !cancelled ) {
                            // Folders are appended to whatever getSubItems returned, and this
                            // method removes nothing beforehand.
                            items.add(folder);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jentry = jentries.optJSONObject(i++);
            }
        }

        // Runs once after the loop, even when the album list failed to parse or the walk was
        // cancelled, so the target is notified in those cases too.
        context.sendBroadcast(intent);
        ((PlayerController) target).showError(MediaConstants.RESULT_CODE, 0);
    }

    /**
     * Pages one album into target's sub-items. Each accepted photo is enqueued with
     * BrowsingManager and each accepted video on playbackStore, both under target's parcel UUID.
     * With isAttachTo false nothing is broadcast; with true each page ends in a broadcast and a
     * showError call. It sets no token, so the caller must already have set one on client.
     */
    public void fetchPhotos(String albumId, MediaType type, MediaObject target, boolean isAttachTo ) {
        int curpos = 1;

        while (true) {

            if (cancelled) {
                break;
            }

            // items and intent are taken again on every round, so each broadcast carries target's
            // current parcel UUID, even when it is null.
            Vector<MediaObject> items = target.getSubItems();
            Intent intent = new Intent("Media_object_updated");
            intent.putExtra("ID", target.getParcelUuid());

            JSONArray jentries = parseFeed(client.requestPhotoListRange(albumId, curpos, 10));

            if (jentries == null || jentries.length() == 0) {
                break;
            }

            // curpos moves by the requested size of 10 whatever the page length, so a short page
            // is followed by one more request.
            curpos += 10;

            switch (type) {
                case PICTURE:
                    if (jentries != null) {
                        int j = 0;
                        JSONObject jentry = jentries.optJSONObject(j++);
                        while (jentry != null) {
                            if (cancelled) {
                                break;
                            }

                            try {
                                MediaItemPicasaImage item = new MediaItemPicasaImage();

                                String name = parseTitle(jentry).replaceAll("[\\.](\\w)*", "");
                                // Unlike fetchAlbumPhotos, no album title is set here.
                                item.setTitle(name);

                                String url = parseImageUrl(jentry);
                                if (url != null) {
                                    item.setFilePath(url);
                                    item.setThumbnailPath(parseThumbnailUrl(jentry));
                                    item.setDate(parseTimestamp(jentry));

                                    synchronized (this) {
                                        if ( !cancelled )
                                        {
                                            // The add, the enqueue and the flag share one lock and
                                            // one cancelled check, so an item reaches all three or
                                            // none of them.
                                            items.add(item);

                                            BrowsingManager.enqueue(target.getParcelUuid(), item);
                                            target.selectable = true;
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jentry = jentries.optJSONObject(j++);
                        }
                    }

                    // This fires per page, not per album, and always passes 0. Pages of 10, 10 and
                    // 5 give three broadcasts and three showError calls.
                    if (isAttachTo) {
                        context.sendBroadcast(intent);
                        ((PlayerController) target).showError(MediaConstants.RESULT_CODE, 0);
                    }

                    break;

                case VIDEO:
                    if (jentries != null) {
                        int j = 0;
                        JSONObject jentry = jentries.optJSONObject(j++);
                        while (jentry != null) {
                            if (cancelled) {
                                break;
                            }

                            try {
                                MediaItemPicasaVideo item = new MediaItemPicasaVideo();
                                String name = parseTitle(jentry).replaceAll("[\\.](\\w)*", "");
                                item.setTitle(name);
                                String url = parseVideoUrl(jentry);

                                if (url != null) {
                                    item.setFilePath(url);
                                    item.setThumbnailPath(parseThumbnailUrl(jentry));
                                    item.setDate(parseTimestamp(jentry));
                                    synchronized (this) {
                                        if ( !cancelled ) {
                                            // Videos go to the playback controller instead of
                                            // BrowsingManager and mark target playable rather than
                                            // selectable.
                                            items.add(item);

                                            playbackStore.enqueue(item, target.getParcelUuid());
                                            target.playable = true;
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            jentry = jentries.optJSONObject(j++);
                        }
                    }
                    if (isAttachTo) {
                        context.sendBroadcast(intent);
                        ((PlayerController) target).showError(MediaConstants.RESULT_CODE, 0);
                    }
                    break;
            }
        }
    }

    /**
     * Reloads one album folder. target must be a PicasaFolderSource whose account name holds the
     * album id, as the folders built by removeItem and AlbumFolderCallback do. Broadcasts and
     * calls showError after every page.
     */
    @Override
    public void refreshItem(MediaObject target) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        int curpos = 1;

        while (true) {

            if (cancelled) {
                break;
            }

            MediaType type = target.getMediaType();
            Vector<MediaObject> items = target.getSubItems();
            Intent intent = new Intent("Media_object_updated");
            intent.putExtra("ID", target.getParcelUuid());

            // The token is set again before every page, unlike fetchAlbumPhotos and fetchPhotos,
            // which rely on the caller.
            client.setAccessToken(auth.getAccessToken());
            // Any target that isn't a PicasaFolderSource throws ClassCastException here.
            JSONArray jentries = parseFeed(client.requestPhotoListRange(((PicasaFolderSource)target).getAccountName(), curpos, 10));

            if (jentries == null || jentries.length() == 0) {
                break;
            }

            curpos += 10;

            // For a type other than PICTURE or VIDEO the switch does nothing, yet pages keep being
            // requested until one comes back empty or unparsable.
            switch (type) {
                case PICTURE:
                    if (jentries != null) {
                        int j = 0;
                        JSONObject jentry = jentries.optJSONObject(j++);
                        while (jentry != null) {
                            if (cancelled) {
                                break;
                            }

                            try {
                                MediaItemPicasaImage item = new MediaItemPicasaImage();

                                String name = parseTitle(jentry).replaceAll("[\\.](\\w)*", "");
                                item.setTitle(name);

                                String url = parseImageUrl(jentry);
                                if (url != null) {
                                    item.setFilePath(url);
                                    item.setThumbnailPath(parseThumbnailUrl(jentry));
                                    item.setDate(parseTimestamp(jentry));

                                    synchronized (this) {
                                        if ( !cancelled )
                                        {
                                            items.add(item);

                                            BrowsingManager.enqueue(target.getParcelUuid(), item);
                                            target.selectable = true;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jentry = jentries.optJSONObject(j++);
                        }
                    }

                    // The broadcast and showError follow every page, even when cancellation cut
                    // the entry walk short. The next round's check then ends the loop.
                    context.sendBroadcast(intent);
                    ((PlayerController) target).showError(MediaConstants.RESULT_CODE, 0);
                    break;

                case VIDEO:
                    if (jentries != null) {
                        int j = 0;
                        JSONObject jentry = jentries.optJSONObject(j++);
                        while (jentry != null) {
                            if (cancelled) {
                                break;
                            }

                            try {
                                MediaItemPicasaVideo item = new MediaItemPicasaVideo();
                                String name = parseTitle(jentry).replaceAll("[\\.](\\w)*", "");
                                item.setTitle(name);
                                String url = parseVideoUrl(jentry);
                                if (url != null) {
                                    item.setFilePath(url);
                                    item.setThumbnailPath(parseThumbnailUrl(jentry));
                                    item.setDate(parseTimestamp(jentry));
                                    synchronized (this) {
                                        if ( !cancelled ) {
                                            items.add(item);

                                            playbackStore.enqueue(item, target.getParcelUuid());
                                            target.playable = true;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            jentry = jentries.optJSONObject(j++);
                        }
                    }

                    context.sendBroadcast(intent);
                    ((PlayerController) target).showError(MediaConstants.RESULT_CODE, 0);
                    break;
            }
        }
    }

}
