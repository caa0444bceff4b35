package com.selteza.android.mediaplayer.ui.tabs;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the video tab fragments. Tab positions follow the order of R.array.video_tab_array, and
 * each position's BrowseRoot comes from rootSections.
 */
public class TabFragmentFactory extends BrowserTabAdapter {

	/**
	 * Static map of section root constants.
	 * <ul>
	 * <li>The key of map is the position of a video tab.</li>
	 * <li>The value of map is the {@link BrowseRoot} used to construct the Fragment of that tab.</li>
	 * </ul>
	 */
	private static final Map<Integer, BrowseRoot> rootSections;
	static {
		// Keys 0 to 5 must match the order of the titles in R.array.video_tab_array, because
		// getFragment uses the same indexes.
		Map<Integer, BrowseRoot> categoryMap = new HashMap<Integer, BrowseRoot>();
		categoryMap.put(0, BrowseRoot.ROOT_VIDEO_ALL);
		categoryMap.put(1, BrowseRoot.ROOT_VIDEO_BY_DATE);
		categoryMap.put(2, BrowseRoot.ROOT_VIDEO_PLAYLISTS);
		categoryMap.put(3, BrowseRoot.ROOT_VIDEO_RATINGS);
		categoryMap.put(4, BrowseRoot.ROOT_VIDEO_ALBUMS);
		categoryMap.put(5, BrowseRoot.ROOT_VIDEO_TUTORIAL);
		// Wrapped as unmodifiable because the static map is shared by every instance and returned
		// from getCategoryMap.
		rootSections = Collections.unmodifiableMap(categoryMap);
	}

	private String tutorialJsonUrl;

	private String tutorialCacheFilename;

	public TabFragmentFactory(Context context) {
		tabTitles = context.getResources().getStringArray(R.array.video_tab_array);
		tutorialJsonUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("tutorial_json_url",
				context.getString(R.string.tutorial_json_url));
		tutorialCacheFilename = context.getString(R.string.tutorial_cache_filename);
	}

	@Override
	public Fragment getFragment(int position) {
		// A position outside tabTitles throws ArrayIndexOutOfBoundsException.
		String title = tabTitles[position];
		Fragment fragment = null;
		// Tabs are matched by title, so if two titles are equal the lower index wins. If there are
		// fewer than six titles, reaching a missing index throws.
		if (tabTitles[0].equals(title)) {
			fragment = createAllFragment(MediaType.VIDEO, getCategoryMap().get(0));

		} else if (tabTitles[1].equals(title)) {
			fragment = createDateFragment(MediaType.VIDEO, getCategoryMap().get(1));

		} else if (tabTitles[2].equals(title)) {
			fragment = createDirectoryFragment(MediaType.PLAYLIST, getCategoryMap().get(2));

		} else if (tabTitles[3].equals(title)) {
			fragment = createRatingsFragment(MediaType.VIDEO, getCategoryMap().get(3));

		} else if (tabTitles[4].equals(title)) {
			fragment = createFolderFragment(MediaType.VIDEO, getCategoryMap().get(4));

		} else if (tabTitles[5].equals(title)) {
			// The tutorial tab does not use rootSections entry 5.
			fragment = createTutorialFragment(tutorialJsonUrl, tutorialCacheFilename, R.raw.tutorial);

		}

		// Null when no title matched, for example for a sixth or later title.
		return fragment;
	}

	/**
	 * Static map of section root constants.
	 * <ul>
	 * <li>The key of map is the position of a video tab.</li>
	 * <li>The value of map is the {@link BrowseRoot} used to construct the Fragment of that tab.</li>
	 * </ul>
	 * 
	 * @return {@link Map}&#60;{@link Integer},{@link BrowseRoot}&#62; categoryMap
	 */

	@Override
	protected Map<Integer, BrowseRoot> getCategoryMap() {
		return rootSections;
	}

}
