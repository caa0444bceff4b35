package com.selteza.android.mediaplayer.interfaces;

/**
 * Hooks for the create, start, resume, pause and destroy phases.
 */
public interface ActivityLifecycle {
  void onResume2();

  void onPause2();

  void onCreate2();

  void onDestroy2();

  void onStart2();
}
