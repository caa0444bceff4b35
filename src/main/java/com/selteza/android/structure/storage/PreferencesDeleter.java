/*
 * Removes one named entry from a preferences store. Removing a name that is absent leaves the
 * store unchanged.
 */
package com.selteza.android.structure.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesDeleter implements PlaylistDeleter {
    private SharedPreferences preferences = null;
    private String storeName = null;


    public PreferencesDeleter(String name) {
        storeName = name;
    }


    @Override
    public void delete(Context context, String name) {
        preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name);
        // The write to disk is asynchronous, but the removal is visible in memory at once.
        editor.apply();
    }
}
