package com.selteza.android.mediaplayer.ui.tabs;

import android.support.v4.app.Fragment;

/**
 * One entry of the FragmentQueue: the fragment to show, its breadcrumb title, the back stack entry
 * name, and whether the transaction goes on the back stack (the call argument is not kept).
 */
public class QueuedFragment {

    private final Fragment fragment;
    private final String title;
    private final String action;
    private final boolean addToBackStack;

    public QueuedFragment(Fragment fragment, String title, String action, String call, boolean addToBackStack) {
        this.fragment = fragment;
        this.title = title;
        this.action = action;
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

    public boolean isAddToBackStack() {
        return addToBackStack;
    }
}
