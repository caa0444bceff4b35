package com.selteza.android.mediaplayer.ui.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.selteza.android.mediaplayer.R;

/**
 * The {@link AdapterView.OnItemClickListener} listens to the click events in the {@link PrefsPageStubHubLocation} view.
 */
class LocationItemClickListener implements AdapterView.OnItemClickListener {
    /** The owner of this {@link AdapterView.OnItemClickListener} to finish the activity eventually. */
    final PrefsPageStubHubLocation prefsPageStubHubLocation;

    /**
     * The {@link AdapterView.OnItemClickListener} listens to the click events in the {@link PrefsPageStubHubLocation} view.
     *
     * @param thePrefsPageStubHubLocation The owner of this {@link AdapterView.OnItemClickListener} to finish the activity eventually.
     */
    LocationItemClickListener(final PrefsPageStubHubLocation thePrefsPageStubHubLocation) {
        prefsPageStubHubLocation = thePrefsPageStubHubLocation;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Only CheckedTextView rows carry a location name. Clicks on other views just close the
        // page.
        if (view instanceof CheckedTextView) {
            final String newLocationPreference = ((CheckedTextView) view).getText().toString();
            // The default is "all regions", so choosing that entry with nothing stored counts as
            // no change.
            final String oldLocationPreference = prefsPageStubHubLocation.prefs.getString(
                    "choose_location_preference",
                    prefsPageStubHubLocation.getString(R.string.stubhub_all_regions));
            // Writes happen only on a real change, so reselecting the current location does not
            // switch the mode to "manual".
            if (null != newLocationPreference && !newLocationPreference.equals(oldLocationPreference)) {
                prefsPageStubHubLocation.prefs.edit()
                        .putString("choose_location_preference",
                                ((CheckedTextView) view).getText().toString())
                        .apply();
                prefsPageStubHubLocation.prefs.edit()
                        .putString("choose_location_preference_mode",
                                "manual")
                        .apply();
            }
        }
        // The page closes after every click, whether or not anything was saved.
        prefsPageStubHubLocation.finish();
    }
}
