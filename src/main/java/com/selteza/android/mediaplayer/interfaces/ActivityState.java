/*
 * Lists the four lifecycle states that ActivityHolder.getState can report.
 */
package com.selteza.android.mediaplayer.interfaces;

public enum ActivityState {
  CREATED,
  DESTROYED,
  RESUMED,
  PAUSED;
}
