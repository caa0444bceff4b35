/*
 * Handles the app version response. It reads a minimum version number and an upgrade text from the
 * JSON, takes the third dot-separated part of the app's version string as its own number, and
 * shows the upgrade toast when that number is lower. Any parse failure is logged at debug level
 * and ends the check with no toast.
 */
package com.selteza.android.mediaplayer.ui.tabs;

import android.content.Context;

import com.android.volley.Response;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;

import org.json.JSONException;
import org.json.JSONObject;

class VersionResponseListener implements Response.Listener<JSONObject> {

    final AppVersionChecker owner;
    /**
     * Used to read the app's version string; the toast goes through applicationContext instead.
     */
    final Context builtContext;
    final Context applicationContext;

    VersionResponseListener(AppVersionChecker owner, Context builtContext, Context applicationContext) {
        this.owner = owner;
        this.builtContext = builtContext;
        this.applicationContext = applicationContext;
    }

    @Override
            public void onResponse(JSONObject response) {
                //parse it
                int appMinimumVersion;
                try {
                    appMinimumVersion = response.getInt("AppVersion");
                    // The upgrade text is stored on the owner before the versions are compared, so
                    // it replaces the default even if no toast follows.
                    owner.upgradeText = response.getString("UpgradeText");
                } catch (JSONException e) {
                    Logger.logDebug("AppVersionValidator - Error trying to parse json");
                    return;
                }
                //get the version of the running app
                String fullAppVersionString = builtContext.getString(R.string.version_major);
                // For this exact version string, the comparison is skipped entirely.
                if (!"0.9.00000".equals(fullAppVersionString)) {
                    String appVersionString;
                    int appVersion;
                    try {
                        //the compared number is the third dot-separated part
                        String[] versionArray = fullAppVersionString.split("\\.");
                        // Example: "1.2.345" splits into [1, 2, 345], so appVersion is 345, and
                        // with a minimum of 400 the toast is shown. A string with fewer than three
                        // parts, or with a non-numeric third part, is caught below.
                        appVersionString = versionArray[2].toString();
                        appVersion = Integer.parseInt(appVersionString);
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        Logger.logDebug("AppVersionValidator - Error trying to parse fullAppVersionString");
                        return;
                    }

                    Logger.logDebug("what versions we got..appVersion " + appVersion + "  appMinVersion" + appMinimumVersion);
                    //if app version less than min
                    if (appVersion < appMinimumVersion) {
                        //show a toast telling them to upgrade
                        owner.showUpgradeToast(applicationContext);
                    }
                }
            }
}
