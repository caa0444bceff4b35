/*
 * Read-only view of a browse request: its media type, its browse root category and its starting
 * media object.
 */
package com.selteza.android.mediaplayer.ui.tabs;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaObject;

public interface BrowseParams {
    public MediaType getSource();
    public BrowseRoot getCategory();
    public MediaObject getRoot();
}
