package com.selteza.android.loader;

import com.android.volley.Response;
import com.selteza.android.helpers.JsonUtils;
import com.selteza.android.logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a delivered response. The cachedObject here is the bundled raw playlist, not the file
 * cache, and it is used when the response is null or fails to parse.
 */
class JsonResponseListener implements Response.Listener<JSONObject> {

    final PlaylistLoader loader;
    final JSONObject cachedObject;
    JsonResponseListener(PlaylistLoader loader, JSONObject cachedObject) {
        this.loader = loader;
        this.cachedObject = cachedObject;
    }
    
    @Override
    public void onResponse(JSONObject response) {
        Logger2.reset();
        if ( response == null ) {
            Logger2.logDebug("JSONObject = null returning from load");
            try {           
                loader.parsePlaylist(cachedObject);
                loader.publishItems();
                Logger2.logEmpty();
            } catch (JSONException e) {
                Logger2.logDebug("JSONException error" + e.toString());
                Logger2.logEmpty();
            }
        }
        else {
            try {
                Logger2.logDebug("Received a good JSON object and saving to disk for offline access");
                Logger2.logVerbose(response.toString());
                // The file is written before parsing. A response that then fails to parse still
                // replaces the cached file that the error listener reads.
                JsonUtils.writeStringToFile(response.toString(), loader.context.getFilesDir().toString(), loader.cacheFileName);
                loader.parsePlaylist(response);
                loader.publishItems();
                Logger2.logEmpty();
            }
            catch (JSONException e) {
                Logger2.logDebug("JSONException error" + e.toString());
                // Parse failed - try the cached version
                try {
                    // Items from a failed parse are not cleared, so this publish can include them
                    // alongside the bundled entries.
                    loader.parsePlaylist(cachedObject);
                    loader.publishItems();
                    Logger2.logEmpty();
                }
                catch (JSONException ee) {
                    Logger2.logDebug("JSONException error" + ee.toString());                    
                    Logger2.logEmpty();
                }
            }
        }
        
    }
    
}
