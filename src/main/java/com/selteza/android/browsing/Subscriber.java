package com.selteza.android.browsing;

/**
 * Marker for objects that subscribe to a browsing playlist.
 */
public interface Subscriber {
}
