/*
 * Reacts to the tutorial's showcase events. In a it closes the navigation drawer, stores firstrun
 * as false, sets the activity's firstRunComplete flag and refreshes the options menu; b and c do
 * nothing.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.content.SharedPreferences;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.selteza.android.cast2.MenuHelper;

class FirstRunTutorialListener
  implements com.github.amlcurran.showcaseview.g
{
  private final MainActivity activity;
  private final SharedPreferences preferences;

  FirstRunTutorialListener(MainActivity activity, SharedPreferences preferences)
  {
    this.activity = activity;
    this.preferences = preferences;
  }

  @Override
  public void a(ShowcaseView showcaseView)
  {
    this.activity.drawerLayout.closeDrawer(this.activity.drawerList);
    // apply writes to storage asynchronously; the in-memory flag on the next line is set
    // separately from that write.
    this.preferences.edit().putBoolean("firstrun", false).apply();
    this.activity.firstRunComplete = true;
    MenuHelper.refreshMenu(this.activity, this.activity.optionsMenu);
  }

  @Override
  public void b(ShowcaseView showcaseView)
  {
  }

  @Override
  public void c(ShowcaseView showcaseView)
  {
  }
}
