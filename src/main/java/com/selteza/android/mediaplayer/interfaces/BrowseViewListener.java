package com.selteza.android.mediaplayer.interfaces;

/**
 * What a browse view tells the screen that shows it: a load started or finished, its items
 * changed, it has items to show, or it has none.
 */
public interface BrowseViewListener {
  void onLoadStarted();

  void onLoadFinished();

  void onItemsChanged();

  void onItemsShown();

  void onNoItems();
}
