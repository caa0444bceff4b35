/*
 * Reacts to each changed preference key of PrefsPage1 by refreshing that preference's summary,
 * pushing DLNA server or renderer updates to the page, or handing Facebook and Picasa login or
 * logout to MainActivity. Account changes are forwarded by starting MainActivity with a "Type"
 * extra that names the action, and the page finishes itself. Display preferences only rewrite
 * summaries from values read back out of the same SharedPreferences. Keys that match no branch,
 * including launchRendererAtBootup, cause no work.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.selteza.android.mediaplayer.R;

/**
 * Listens for the change of preference values and does the according updates.
 */
class PrefsPageChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** The {@link PrefsPage1} which uses this {@link android.content.SharedPreferences.OnSharedPreferenceChangeListener}. */
    final PrefsPage1 page;

    /**
     * @param thePage The {@link PrefsPage1} needed in {@link #onSharedPreferenceChanged(android.content.SharedPreferences, String)}.
     */
    PrefsPageChangeListener(final PrefsPage1 thePage) {
        page = thePage;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // The facebookSyncPending flag is checked before facebookLinked: a pending sync sends a
        // login request, an existing link sends a logout request, and with neither flag set
        // nothing happens.
        if("Login to Facebook".equals(key)) {

            // propagating logout or login procedure to the main activity
            if(page.facebookSyncPending) {
                final Intent target = new Intent(page.appContext,
                        MainActivity.class);
                page.finish();
                // REORDER_TO_FRONT brings an already running MainActivity to the front instead of
                // stacking a new copy, so that instance receives the request.
                target.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                target.putExtra("Type",
                        "com.selteza.android.facebook.login");
                page.startActivity(target);
            } else if(page.facebookLinked) {
                final Intent target = new Intent(page.appContext,
                        MainActivity.class);
                target.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                target.putExtra("Type",
                        "com.selteza.android.facebook.logout");
                page.startActivity(target);
                page.finish();
            }
        } else if ("DLNAServer".equals(key)) {
            page.updateDlnaServerService();
        } else if ("DLNARenderer".equals(key)) {
            page.updateRendererState(false);
        } else if ("WiFiLock".equals(key)) {
            // Wi-Fi lock and wake lock changes take effect through the same server service update
            // as the DLNAServer switch.
            page.updateDlnaServerService();
        } else if ("WakeLock".equals(key)) {
            page.updateDlnaServerService();
        } else if ("DLNAServerName".equals(key)) {
            EditTextPreference pref = (EditTextPreference) page
                    .findPreference("DLNAServerName");
            // The localized default name is the fallback when the key has been removed rather than
            // set.
            String serverName = sharedPreferences.getString(
                    "DLNAServerName",
                    page.getString(R.string.default_server_name));
            pref.setSummary(serverName);

            page.updateDlnaServerService();

            // The renderer gets the same name as the server. The DLNARendererName key matches no
            // branch in this method, so this write does not cascade into further updates here.
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("DLNARendererName", serverName).apply();
            // apply() updates the in-memory preferences at once, so the renderer update that
            // follows can already read the new name.
            page.updateRendererState(true);
        } else if ("Login to Picasa".equals(key)) {
            if(page.dropboxLinked) {
                final Intent target = new Intent(page.appContext,
                        MainActivity.class);
                page.finish();
                target.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                target.putExtra("Type",
                        "com.selteza.android.picasa.login");
                page.startActivity(target);
            } else if(page.picasaLinked) {
                // When Picasa is linked, a logout request is sent; as in the Facebook logout
                // branch, MainActivity is started before the page finishes.
                final Intent target = new Intent(page.appContext,
                        MainActivity.class);
                target.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                target.putExtra("Type",
                        "com.selteza.android.picasa.logout");
                page.startActivity(target);
                page.finish();
            }
        } else if ("stubhub_date_range".equals(key)) {
            final ListPreference pref = (ListPreference) page
                    .findPreference("stubhub_date_range");
            final String paramVal = sharedPreferences.getString("stubhub_date_range",
                            "1");
            // Singular wording is used only for exactly "1": "1" gives "1 " plus the day string,
            // while "7" gives "7 " plus the days string.
            if ("1".equals(paramVal))
                pref.setSummary(paramVal + " "
                        + page.getString(R.string.stubhub_day));
            else
                pref.setSummary(paramVal + " "
                        + page.getString(R.string.stubhub_days));
        } else if ("slide_duration".equals(key)) {
            final ListPreference pref = (ListPreference) page
                    .findPreference("slide_duration");
            final String value = sharedPreferences.getString(
                    "slide_duration",
                    "5");
            // With the default value, the summary reads "5 " followed by the seconds string.
            pref.setSummary(value + " " + page.getString(R.string.seconds));
        } else if ("slide_transition".equals(key)) {
            final ListPreference pref = (ListPreference) page
                    .findPreference("slide_transition");
            final String[] arr = page.getResources().getStringArray(R.array.transition);
            final String value = sharedPreferences.getString(
                    "slide_transition",
                    "random");
            // Each known value maps to a fixed index of the transition array, so the array must
            // keep this order; "photo_slide" shows arr[2]. An unknown value leaves the summary
            // unchanged.
            if ("random".equals(value))
                pref.setSummary(arr[0]);
            else if ("photo_fade".equals(value))
                pref.setSummary(arr[1]);
            else if ("photo_slide".equals(value))
                pref.setSummary(arr[2]);
            else if ("photo_zoom".equals(value))
                pref.setSummary(arr[3]);
        } else if ("view_preference".equals(key)) {
            final ListPreference pref = (ListPreference) page
                    .findPreference("view_preference");
            final String value = sharedPreferences.getString(
                    "view_preference",
                    "GRID");
            final String[] arr = page.getResources().getStringArray(
                    R.array.view_preference_labels);
            // The default GRID selects arr[1]. The labels array must stay in DEFAULT, GRID, LIST,
            // ORIENTATION order, and any other value keeps the old summary.
            if ("DEFAULT".equals(value))
                pref.setSummary(arr[0]);
            else if ("GRID".equals(value))
                pref.setSummary(arr[1]);
            else if ("LIST".equals(value))
                pref.setSummary(arr[2]);
            else if ("ORIENTATION".equals(value))
                pref.setSummary(arr[3]);
        } else if ("launchRendererAtBootup".equals(key)) {
            // nothing to update
        } else if ("theme_preference".equals(key)) {
            // show new theme
            page.restartForTheme();

        } else if ("music_queue_preference".equals(key)) {
            page.updateMusicQueueSummary();
        }
    }
}
