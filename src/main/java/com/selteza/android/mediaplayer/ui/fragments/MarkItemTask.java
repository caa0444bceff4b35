/*
 * Background task that calls getDisplayPath(true) on the item off the UI thread and discards the
 * result, then on the UI thread passes the menu item and media item to the fragment's
 * handleContextAction.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.os.AsyncTask;
import android.view.MenuItem;

import com.selteza.android.structure.MediaObject;

class MarkItemTask extends AsyncTask<Void, Void, Void> {

    final BrowserFragment fragment;
    final MediaObject item;
    final MenuItem menuItem;

    MarkItemTask(BrowserFragment fragment, MediaObject item, MenuItem menuItem) {
        this.fragment = fragment;
        this.item = item;
        this.menuItem = menuItem;
    }

    public Void doInBackgroundWork(Void... params) {
        item.getDisplayPath(true);
        return null;
    }

    public void onTaskFinished(Void aVoid) {
        fragment.handleContextAction(menuItem, item);
    }

    /**
     * The AsyncTask hooks only forward to the public work methods below and above.
     */
    @Override
    public Void doInBackground(Void... params) {
        return doInBackgroundWork(params);
    }

    @Override
    public void onPostExecute(Void aVoid) {
        onTaskFinished(aVoid);
    }
}
