package com.selteza.android.mediaplayer.stub;

import com.selteza.android.rmms.device.DeviceListenerRegistrar;
import com.selteza.android.rmms.device.SourceListener;

/**
 * Adds a series of stub sources to the given listener, removing some of them again at random.
 */
public class SourceRegistrar implements DeviceListenerRegistrar {

  SourceListener device = null;

  @Override
  public void addListener(SourceListener listener) {
    // The listener is stored even when null; a null listener gets no sources.
    this.device = listener;
    if (listener != null) {
      for (int i = 0; i < 5; ++i) {
        StubSource source = new StubSource();
        listener.onSourceAdded(source);
        // Each of the five sources is removed again with probability one half.
        if (Math.random() < .5) {
          listener.onSourceRemoved(source);
        }
      }
    }
  }

}
