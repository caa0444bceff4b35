/*
 * Filters the grid's items by title. Android's Filter runs performFiltering on a worker thread,
 * where it records the constraint and builds the filtered vector. publishResults runs on the UI
 * thread and installs that vector as visibleItems.
 */
package com.selteza.android.mediaplayer;

import android.widget.Filter;

import com.selteza.android.structure.MediaObject;

import java.util.Vector;

class SearchFilter extends Filter {

	final private MediaListController.GridAdapter mAdapter;
	
	
	SearchFilter(MediaListController.GridAdapter adapter) {
		mAdapter = adapter;
	}
	

	@Override
	protected FilterResults performFiltering(CharSequence sequence) {
		mAdapter.mListCont.filterText = sequence;
		Vector<MediaObject> newItems = mAdapter.mListCont.filterItems(sequence, mAdapter.mListCont.items);
		FilterResults results = new FilterResults();
		results.values = newItems;
		results.count = newItems.size();
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		mAdapter.mListCont.visibleItems = (Vector<MediaObject>)results.values;
		// clear recounts itemCount before the empty state is checked.
		mAdapter.mListCont.clear();
		mAdapter.mListCont.refreshEmptyState();
	}
	
}
