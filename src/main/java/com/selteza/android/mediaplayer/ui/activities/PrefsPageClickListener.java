package com.selteza.android.mediaplayer.ui.activities;

import android.preference.ListPreference;
import android.preference.Preference;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.logging.Logger;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.defaults.PlaybackDefaults;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.upnp.PidManager;
import com.selteza.android.upnp.PidProvider;

/**
 * Handles clicks on the theme and music queue preferences of {@link PrefsPage1}.
 */
class PrefsPageClickListener implements Preference.OnPreferenceClickListener {
    /** The owner of this {@link Preference.OnPreferenceClickListener}. */
    final PrefsPage1 page;

    /**
     * @param owner The owner of the {@link Preference.OnPreferenceClickListener}.
     */
    PrefsPageClickListener(final PrefsPage1 owner) {
        page = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false lets the preference carry on with its default click handling. Returning
        // true marks the click as handled here.
        Logger.logDebug("This Preference was clicked " + preference);

        if ("theme_preference".equals(preference.getKey())) {
            final PidProvider manager = PidManager.getInstance(page.appContext);
            // The theme list opens only for a PID in the range below. Otherwise the store dialog
            // is shown instead.
            final int pid = manager.pickPid(9);
            // the feature is unlocked for PIDs in this range
            if(pid >= 2130771968 && pid <= 2130771983) {

                AnalyticsTracker.trackUpgradeStatus("PrefsPage1:onPreferenceClick", true);
                return false;
            }
            AnalyticsTracker.trackUpgradeStatus("PrefsPage1:onPreferenceClick", false);

            // not activated
            StoreManager.getInstance(page.appContext).showDialog(page);
            ((ListPreference) preference).getDialog().dismiss();
            return true;
        } else if ("music_queue_preference".equals(preference.getKey())) {
            // The first-run choice dialog is used only when neither the stored value nor the
            // playback default names a queue mode.
            if (PlaylistMode.fromString(((ListPreference) preference).getValue()) == PlaylistMode.UNSPECIFIED_MODE
                    && (PlaybackDefaults.defaultMode == PlaylistMode.UNSPECIFIED_MODE)) {

                // Show dialog for user choice
                ((ListPreference) preference).getDialog().dismiss();
                new FirstRunMusicQueueDialog(
                        new MusicQueueDialogListener(PrefsPageClickListener.this, preference)).createDialog(page).show();
            }
        }
        // all other cases
        return false;
    }
}
