/*
 * Filters the list controller's items by the typed text. The filtering step stores the text and
 * runs filterItems over the full item list. The publish step then replaces the visible items,
 * clears the controller and refreshes its empty state.
 */
package com.selteza.android.mediaplayer;

import android.widget.Filter;

import com.selteza.android.structure.MediaObject;

import java.util.Vector;

class ListSearchFilter extends Filter {
    final MediaListController.ListAdapter mAdapter;
    ListSearchFilter(MediaListController.ListAdapter adapter) {
	super();
	mAdapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
	// Stored before filtering, so the controller keeps the latest query even if filterItems
	// throws.
	mAdapter.controller.filterText = charSequence;

	Vector<MediaObject> result = mAdapter.controller.filterItems(charSequence,
	    mAdapter.controller.items);
	FilterResults filterResults = new FilterResults();
	filterResults.values = result;
	filterResults.count = result.size();
	return filterResults;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence charSequence,
	FilterResults filterResults) {
	mAdapter.controller.visibleItems = (Vector<MediaObject>) filterResults.values;
	mAdapter.controller.clear();
	mAdapter.controller.refreshEmptyState();
    }
}
