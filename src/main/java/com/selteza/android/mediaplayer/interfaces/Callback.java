/*
 * A single no-argument action, handed to PlayerController.setCallback and run through execute.
 */
package com.selteza.android.mediaplayer.interfaces;

public interface Callback {
  public void execute();
}
