/*
 * Filters playback updates from browser pages before passing them to the activity's controller.
 * Root node, media type and current item are forwarded only when they match the page that the view
 * pager currently shows, so a page that is not shown cannot change the activity's state.
 * getCurrentItem and getDelegate go straight to the activity callback. refreshBrowser reloads the
 * page for the current item's path, but the date-based video and picture roots must first pass the
 * date range check and otherwise show a warning dialog.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.AlertDialog;

import com.selteza.android.helpers.DateRangeChecker;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.PlaybackController;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.tabs.DelegatingPlaybackController;
import com.selteza.android.structure.MediaObject;

/**
 * Playback callback that forwards updates only while they concern
 * the browser page currently shown in the swipe view.
 */
class SwipeBrowserCallback extends DelegatingPlaybackController {

    /**
     * Supplies the view pager, its adapter and the activity callback that every method here reads.
     */
    final SwipeViewFragment swipeFragment;

    SwipeBrowserCallback(SwipeViewFragment fragment) {
        swipeFragment = fragment;
    }

    @Override
    public void setCurrentRootNode(final BrowseRoot flowPath) {
        if (flowPath != null) {
            if (swipeFragment.viewPager != null) {
                // Nothing is forwarded until the pager, the adapter and the current page fragment
                // all exist.
                if (swipeFragment.adapter != null && swipeFragment.adapter.getFragment(swipeFragment.viewPager.getCurrentItem()) != null) {
                    // The current page is read as a BrowserFragment to get its category.
                    BrowserFragment currentBrowser = (BrowserFragment) swipeFragment.adapter.getFragment(swipeFragment.viewPager.getCurrentItem());
                    BrowseRoot currRoot = currentBrowser.getCategory();
                    if (flowPath.equals(currRoot)) {
                        // still active
                        swipeFragment.getActivityCallback().setCurrentRootNode(currRoot);
                    }
                }
            }
        }
    }

    @Override
    public void setCurrentMediaType(final MediaType mediaType) {
        if (mediaType != null) {
            if (swipeFragment.viewPager != null) {
                if (swipeFragment.adapter != null && swipeFragment.adapter.getFragment(swipeFragment.viewPager.getCurrentItem()) != null) {
                    BrowserFragment currentBrowser = (BrowserFragment) swipeFragment.adapter.getFragment(swipeFragment.viewPager.getCurrentItem());
                    MediaType currType = currentBrowser.getSource();
                    if (mediaType.equals(currType)) {
                        // still active
                        swipeFragment.getActivityCallback().setCurrentMediaType(currType);
                    }
                }
            }
        }
    }

    @Override
    public void setCurrentItem(final MediaObject media) {
        if (media != null) {
            if (swipeFragment.viewPager != null) {
                if (swipeFragment.adapter != null && swipeFragment.adapter.getFragment(swipeFragment.viewPager.getCurrentItem()) != null) {
                    // Here the match uses the adapter's media provider category for the current
                    // page, compared with the item's flow path, rather than the browser fragment.
                    if (swipeFragment.adapter.mediaProvider.getCategory(swipeFragment.viewPager.getCurrentItem()).equals(media.getFlowPath())) {
                        // still active
                        swipeFragment.getActivityCallback().setCurrentItem(media);
                    }
                }
            }
        }
    }

    @Override
    public MediaObject getCurrentItem() {
        return swipeFragment.getActivityCallback().getCurrentItem();
    }

    @Override
    public void refreshBrowser() {
        final MediaObject media = getCurrentItem();
        if (media != null) {
            // Only the two by-date roots are range-checked; every other path refreshes at once.
            if(media.getFlowPath() != BrowseRoot.ROOT_VIDEO_BY_DATE 
                    && media.getFlowPath() != BrowseRoot.ROOT_PICTURE_BY_DATE){
                swipeFragment.refreshBrowserFor(getCurrentItem().getFlowPath());
            }else if(DateRangeChecker.isWithinDateRange(AviaTheApp.getInstance().getApplicationContext(), media.getMediaType())){  
                swipeFragment.refreshBrowserFor(getCurrentItem().getFlowPath());
            }else{ 
                // Not cancelable, so only the OK button, whose listener dismisses it, closes the
                // warning, and the browser is not refreshed.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
                builder.setMessage(swipeFragment.getString(R.string.invalid_dates))
                .setCancelable(false)
                .setPositiveButton(swipeFragment.getString(R.string.ok), new InvalidDatesDismissListener(this));
                builder.show();
            }
        }
    }

    @Override
    public PlaybackController getDelegate() {
        // Returns the same activity callback that the filtered setters forward to.
        return swipeFragment.getActivityCallback();
    }
}
