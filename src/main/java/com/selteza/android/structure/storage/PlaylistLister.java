/*
 * Strategy that lists stored playlists as browsable media objects.
 */
package com.selteza.android.structure.storage;

import android.content.Context;

import com.selteza.android.structure.MediaObject;

import java.util.List;

public interface PlaylistLister {

    List<MediaObject> list(Context context);

}
