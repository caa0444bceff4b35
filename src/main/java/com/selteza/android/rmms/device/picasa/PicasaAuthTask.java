/*
 * Checks Picasa availability off the main thread. When the result comes back on the main thread,
 * it records the matching auth mode on MainActivity: AUTH_MANAGER when available, OAUTH2
 * otherwise.
 */
package com.selteza.android.rmms.device.picasa;

import android.content.Context;
import android.os.AsyncTask;

import com.selteza.android.constants.MediaConstants.PicasaAuthMode;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.picasa.PicasaAvailability;

class PicasaAuthTask extends AsyncTask<Void, Void, Boolean> {
    final PicasaRegistry owner;
    final Context context;

    PicasaAuthTask(PicasaRegistry owner, Context ctx) {
        this.owner = owner;
        this.context = ctx;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Blocking availability check, kept off the UI thread; its result is handed to
        // onPostExecute.
        return PicasaAvailability.getInstance().isAvailable(context, true);
    }

    @Override
    protected void onPostExecute(Boolean available) {
        handleAvailability(available);
    }

    private void handleAvailability(boolean available) {
        if (available) {
            MainActivity.setAuthMode(PicasaAuthMode.AUTH_MANAGER);
        } else {
            MainActivity.setAuthMode(PicasaAuthMode.OAUTH2);
        }
    }
}
