/*
 * Copies the browser fragment's albumInfo string into its album info text view, skipping the
 * update when that view is null; TitleUpdateCallback runs it on the UI thread.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class SetTitleRunnable implements Runnable {
    final TitleUpdateCallback parent;
    SetTitleRunnable(TitleUpdateCallback parent) {
        this.parent = parent;
    }
    @Override
    public void run() {
        if (parent.fragment.albumInfoText != null) {
            parent.fragment.albumInfoText.setText(parent.fragment.albumInfo);
        }
    }
}
