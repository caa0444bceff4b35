/*
 * Shows a short toast saying HDMI is connected whenever the menu item is clicked, and returns true
 * to mark the click as handled.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.view.MenuItem;
import android.widget.Toast;

import com.selteza.android.mediaplayer.R;

class HdmiMenuItemClickListener
  implements MenuItem.OnMenuItemClickListener
{
  private final MainActivity activity;

  HdmiMenuItemClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    // A duration of 0 equals Toast.LENGTH_SHORT.
    Toast.makeText(MainActivity.getAppContext(), R.string.hdmi_connected, 0).show();
    return true;
  }
}
