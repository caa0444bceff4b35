/*
 * Strategy for removing a named playlist from storage.
 */
package com.selteza.android.structure.storage;

import android.content.Context;

import org.json.JSONException;

public interface PlaylistDeleter {
    void delete(Context context, String name) throws JSONException;
}
