/*
 * Builds a dialog that cannot be cancelled and asks the user to pick the jukebox or the DJ music
 * queue mode. The choice listener given to the constructor is stored. Each button gets its own
 * listener object built with this instance. createDialog only builds the dialog, so the caller
 * must show it.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.app.AlertDialog;
import android.content.Context;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.custom.activities.DialogActivity;
import com.selteza.android.mediaplayer.R;

/**
 * Dialog that lets the user choose between the jukebox and DJ music queue modes
 */
public class FirstRunMusicQueueDialog
    extends DialogActivity
{
    /**
     * Callback with one method per queue mode.
     */
    public interface QueueChoiceListener
    {
        public void onJukeboxSelected();
        public void onDjSelected();
    }

    QueueChoiceListener listener;

    public
    FirstRunMusicQueueDialog(QueueChoiceListener listener)
    {
        this.listener = listener;
    }

    public
    AlertDialog createDialog(Context context)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // The title, message and button texts come from MainActivity's app context, while the
        // context passed in is used only to build the dialog.
        Context appContext = MainActivity.getAppContext();

        alert.setTitle(appContext.getString(R.string.music_queue_title));

        // The positive button is jukebox and the negative button is DJ. Since the dialog cannot be
        // cancelled, one of them must be pressed.
        alert.setMessage(appContext.getString(R.string.music_queue_description))
             .setCancelable(false)
             .setPositiveButton(appContext.getString(R.string.music_queue_jukebox),
                                new JukeboxChoiceListener(this))
             .setNegativeButton(appContext.getString(R.string.music_queue_dj),
                                new DjChoiceListener(this));

        // The dialog is returned without being shown.
        return alert.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.onActivityStop(this);
    }


}
