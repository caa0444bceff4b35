/*
 * Gives the showcase library a point centred in a square as wide as the action bar is high, so a
 * 57-pixel bar gives (28, 28) by integer division.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.graphics.Point;

class CenterPointProvider
  implements com.github.amlcurran.showcaseview.a.a_2
{
  private final MainActivity activity;

  CenterPointProvider(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public Point a()
  {
    int size = this.activity.getSupportActionBar().getHeight();
    int x = size / 2;
    int y = size / 2;
    return new Point(x, y);
  }
}
