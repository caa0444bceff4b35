package com.selteza.android.mediaplayer;

import android.view.MenuItem;

import com.selteza.android.structure.MediaObject;

/**
 * Handles a menu item chosen for a media object; returns true when it handled it.
 */
public interface MenuActionListener {
    public boolean onMenuItemSelected(MenuItem item);

    public boolean onSourceMenuItemSelected(MenuItem item, MediaObject source);
}
