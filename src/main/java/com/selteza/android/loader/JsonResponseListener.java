/*
 * Handles the reply to the playlist request. A good response is saved to the loader's cache file,
 * parsed into the loader's items and published, while a null or unparseable reply falls back to
 * the bundled raw playlist held in cachedObject.
 */
package com.selteza.android.loader;

import com.android.volley.Response;
import com.selteza.android.helpers.JsonUtils;
import com.selteza.android.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class JsonResponseListener implements Response.Listener<JSONObject> {

    final PlaylistLoader loader;
    final JSONObject cachedObject;
    JsonResponseListener(PlaylistLoader loader, JSONObject cachedObject) {
        this.loader = loader;
        this.cachedObject = cachedObject;
    }
    
    @Override
    public void onResponse(JSONObject response) {
        Logger.reset();
        // A null reply goes straight to the raw playlist without touching the cache file.
        if ( response == null ) {
            Logger.logDebug("JSONObject = null returning from load");
            try {           
                loader.parsePlaylist(cachedObject);
                loader.publishItems();
                Logger.logEmpty();
            } catch (JSONException e) {
                Logger.logDebug("JSONException error" + e.toString());
                Logger.logEmpty();
            }
        }
        else {
            try {
                Logger.logDebug("Received a good JSON object and saving to disk for offline access");
                Logger.logVerbose(response.toString());
                // Saving happens before parsing, so the file JsonErrorListener reads on a later
                // failed request holds the latest reply.
                JsonUtils.writeStringToFile(response.toString(), loader.context.getFilesDir().toString(), loader.cacheFileName);
                loader.parsePlaylist(response);
                loader.publishItems();
                Logger.logEmpty();
            }
            catch (JSONException e) {
                Logger.logDebug("JSONException error" + e.toString());
                // Parse failed - try the cached version
                try {
                    // If the raw playlist also fails to parse, the error is only logged and
                    // nothing is published.
                    loader.parsePlaylist(cachedObject);
                    loader.publishItems();
                    Logger.logEmpty();
                }
                catch (JSONException ee) {
                    Logger.logDebug("JSONException error" + ee.toString());                    
                    Logger.logEmpty();
                }
            }
        }
        
    }
    
}
