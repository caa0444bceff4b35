/*
 * Serializes a playlist as a JSON object with name, version and item array, and stores it as a
 * string under the playlist's name, replacing any earlier entry with that name.
 */
package com.selteza.android.structure.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPlaylistSaver implements PlaylistSaver{
    private SharedPreferences preferences = null;
    private String storeName = null;

    public JsonPlaylistSaver(String storeName) {
        this.storeName = storeName;
    }

    @Override
    public void save(Context context, String name, List<MediaItem> items)  {

        JSONArray array = new JSONArray();
        for (MediaItem item : items) {
            try {
                // An item whose toJson fails is logged and skipped, so the stored array can hold
                // fewer entries than the list passed in.
                array.put(item.toJson());
            } catch (Exception e) {
                Logger.logWarning("Error saving Collection " + e);
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("Name", name);
            // Must stay in step with JsonPlaylistLoader, which uses "2.0" to pick
            // MediaItem.create.
            object.put("Version", "2.0");
            object.put("Playlist", array);
        } catch (JSONException e) {
            Logger.logWarning("Error saving Collection " + e);
        }

        preferences = context.getSharedPreferences(storeName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, object.toString());
        
        // apply() writes to disk asynchronously, but the in-memory preferences see the new value
        // at once.
        editor.apply();
    }
}
