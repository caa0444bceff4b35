/*
 * Reads one named playlist from a preferences store as JSON and turns each array entry into a
 * MediaItem, choosing the parser by the stored format version.
 */
package com.selteza.android.structure.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.selteza.android.structure.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPlaylistLoader implements PlaylistLoader {
    private SharedPreferences preferences = null;
    private String storeName = null;


    public JsonPlaylistLoader(String storeName) {
        this.storeName = storeName;
    }

    @Override
    public List<MediaItem> load(Context context, String name) throws JSONException {
        preferences = context.getSharedPreferences(storeName,
                Context.MODE_PRIVATE);
        // A missing name is not an error: it yields an empty, modifiable list.
        String saved = preferences.getString(name, null);
        if (saved == null) {
            return new ArrayList<MediaItem>();
        }

        JSONObject object = new JSONObject(saved);
        // Throws JSONException if "Version" or "Playlist" is absent. The value "2.0", which
        // JsonPlaylistSaver writes, selects MediaItem.create, and any other version falls back to
        // createByNetwork.
        boolean version2 = object.getString("Version").equals("2.0");
        JSONArray array = object.getJSONArray("Playlist");

        List<MediaItem> items = new ArrayList<MediaItem>();

        for (int index = 0; index < array.length(); index++) {
            if (version2){
                items.add(MediaItem.create(array.getJSONObject(index)));
            }else {
                items.add(MediaItem.createByNetwork(array.getJSONObject(index)));
            }
        }


        return items;
    }
}
