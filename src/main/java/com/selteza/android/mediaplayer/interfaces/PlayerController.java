/*
 * Contract for a player that is attached to a Context, reports readiness, shows error messages
 * with a code and is released when done.
 */
package com.selteza.android.mediaplayer.interfaces;

import android.content.Context;

public interface PlayerController {
  public void attach(Context context);

  public void release();

  public boolean isReady();

  public void setCallback(Callback callback);

  public void showError(String message, int code);
}
