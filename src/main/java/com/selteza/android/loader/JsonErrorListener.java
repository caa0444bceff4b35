/*
 * Handles a failed playlist request by parsing the copy that the response listener last saved to
 * the loader's cache file. When no such file is read, it parses the bundled raw playlist instead,
 * then publishes the items through the loader.
 */
package com.selteza.android.loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selteza.android.helpers.JsonUtils;
import com.selteza.android.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class JsonErrorListener implements Response.ErrorListener {

    final PlaylistLoader loader;
    /**
     * The playlist read from the bundled raw resource, used when the cache file is absent or does
     * not parse.
     */
    final JSONObject cachedObject;
    JsonErrorListener(PlaylistLoader loader, JSONObject cachedObject) {
        this.loader = loader;
        this.cachedObject = cachedObject;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {

        Logger.reset();

        // did not get the default URL - try to read it from the cache
        JSONObject cachedObject = JsonUtils.readJsonFromFile(loader.context.getFilesDir().toString(), loader.cacheFileName);
        try {           
            if ( cachedObject == null ) {
                loader.parsePlaylist(this.cachedObject);
            }
            else {
                loader.parsePlaylist(cachedObject);
            }
            loader.publishItems();
            Logger.logEmpty();
        } catch (JSONException e) {
            Logger.logDebug("JSONException error" + e.toString());
            // A non-null local means the parse that failed was of the cache file, so the raw
            // playlist is still worth trying. When it is null the raw one already failed and
            // nothing is left to try.
            if ( cachedObject != null ) {
                // the cached file did not parse - fall back to the bundled raw playlist
                try {
                    loader.parsePlaylist(this.cachedObject);
                    loader.publishItems();
                } catch (JSONException e2) {
                    Logger.logDebug("JSONException error" + e2.toString());
                }
            }
            Logger.logEmpty();
        }
        
    }
    
}
