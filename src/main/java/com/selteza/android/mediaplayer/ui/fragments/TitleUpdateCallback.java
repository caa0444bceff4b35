/*
 * Stores a database task's string result as the browser fragment's albumInfo, then, if the
 * fragment still has an activity, posts SetTitleRunnable to the UI thread to show it.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.Activity;

import com.selteza.android.rmms.database.BaseDbTask;

class TitleUpdateCallback extends BaseDbTask<String> {
    final BrowserFragment fragment;

    TitleUpdateCallback(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String result) {
        Activity activity = fragment.getActivity();
        // Stored before the activity check, so the field is updated even when nothing can be
        // shown.
        fragment.albumInfo = result;
        if (activity != null){
            activity.runOnUiThread(new SetTitleRunnable(this));
        }
    }
}
