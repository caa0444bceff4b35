package com.selteza.android.mediaplayer.ui.activities;

import android.os.AsyncTask;
import android.preference.CheckBoxPreference;

import com.selteza.android.picasa.PicasaAvailability;
import com.selteza.android.picasa.PicasaConnector;

/**
 * Determines whether {@link com.selteza.android.constants.MediaConstants.PicasaAuthMode#AUTH_MANAGER} is available
 * or not. Otherwise {@link com.selteza.android.constants.MediaConstants.PicasaAuthMode#OAUTH2} is used.
 */
class PicasaAvailabilityTask extends AsyncTask<Void, Void, Boolean> {
    /** The instance of the {@link PrefsPage1}, needed to apply the new picasa state. */
    final PrefsPage1 page;

    /**
     * Determines whether Auth Manager is available or not.
     *
     * @param pageToUse The instance of the {@link PrefsPage1}, needed to apply the new picasa state.
     */
    PicasaAvailabilityTask(final PrefsPage1 pageToUse) {
        page = pageToUse;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        // Runs on a worker thread. onPostExecute then applies the result on the UI thread, where
        // preferences may be touched.
        return PicasaAvailability.getInstance().isAvailable(page.appContext, true);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        final CheckBoxPreference pref = (CheckBoxPreference) page.getPreferenceScreen()
                .findPreference("Login to Picasa");
        final PicasaConnector picasaConnector;
        // The static auth mode is set before the connector is requested, because the connector is
        // built from MainActivity.getAuthMode().
        if (result) {
            MainActivity.setAuthMode(com.selteza.android.constants.MediaConstants.PicasaAuthMode.AUTH_MANAGER);
            picasaConnector = page.picasaFactory.getPicasaConnector(page.appContext,
                    MainActivity.getAuthMode());
        } else {
            MainActivity.setAuthMode(com.selteza.android.constants.MediaConstants.PicasaAuthMode.OAUTH2);
            picasaConnector = page.picasaFactory.getPicasaConnector(page.appContext,
                    MainActivity.getAuthMode());
        }

        // The checkbox is enabled only here, once availability is known. It is checked only if the
        // connector's session is valid.
        pref.setEnabled(true);
        if (picasaConnector.isSessionValid()) {
            pref.setChecked(true);
            page.picasaLinked = true;
        } else {
            pref.setChecked(false);
            page.dropboxLinked = true;
        }
    }
}
