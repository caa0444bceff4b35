/*
 * Stand-in for the cast companion library's (CCL 1.x) obfuscated class
 * com.google.sample.castcompanionlibrary.cast.a.d, kept under the name the code imports: a cast
 * consumer whose callbacks all do nothing; subclasses override what they need. The stand-in cast
 * manager (cast.h) calls them on the main looper. This is a stand-in, not the real library.
 */
package com.google.sample.castcompanionlibrary.cast.a;

import android.support.v7.media.MediaRouter;

public class d {

    /** A cast device is now connected. */
    public void onConnected() {
    }

    /** The cast device is no longer connected. */
    public void onDisconnected() {
    }

    /** Whether any cast route is available now changed. */
    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    /** A cast route appeared. */
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }
}
