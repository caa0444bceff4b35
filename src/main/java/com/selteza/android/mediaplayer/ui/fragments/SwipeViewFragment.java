/*
 * Hosts a tabbed ViewPager of child fragments for one media type. onCreate reads the media type
 * ordinal from the arguments, builds that type's TabSource and wraps it in SwipePagerAdapter.
 * onCreateView attaches the adapter to the pager and binds a themed PagerSlidingTabStrip with a
 * SwipePageChangeListener. The adapter records each fragment the pager instantiates by position,
 * so title updates, refreshes and page slides can reach live child pages. Child pages reach
 * playback through this fragment's own callback instead of the activity.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.PlaybackController;
import com.selteza.android.mediaplayer.ui.tabs.BrowserTabAdapter;
import com.selteza.android.mediaplayer.ui.tabs.BrowseParams;
import com.selteza.android.mediaplayer.ui.tabs.MusicTabAdapter;
import com.selteza.android.mediaplayer.ui.tabs.PhotoTabAdapter;
import com.selteza.android.mediaplayer.ui.tabs.TabFragmentFactory;
import com.selteza.android.mediaplayer.ui.tabs.TabSource;
import com.selteza.android.drawable.ThemeException;
import com.selteza.android.drawable.ThemeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwipeViewFragment extends Fragment {
    /**
     * Created in onCreate and set to null in onDestroy; the methods that read it expect it to be
     * set.
     */
    SwipePagerAdapter adapter;
    /**
     * Holds a value only between onCreateView and onDestroyView.
     */
    ViewPager viewPager;
    /**
     * Returned by getCallback, which SeltezaSherlockFragment children use whenever this fragment
     * is their parent.
     */
    private PlaybackController callback = new SwipeBrowserCallback(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new SwipePageChangeListener(this);


    /**
     * Needs an attached activity for the application context. A media type with no case returns
     * null.
     */
    private TabSource createFragment(MediaType type) {
        BrowserTabAdapter tabAdapter = null;
        switch (type) {
            case VIDEO:
                tabAdapter = new TabFragmentFactory(getActivity().getApplicationContext());
                break;
            case AUDIO:
                tabAdapter = new MusicTabAdapter(getActivity().getApplicationContext());
                break;
            case PICTURE:
                tabAdapter = new PhotoTabAdapter(getActivity().getApplicationContext());
        }

        return tabAdapter;
    }

    /**
     * Pushes the root item, source and category of the page at the given position to the
     * activity's PlaybackController. A position with no recorded fragment yields null and is
     * skipped.
     */
    protected void updateTitles(int position) {
        try {
            // A stored fragment that is not a BrowseParams lands in the catch below, and only a
            // warning is logged.
            BrowseParams fragment = (BrowseParams) (adapter.getFragment(position));
            if (fragment != null) {
                getActivityCallback().setCurrentItem(fragment.getRoot());
                getActivityCallback().setCurrentMediaType(fragment.getSource());
                getActivityCallback().setCurrentRootNode(fragment.getCategory());
            }
        } catch (ClassCastException e) {
            Logger.logWarning("Fragment did not implement IBrowserFragmentMediaInfo");
        }
    }

    /**
     * getFragments returns a copy, so the position map may change during a refresh without
     * disturbing this loop.
     */
    public void refreshBrowsers() {
        for (Fragment f : adapter.getFragments()) {
            if (f != null && (f instanceof BrowserFragment)) {
                ((BrowserFragment) f).refreshAll();
            }
        }
    }

    /**
     * Refreshes only the browser pages whose category equals root; root must be non-null, since
     * equals is called on it.
     */
    public void refreshBrowserFor(BrowseRoot root) {
        for (Fragment f : adapter.getFragments()) {
            if (f != null && (f instanceof BrowserFragment) && (root.equals(((BrowserFragment) f).getCategory()))) {
                ((BrowserFragment) f).refreshAll();
            }
        }
    }

    public PlaybackController getCallback() {
        return callback;
    }

    public boolean containsPage(BrowseRoot root) {
        // A page exists exactly when the tab source gives a non-null index for the category.
        return (adapter.mediaProvider.indexOf(root) != null);
    }

    public PlaybackController getActivityCallback() {
        return (PlaybackController) getActivity();
    }

    /**
     * Returns true only when a move actually starts: the category has a page, the view exists, and
     * the pager shows another page. Example: while on page 2, asking for the category at index 2
     * returns false without scrolling.
     */
    public boolean slideToPage(BrowseRoot category) {
        Logger.logDebug("Sliding view to " + category.toString());
        Integer pageId = adapter.mediaProvider.indexOf(category);
        if ((pageId != null) && viewPager != null && (viewPager.getCurrentItem() != pageId)) {
            // true makes the pager scroll smoothly to the page instead of jumping.
            viewPager.setCurrentItem(pageId, true);
            return true;
        } else {
            return false;
        }
    }

    public Context getAppContext() {
        Activity activity = getActivity();
        return (activity != null) ? activity.getApplicationContext() : null;
    }

    /**
     * FragmentPagerAdapter does not expose its fragments. Fragments restored by the
     * FragmentManager skip getItem and pass only through instantiateItem, so this adapter keeps
     * its own position map filled there.
     */
    public static class SwipePagerAdapter extends FragmentPagerAdapter {
        private Map<Integer, Fragment> fragmentsByPosition = new HashMap<Integer, Fragment>();
        TabSource mediaProvider;

        public SwipePagerAdapter(FragmentManager fm, TabSource source) {
            super(fm);
            mediaProvider = source;
        }

        /**
         * Null for a position the pager has not instantiated yet.
         */
        public Fragment getFragment(int i) {
            return fragmentsByPosition.get(i);
        }

        public Iterable<? extends Fragment> getFragments() {
            // A snapshot copy, so callers can iterate while the map changes.
            return new ArrayList<Fragment>(fragmentsByPosition.values());
        }

        @Override
        public int getCount() {
            return mediaProvider.getCount();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists under that page's
            // tag, so the map usually misses here and the tab source builds a new fragment.
            Fragment f = fragmentsByPosition.get(position);
            return (f != null) ? f : mediaProvider.getFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.mediaProvider.getTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object instantiated = super.instantiateItem(container, position);
            // Records the fragment when the position is empty or holds a different instance, such
            // as one the FragmentManager restored; an equal one is left as it is.
            if ((instantiated instanceof Fragment) && !instantiated.equals(fragmentsByPosition.get(position))) {
                fragmentsByPosition.put(position, (Fragment) instantiated);
            }
            return instantiated;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // A missing key reads as 0, the first MediaType constant; an index past the enum's size
        // throws.
        MediaType type = MediaType.values()[args.getInt("swipeview_media_type")];
        TabSource source = createFragment(type);
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new SwipePagerAdapter(getChildFragmentManager(), source);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_swipeview, container, false);

	    viewPager = (ViewPager) view.findViewById(R.id.pager);
	    viewPager.setAdapter(adapter);

	    PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.indicator);
        try {
            // Colours and tab backgrounds come from the current theme. The theme package name
            // chooses the metro or light square background, otherwise the default one.
            ThemeHandler theme = ThemeHandler.getInstance(getAppContext());
            tabs.setTextColor(theme.getColor(R.color.text_color_primary));
            tabs.setIndicatorColor(theme.getColor(R.color.white));
            tabs.setBackgroundColor(theme.getColor(R.color.grid_background));
            // "metro" is checked before "light", so a package name containing both gets the metro
            // background.
            if(theme.getThemePackage().contains("metro"))
            {
                tabs.setTabBackground(ThemeHandler.getInstance(getAppContext()).resolveResourceId(R.drawable.button_background_square_metro));
            }
            else if(theme.getThemePackage().contains("light"))
            {
                tabs.setTabBackground(ThemeHandler.getInstance(getAppContext()).resolveResourceId(R.drawable.button_background_square_light));
            }
            else
            {
                tabs.setTabBackground(ThemeHandler.getInstance(getAppContext()).resolveResourceId(R.drawable.button_background_square));
            }
        } catch (ThemeException e) {
            // there was an error loading the desired package, use base theme color
            Logger.logError("Inside exception in SwipeViewFragment");
            // Settings applied before the failure stay in place; only the text colour is reset
            // from the app's own resources.
            tabs.setTextColor(getResources().getColor(R.color.text_color_primary));
        }
	    tabs.setViewPager(viewPager);
	    // The strip takes over the pager's page listener in setViewPager and forwards events to
	    // the listener given here.
	    tabs.setOnPageChangeListener(pageChangeListener);

	    return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the adapter releases its map of child fragments.
        adapter = null;
        if (viewPager != null){
            viewPager.setAdapter(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the pager gone, slideToPage returns false until a new view is created.
        viewPager = null;
    }
}
