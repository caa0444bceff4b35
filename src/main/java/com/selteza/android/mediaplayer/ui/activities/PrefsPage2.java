/*
 * Shows the second settings page. It applies the theme variant and, below API 11, a window
 * background, then lets the superclass create the activity. It then loads the page from XML,
 * retitles the about category and reports an upgrade status to analytics. Start and stop are also
 * forwarded to analytics.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.upnp.PidManager;

public class PrefsPage2 extends PreferenceActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so that the views the superclass builds use the
    // variant.
    setTheme(ThemeHandler.getInstance(getApplicationContext()).resolveVariantId(R.style.aViaPrefsTheme));
    BackgroundStrategy strategy = BackgroundStrategies.getStrategy();
    if (Build.VERSION.SDK_INT < 11) {
    	strategy.setBackground(getWindow().getDecorView(), R.drawable.background);
    }
    super.onCreate(savedInstanceState);
    // Load the preferences from an XML resource
    addPreferencesFromResource(R.xml.prefs_page2);
    PreferenceCategory category = (PreferenceCategory)findPreference("about_avia");
    category.setTitle(getString(R.string.settings_about_avia));
    
    // The flag sent to analytics is true only when the picked value lies within the fixed
    // inclusive range, the same bounds the first settings page tests.
    int keycode = PidManager.getInstance(getApplicationContext()).pickPid(0);
    if (keycode >= 2130771968 && 
    		keycode <= 2130771983) {
        AnalyticsTracker.trackUpgradeStatus("PrefsPage2:onCreate", true);
    }
    else {
    	AnalyticsTracker.trackUpgradeStatus("PrefsPage2:onCreate", false);
    }
  }

  @Override
public void onResume() {
    super.onResume();
  }
  
  /**
   * The code that needs to be run on start for analytics
   */
  @Override
  public void onStart() {
    super.onStart();
    AnalyticsTracker.onActivityStart(this);
  }

  /**
  * The code that needs to be run on stop for analytics
  */
  @Override
  public void onStop() {
    super.onStop();
    AnalyticsTracker.onActivityStop(this);
  }

}
