package com.selteza.android.mediaplayer.ui.tabs;

import android.support.v4.app.Fragment;

/**
 * One entry of the FragmentQueue: the fragment to show, its breadcrumb title, the back stack entry
 * name, an optional call to make once shown, and whether the transaction goes on the back stack.
 */
public class QueuedFragment {

    private final Fragment fragment;
    private final String title;
    private final String action;
    private final String call;
    private final boolean addToBackStack;

    public QueuedFragment(Fragment fragment, String title, String action, String call, boolean addToBackStack) {
        this.fragment = fragment;
        this.title = title;
        this.action = action;
        this.call = call;
        this.addToBackStack = addToBackStack;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public String getCall() {
        return call;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }
}
