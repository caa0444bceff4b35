/*
 * Marks an object that offers one no-argument reset method.
 */
package com.selteza.android.mediaplayer.interfaces;

public interface Resettable {
  public void reset();
}
