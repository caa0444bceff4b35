/*
 * Stand-in for the StickyListHeaders library interface
 * com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter (not the real library;
 * written from this project's callers): a ListAdapter whose items are grouped in sections; items
 * with the same header id share one header view.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
