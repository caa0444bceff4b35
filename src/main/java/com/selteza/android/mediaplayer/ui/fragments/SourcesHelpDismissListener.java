/*
 * Hides the sources help header and records in the default shared preferences that the help should
 * not be shown again.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.selteza.android.mediaplayer.R;

/**
 * Hides the help text in the UI.
 */
class SourcesHelpDismissListener implements View.OnClickListener {

    final SourcesFragment sourcesFragment;

    /**
     * Create the item.
     *
     * @param fragment parent fragment
     */
    SourcesHelpDismissListener(SourcesFragment fragment) {
        sourcesFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // With no header view the hiding is skipped, but the preference below is still saved.
        if (sourcesFragment.helpHeader != null) {
            sourcesFragment.helpHeader.findViewById(R.id.source_help_title).setVisibility(View.GONE);
            sourcesFragment.helpHeader.findViewById(R.id.sources_help_add_textview).setVisibility(View.GONE);
            sourcesFragment.helpHeader.findViewById(R.id.sources_help_browse_textview).setVisibility(View.GONE);
            sourcesFragment.helpHeader.findViewById(R.id.sources_help_hide_button).setVisibility(View.GONE);
            // Zero padding keeps the emptied header from leaving a gap.
            sourcesFragment.helpHeader.setPadding(0,0,0,0);
        }
        //Save the boolean for show sources help
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sourcesFragment.getAppContext());
        // The flag defaults to true when absent, so the first dismissal writes false and later
        // dismissals skip the write; apply() saves in the background.
        if (prefs.getBoolean("show_sources_help", true)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("show_sources_help", false).apply();
        }
    }

}
