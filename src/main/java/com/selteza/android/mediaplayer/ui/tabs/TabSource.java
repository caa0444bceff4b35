/*
 * Contract for a tab set: per-position title, category and fragment, plus a reverse lookup from
 * category that returns a nullable Integer.
 */
package com.selteza.android.mediaplayer.ui.tabs;

import android.support.v4.app.Fragment;

import com.selteza.android.constants.MediaConstants.BrowseRoot;

public interface TabSource {
    public Fragment getFragment(int position);
    public int getCount();
    public String getTitle(int position);
    public BrowseRoot getCategory(int position);
    public Integer indexOf( BrowseRoot category );

}
