/*
 * Exposes a weak reference to an activity together with an ActivityState.
 */
package com.selteza.android.mediaplayer.interfaces;

import android.app.Activity;

import java.lang.ref.WeakReference;

public interface ActivityHolder {
  public WeakReference<Activity> getActivity2();

  public ActivityState getState();
}
