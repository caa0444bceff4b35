package com.selteza.android.mediaplayer.ui.fragments;

import android.support.v4.view.ViewPager;

/**
 * Listener that moves to a new browser tab.
 */
class SwipePageChangeListener implements ViewPager.OnPageChangeListener {

    final SwipeViewFragment swipeFragment;

    /**
     * Create the swipe.
     *
     * @param fragment fragment to update
     */
    SwipePageChangeListener(SwipeViewFragment fragment) {
        swipeFragment = fragment;
    }

    /**
     * The single-int callback passes the position to selectPage. The other two callbacks do
     * nothing.
     */
    @Override
    public void onPageSelected(int position) {
        swipeFragment.updateTitles(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

    }
}
