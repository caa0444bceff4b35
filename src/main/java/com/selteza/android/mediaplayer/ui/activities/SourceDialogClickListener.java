/*
 * Applies the media type choices from a source dialog to the DLNA server waiting in MainActivity,
 * then tells the pending item listener to open or close that server. The dialog reaches this
 * listener through the clicked view's tag. The activity's pending source and pending handler are
 * shared state that each click consumes.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.ItemHandler.ItemListener;
import com.selteza.android.structure.DlnaServer;

/**
 * {@link android.view.View.OnClickListener} which is called when the user clicked on the dialog.
 */
class SourceDialogClickListener implements View.OnClickListener {

    /** The {@link MainActivity} important for context. */
    final MainActivity activity;

    /**
     * @param mainActivity The {@link MainActivity} important for context.
     */
    SourceDialogClickListener(final MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(final View v) {
        if (v.getTag() instanceof Dialog) {
            Dialog dialog = (Dialog) v.getTag();
            dialog.dismiss();
            // With the tag cleared, a repeated click finds no dialog and only resets the pending
            // fields.
            v.setTag(null);
            CheckBox music = (CheckBox) dialog.findViewById(R.id.source_dialog_music_checkbox);
            CheckBox videos = (CheckBox) dialog.findViewById(R.id.source_dialog_videos_checkbox);
            CheckBox photos = (CheckBox) dialog.findViewById(R.id.source_dialog_photos_checkbox);
            DlnaServer source = activity.pendingMediaSource;
            if (source != null) {
                source.setAudioEnabledPersisted(music.isChecked());
                source.setVideoEnabledPersisted(videos.isChecked());
                source.setPhotoEnabledPersisted(photos.isChecked());

                ItemListener listener = activity.pendingResultHandler;
                if (listener != null) {
                    // Opening needs at least one media type: music alone calls onOpen, while all
                    // three unchecked calls onClose.
                    if (!music.isChecked() && !videos.isChecked() && !photos.isChecked()) {
                        listener.onClose(source);
                    } else {
                        listener.onOpen(source);
                    }
                }
            }
        }
        // These are reset even when no dialog was found, so a later click can never apply a stale
        // source or handler.
        activity.pendingMediaSource = null;
        activity.pendingResultHandler = null;
    }
}
