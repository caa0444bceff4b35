/*
 * Routes item clicks on an adapter view to the browser fragment's handleItemClick, passing the
 * position and clicked row view but not the row id.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BrowserFragment fragment;

    ItemClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.handleItemClick(position, view);
    }
}
