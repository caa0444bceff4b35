/*
 * Each click stores the inverse of the given checkbox's state under the "showHighBitrateDialog"
 * preference. A checked box therefore saves false.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class HighBitrateToggleListener implements View.OnClickListener {
    final BrowserFragment fragment;
    final SharedPreferences preferences;
    final CheckBox checkBox;

    HighBitrateToggleListener(BrowserFragment fragment, SharedPreferences preferences, CheckBox checkBox) {
        this.fragment = fragment;
        this.preferences = preferences;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // returning no result.
        preferences.edit().putBoolean("showHighBitrateDialog",!checkBox.isChecked()).apply();
    }
}
