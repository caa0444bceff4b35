/*
 * Links a browser fragment to the browsing subscriber interface and adds no methods of its own.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.browsing.Subscriber;

/**
 * Subscriber bound to a browser fragment
 * 
 */
class BrowserCallbackHolder implements Subscriber {
    final BrowserFragment fragment;

    BrowserCallbackHolder(BrowserFragment fragment) {
        this.fragment = fragment;
    }
}
