/*
 * Builds artist.getinfo or album.getinfo JSON queries against a configurable service address,
 * fetches the response and picks one image URL sized to the requested width. The address is read
 * once at construction, so a later change to the setting needs a new instance. Both lookups follow
 * the same path: encode the names into the query, fetch JSON, take the "image" array under the
 * "artist" or "album" object and hand it to pickImageUrl. Any failure is logged and the method
 * returns null.
 */
package com.selteza.android.rmms.art;

import android.content.Context;
import android.preference.PreferenceManager;

import com.selteza.android.helpers.JsonUtils;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastFmArtProvider implements ArtProvider {
    /** Address of the art service: the "lastfm_service_url" setting, else R.string.lastfm_service_url. */
    private final String serviceUrl;

    public LastFmArtProvider(Context context) {
        serviceUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("lastfm_service_url",
                context.getString(R.string.lastfm_service_url));
    }

    /**
     * Returns the entry whose width threshold is the highest one the request meets, starting from
     * the first entry, and null when the array is empty. For example, width 200 with five entries
     * passes the 64 and 174 checks, so index 2 wins, while width 40 keeps index 0. Height is never
     * consulted.
     */
    private String pickImageUrl(JSONArray array, int width) {
        String urlString = null;

        // The images are checked in order; a later one is chosen once the
        // requested width reaches its threshold
        if (array.length() >= 1) urlString = readImageText(array, 0);
        if (width >= 64 && array.length() >= 2 && array.length() >= 2) urlString = readImageText(array, 1);
        if (width >= 174 && array.length() >= 3) urlString = readImageText(array, 2);
        if (width >= 300 && array.length() >= 4) urlString = readImageText(array, 3);
        if (width >= 500 && array.length() >= 5) urlString = readImageText(array, 4);

        return urlString;
    }

    /**
     * Reads the "#text" field of one image entry. A missing or non-object entry is logged and
     * gives null, which then replaces any earlier pick in pickImageUrl.
     */
    private String readImageText(JSONArray array, int index) {
        String imageText = null;

        try {
            JSONObject image = array.getJSONObject(index);
            imageText = image.getString("#text");
            return imageText;
        } catch (JSONException ex) {
            Logger.logDebug("JSONException: " + ex.toString());
        }

        return imageText;
    }

    @Override
    public String getArtistImageUrl(String artist, int width, int height) {
        String imageUrl = null;
        String infoUrl = serviceUrl + "?method=artist.getinfo&api_key=YOUR_LASTFM_API_KEY&format=json&autocorrect=1";

        // A null artist skips the network call entirely and returns null.
        if (null != artist) {
            try {
                infoUrl = infoUrl + "&artist=" + URLEncoder.encode(artist, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Logger.logError("UnsupportedEncodingException: " + ex.toString());
            }

            try {
                // Missing "artist" or "image" keys throw JSONException, which is logged at debug
                // level; any other failure from the fetch is caught separately and logged as an
                // error.
                JSONObject json = JsonUtils.fetchJson(infoUrl);
                JSONObject jsonArtist = json.getJSONObject("artist");
                JSONArray jsonImages = jsonArtist.getJSONArray("image");
                imageUrl = pickImageUrl(jsonImages, width);
            } catch (JSONException ex) {
                Logger.logDebug("JSONException: " + ex.toString());
            } catch (Exception ex) {
                Logger.logError("IOException: " + ex.toString());
            }
        }

        return imageUrl;
    }

    @Override
    public String getAlbumImageUrl(String artist, String album, int width, int height) {
        String imageUrl = null;
        String infoUrl = serviceUrl + "?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&format=json&autocorrect=1";

        // Both names are required; if either is null, no request is made and the method returns
        // null.
        if (null != artist && null != album) {
            try {
                infoUrl = infoUrl + "&artist=" + URLEncoder.encode(artist, "UTF-8");
                infoUrl = infoUrl + "&album=" + URLEncoder.encode(album, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Logger.logError("UnsupportedEncodingException: " + ex.toString());
            }

            try {
                JSONObject json = JsonUtils.fetchJson(infoUrl);
                JSONObject jsonAlbum = json.getJSONObject("album");
                JSONArray jsonImages = jsonAlbum.getJSONArray("image");
                imageUrl = pickImageUrl(jsonImages, width);
            } catch (JSONException ex) {
                Logger.logDebug("JSONException: " + ex.toString());
            } catch (Exception ex) {
                Logger.logError("IOException: " + ex.toString());
            }
        }

        return imageUrl;
    }
}
