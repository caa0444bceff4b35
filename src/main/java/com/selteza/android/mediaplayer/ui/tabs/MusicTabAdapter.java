/*
 * Music browsing tabs. Seven fixed positions are each tied to a music browse root, titles are
 * loaded from a string array resource, and a factory builds the browser fragment for a tab.
 * Playlists are browsed as PLAYLIST media through a directory source, ratings through a ratings
 * source and folders through a folder source; the other tabs use URL sources for audio.
 */
package com.selteza.android.mediaplayer.ui.tabs;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MusicTabAdapter extends BrowserTabAdapter {
    private static final Map<Integer, BrowseRoot> ROOT_CATEGORIES;    // These are the indices of each tab.
    static {
        Map<Integer, BrowseRoot> categories = new HashMap<Integer, BrowseRoot>();
        categories.put(0, BrowseRoot.ROOT_MUSIC_ALL);
        categories.put(1, BrowseRoot.ROOT_MUSIC_ALL_ALBUMS);
        categories.put(2, BrowseRoot.ROOT_MUSIC_ALL_ARTISTS);
        categories.put(3, BrowseRoot.ROOT_MUSIC_ALL_GENRES);
        categories.put(4, BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS);
        categories.put(5, BrowseRoot.ROOT_MUSIC_RATINGS);
        categories.put(6, BrowseRoot.ROOT_MUSIC_ALL_FOLDERS);
        // Read-only, so the shared static map cannot be changed through getCategoryMap.
        ROOT_CATEGORIES = Collections.unmodifiableMap(categories);
    }

    public MusicTabAdapter(Context context) {
        // The resource array's order must match the keys above, because the title at position i is
        // paired with category i.
        tabTitles = context.getResources().getStringArray(R.array.music_tab_array);
    }

    @Override
    public Fragment getFragment(int position)
    {
        final String title;
        Fragment fragment = null;

        title = tabTitles[position];

        // Chosen by title rather than by position, so the first of any equal titles wins; the
        // array needs at least seven entries for the later comparisons. Example: position 3 gives
        // the title at index 3, which fails the first three checks and builds the genre fragment.
        if (tabTitles[0].equals(title)) {
            fragment = this.createAllFragment(MediaType.AUDIO, getCategoryMap().get(0) );
        }
        else if (tabTitles[1].equals(title))
        {
            fragment = this.createAlbumFragment(MediaType.AUDIO, getCategoryMap().get(1));
        }
        else if (tabTitles[2].equals(title))
        {
            fragment = this.createArtistFragment(MediaType.AUDIO, getCategoryMap().get(2));
        }
        else if (tabTitles[3].equals(title))
        {
            fragment = this.createGenreFragment(MediaType.AUDIO, getCategoryMap().get(3));
        }
        else if (tabTitles[4].equals(title)) {
            fragment = this.createDirectoryFragment(MediaType.PLAYLIST, getCategoryMap().get(4) );
        }
        else if (tabTitles[5].equals(title))
        {
            fragment = this.createRatingsFragment(MediaType.AUDIO, getCategoryMap().get(5) );
        }
        else if (tabTitles[6].equals(title)) {
            fragment = this.createFolderFragment(MediaType.AUDIO, getCategoryMap().get(6) );
        }

        // Null when the position's title differs from all seven leading titles.
        return fragment;
    }

    @Override
    protected Map<Integer, BrowseRoot> getCategoryMap() {
        return ROOT_CATEGORIES;
    }
}
