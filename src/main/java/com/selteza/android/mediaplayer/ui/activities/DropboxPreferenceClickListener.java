package com.selteza.android.mediaplayer.ui.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.upnp.PidManager;
import com.selteza.android.upnp.PidProvider;

/**
 * Click listener for {@link CheckBoxPreference} which is used to log in into dropbox.
 * Will take care if user is entitled to access Dropbox or not.
 */
class DropboxPreferenceClickListener implements Preference.OnPreferenceClickListener {
    /** The context, i.e. {@link PrefsPage1} in which this {@link Preference.OnPreferenceClickListener} listens. */
    final PrefsPage1 page;

    DropboxPreferenceClickListener(final PrefsPage1 pageToUse) {
        page = pageToUse;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // The checkbox state is set here by hand: checked while Dropbox authentication starts,
        // unchecked when the feature is not unlocked.
        final CheckBoxPreference pref = (CheckBoxPreference)preference;
        if(!DropboxManager.getInstance().isLinked()) {
            final PidProvider manager = PidManager.getInstance(page.appContext);
            // Linking starts only for a PID in the range below. Otherwise the store dialog is
            // shown and the box is unchecked.
            final int pid = manager.pickPid(7);
            // the feature is unlocked for PIDs in this range
            if(pid >= 2130771968 && pid <= 2130771983) {

                AnalyticsTracker.trackUpgradeStatus("PrefsPage1:onResume", true);
                DropboxManager.getInstance().startAuthentication(page);
                pref.setChecked(true);
                // Marks that authentication was started from this page, so the page can follow up
                // on it later.
                page.dropboxLoginPending = true;
            } else {
                AnalyticsTracker.trackUpgradeStatus("PrefsPage1:onResume", false);

                // not activated
                StoreManager.getInstance(page.appContext).showDialog(page);
                pref.setChecked(false);
            }

        } else {
            // An already linked account is unlinked on click, without any entitlement check.
            DropboxManager.getInstance().unlink();
            Toast.makeText(page.appContext, R.string.dropbox_logout, Toast.LENGTH_SHORT).show();
        }

        return false;
    }
}
