/*
 * On click, adds the fragment's root item to the browser adapter again, then toggles the browser
 * fragment's date panel.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final BrowserFragment fragment;

    RefreshClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.browserAdapter.addItem(fragment.root);
        fragment.toggleDatePanel();
    }
}
