package com.selteza.android.mediaplayer.ui.activities;

import android.os.AsyncTask;

import com.selteza.android.picasa.PicasaAvailability;

/**
 * Determines whether {@link com.selteza.android.constants.MediaConstants.PicasaAuthMode#AUTH_MANAGER} is available
 * or not. Otherwise {@link com.selteza.android.constants.MediaConstants.PicasaAuthMode#OAUTH2} is used.
 */
class PicasaAuthTask extends AsyncTask<Void, Void, Boolean> {

    /** The instance of the {@link MainActivity} which is needed to apply the new picasa connector. */
    final MainActivity activity;

    /**
     * Determines whether Auth Manager is available or not.
     *
     * @param theActivity The instance of the {@link MainActivity}.
     */
    PicasaAuthTask(final MainActivity theActivity) {
        activity = theActivity;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        // The availability check runs on a worker thread. The connector is swapped in on the UI
        // thread in onPostExecute.
        return PicasaAvailability.getInstance().isAvailable(activity.getApplicationContext(), true);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (result) {
            // The auth mode is stored before the connector is built, because getPicasaConnector
            // receives MainActivity.getAuthMode().
            MainActivity.setAuthMode(com.selteza.android.constants.MediaConstants.PicasaAuthMode.AUTH_MANAGER);
            activity.picasaConnector = activity.picasaFactory
                    .getPicasaConnector(MainActivity.getAppContext(),
                            MainActivity.getAuthMode());
        } else {
            MainActivity.setAuthMode(com.selteza.android.constants.MediaConstants.PicasaAuthMode.OAUTH2);
            activity.picasaConnector = activity.picasaFactory
                    .getPicasaConnector(MainActivity.getAppContext(),
                            MainActivity.getAuthMode());
        }
    }
}
