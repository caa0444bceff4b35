/*
 * Filters a list adapter's items by a text constraint. As the platform Filter runs it,
 * performFiltering records the constraint on the shared adapter and filters its sortedItems on a
 * worker thread. publishResults then swaps the result into itemArray on the UI thread.
 */
package com.selteza.android.mediaplayer.ui.browse;

import android.widget.Filter;

import com.selteza.android.structure.MediaObject;

class LibraryItemsFilter extends Filter
{
    final RmmsBrowseAdapter.ListAdapter host;

    LibraryItemsFilter(RmmsBrowseAdapter.ListAdapter host)
    {
        this.host = host;
    }


    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        MediaObject[] results = null;

        // The constraint is stored on the adapter before filtering, so the adapter can still see
        // the current text later.
        host.adapter.filterText = constraint;
        results = host.adapter.filterItems(constraint,
                                           host.adapter.sortedItems);

        FilterResults oResults = new FilterResults();
        oResults.values = results;
        // The count is the length of the filtered array.
        oResults.count = results.length;
        return oResults;
    }


    @Override
    protected void publishResults(final CharSequence constraint,
                                  final FilterResults results)
    {
        host.adapter.itemArray = (MediaObject []) results.values;
        // clear runs after itemArray is replaced, so the adapter now holds the filtered items.
        host.adapter.clear();
    }
} // LibraryItemsFilter
