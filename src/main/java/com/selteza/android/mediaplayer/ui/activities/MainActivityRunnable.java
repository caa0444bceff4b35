/*
 * Adapts MainActivity.runDeferredTask to Runnable, calling it on whatever thread runs this object.
 */
package com.selteza.android.mediaplayer.ui.activities;

class MainActivityRunnable
  implements Runnable
{
  private final MainActivity activity;

  MainActivityRunnable(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.runDeferredTask();
  }
}
