/*
 * Volley error callback for the app version request. It only logs the error at debug level, so a
 * failed check shows nothing to the user.
 */
package com.selteza.android.mediaplayer.ui.tabs;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selteza.android.logging.Logger;

class VersionErrorListener implements Response.ErrorListener {

    final AppVersionChecker owner;

    VersionErrorListener(AppVersionChecker owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
                    //log that it didn't work
                    Logger.logDebug("AppVersionValidator - Volley Error on app version request " +
                            error
                    );
    }
}
