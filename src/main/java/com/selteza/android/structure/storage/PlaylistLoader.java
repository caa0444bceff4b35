/*
 * Strategy that reads a named playlist's items from storage, where a malformed entry surfaces as
 * JSONException.
 */
package com.selteza.android.structure.storage;

import android.content.Context;

import com.selteza.android.structure.MediaItem;

import java.util.List;

import org.json.JSONException;

public interface PlaylistLoader {
    List<MediaItem> load(Context context, String name) throws JSONException;
}
