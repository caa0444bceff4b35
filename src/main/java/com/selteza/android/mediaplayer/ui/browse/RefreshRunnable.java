/*
 * A Runnable that empties the given RmmsBrowseAdapter by calling its clear method when run.
 */
package com.selteza.android.mediaplayer.ui.browse;

class RefreshRunnable implements Runnable {
  final RmmsBrowseAdapter browser;

  RefreshRunnable(RmmsBrowseAdapter rmmsBrowseAdapter) {
    browser = rmmsBrowseAdapter;
  }

  @Override
  public void run() {
    browser.clear();
  }
}
