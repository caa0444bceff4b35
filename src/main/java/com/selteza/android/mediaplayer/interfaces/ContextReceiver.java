/*
 * Lets an object receive an Android Context through one initialize call.
 */
package com.selteza.android.mediaplayer.interfaces;

import android.content.Context;

public interface ContextReceiver {
  public void initialize(Context context);
}
