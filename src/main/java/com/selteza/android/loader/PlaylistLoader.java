package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.JsonUtils;
import com.selteza.android.imagecache.RequestQueueProvider;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playback.PlaybackManager.PlaybackController;
import com.selteza.android.structure.ContentSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PlaylistLoader requests a playlist from a URL, falling back to a cached
 * copy or a bundled raw resource, and adds all its MediaItems to the given node.
 */
public class PlaylistLoader implements Runnable {

    /**
     * The node is cast to ContentSource in publishItems and to PlayerController after
     * broadcasting, so it must implement both or publishing throws ClassCastException.
     */
    MediaObject node = null;
    ContentResolver cr;
    private PlaybackController playbackQueue = null;
    Context context = null;
    private String url = null;
    
    private int rawResourceId = -1;
    
    /**
     * Only ever appended to. A parsePlaylist call adds to whatever an earlier call left here,
     * including items from a parse that threw partway through.
     */
    ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    
    /**
     * Constructor
     */
    public PlaylistLoader(MediaObject node, ContentResolver resolver, Context context, String url, String cacheFileName, int rawId) {
        this.node = node;       
        this.cr = resolver;
        this.context = context;

        // The queue is fetched once, at construction, from the PlaybackManager instance. Only
        // VIDEO items are enqueued on it.
        this.playbackQueue = PlaybackManager.getInstance(context).video();

        this.url = url;
        this.cacheFileName = cacheFileName;
        this.rawResourceId = rawId;
    }
    
    /**
     * Add the media items to the node after being parsed and notify listeners
     */
    void publishItems() {
        final MediaType rootType = ((ContentSource)node).getRootType();

        final Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", node.getParcelUuid());

        final Vector<MediaObject> children = node.getSubItems();
        int numItems = items.size();
        for (int i = 0; i < numItems; i++) {
            final MediaItem item = items.get(i);
            // Don't want to add null items
            if (item != null) {
                // The root type decides which queue takes the item and which flag is set on the
                // node. Other types are only added as children.
                switch (rootType) {
                case AUDIO:
                    BrowsingManager.enqueue(node.getParcelUuid(), item);
                    node.favorite = true;
                    break;
                case VIDEO:
                    item.loadThumbnail();
                    playbackQueue.enqueue(item, node.getParcelUuid());
                    node.playable = true;
                    break;
                case PICTURE:
                    item.loadThumbnail();
                    BrowsingManager.enqueue(node.getParcelUuid(), item);
                    node.selectable = true;
                    break;
                default:
                    break;
                }
                children.add(item);
            }
            else {
                Logger.logWarning("MediaItem was null, not adding to collection");
            }
        }
        
        // The broadcast always covers the whole list from offset 0. Size counts null entries too:
        // 5 parsed items with one null report size 5 but add 4 children.
        intent.putExtra("offset", 0);
        intent.putExtra("size", items.size());
        context.sendBroadcast(intent);

        ((PlayerController) node).showError("JSONCOLLECTION", items.size());

    }
    
    /**
     * Parse the playlist based on the version that the JsonObject contains
     * @param obj the json object to process --> new or saved/cached
     * @throws JSONException in case of any parsing errors
     */
    void parsePlaylist(JSONObject obj) throws JSONException {
        // A missing Version or Playlist key throws JSONException. Only the exact string "2.0"
        // selects MediaItem.create; any other value goes through createByNetwork.
        boolean isNewVersion = obj.getString("Version")
                .equals("2.0");
        JSONArray tmpObjects = obj.getJSONArray("Playlist");
        for (int i = 0; i < tmpObjects.length(); i++) {
            if (isNewVersion) {
                items.add(MediaItem.create(tmpObjects.getJSONObject(i)));
            } else {
                items.add(MediaItem.createByNetwork(tmpObjects.getJSONObject(i)));
            }
        }

    }

    @Override
    public void run() {

        // The bundled raw playlist is read on this thread before the request is queued, so both
        // listeners already hold a fallback when the network answers.
        Logger.reset();
        Process
                .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // read the RAW file which holds the default playlist
        InputStream is = context.getResources().openRawResource(rawResourceId);
        JSONObject cachedVersion = JsonUtils.readJsonFromStream(is);
        
        JsonResponseListener rawFileResponseListener = new JsonResponseListener(this, cachedVersion);           
        JsonErrorListener rawFileErrorListener = new JsonErrorListener(this, cachedVersion);
                
        // setup volley to be ready to get the URL
        RequestQueue queue = RequestQueueProvider.getInstance(context).getRequestQueue();

        // request the playlist from the URL
        JsonObjectRequest request = null;
        // With a null request body, Volley's JsonObjectRequest sends a GET.
        request = new JsonObjectRequest(
                url,
                null, rawFileResponseListener, rawFileErrorListener);
        // add the request to the queue for async processing        
        queue.add(request);
        
        // run returns as soon as the request is queued. Items are parsed and published later by
        // whichever listener Volley calls.
        Logger.logEmpty();
        
    }
    
    /**
     * Package-private because both listeners use it as the file name inside the app files
     * directory, one to write the cache and one to read it.
     */
    String cacheFileName;

}
