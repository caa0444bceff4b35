/*
 * Strategy that writes a named playlist's items to storage and may fail with IOException.
 */
package com.selteza.android.structure.storage;

import android.content.Context;

import com.selteza.android.structure.MediaItem;

import java.io.IOException;
import java.util.List;

public interface PlaylistSaver {
    void save(Context context, String name, List<MediaItem> items) throws IOException;
}
