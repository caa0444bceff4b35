/*
 * Stand-in for the StickyListHeaders library class
 * com.emilsjolander.components.stickylistheaders.StickyListHeadersListView (not the real library;
 * written from this project's callers). A ListView: given a StickyListHeadersAdapter it shows each
 * section's header above the section's first item and, when headers are sticky, keeps the header
 * of the top section drawn at the top of the list. Any other ListAdapter is shown as is.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Shows a sectioned list: setAdapter wraps a StickyListHeadersAdapter in SectionAdapter, whose
 * getView puts a header view above an item, in a reused SectionRow, whenever that item's header id
 * differs from the previous position's. After the children are drawn, dispatchDraw sizes the top
 * section's header to the list's inner width and paints it at the top, pushed up as the next
 * section's first row nears it. That header is fetched again only when the top header id changes
 * or none is held; other adapters are set unwrapped.
 */
public class StickyListHeadersListView extends ListView {

	private boolean areHeadersSticky = true;
	private StickyListHeadersAdapter stickyAdapter;
	private View stickyHeader;
	private long stickyHeaderId = Long.MIN_VALUE;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAreHeadersSticky(boolean sticky) {
		areHeadersSticky = sticky;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		stickyHeader = null;
		stickyHeaderId = Long.MIN_VALUE;
		if (adapter instanceof StickyListHeadersAdapter) {
			stickyAdapter = (StickyListHeadersAdapter) adapter;
			super.setAdapter(new SectionAdapter(stickyAdapter));
		} else {
			stickyAdapter = null;
			super.setAdapter(adapter);
		}
	}

	/** The adapter that was set (not the wrapper that adds the headers). */
	public ListAdapter getWrappedAdapter() {
		return stickyAdapter != null ? stickyAdapter : getAdapter();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!areHeadersSticky || stickyAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= stickyAdapter.getCount()) {
			return;
		}
		long id = stickyAdapter.getHeaderId(first);
		if (stickyHeader == null || id != stickyHeaderId) {
			stickyHeader = stickyAdapter.getHeaderView(first, stickyHeader, this);
			stickyHeaderId = id;
		}
		if (stickyHeader == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
		// The next section's header pushes the sticky one up as it arrives at the top.
		int offset = 0;
		int next = first + 1;
		if (getChildCount() > 1 && next < stickyAdapter.getCount() && stickyAdapter.getHeaderId(next) != id) {
			int nextTop = getChildAt(1).getTop();
			offset = Math.min(0, nextTop - stickyHeader.getMeasuredHeight() - getPaddingTop());
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/** One row: the section header (for a section's first item) above the item view. */
	private static class SectionRow extends LinearLayout {
		View header;
		View item;

		SectionRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void set(View header, View item) {
			if (header != this.header || item != this.item) {
				removeAllViews();
				if (header != null) {
					addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				if (item != null) {
					addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				this.header = header;
				this.item = item;
			}
		}
	}

	private static class SectionAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter delegate;

		SectionAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(parent.getContext());
			View oldItem = row.item;
			View oldHeader = row.header;
			row.set(null, null);
			View item = delegate.getView(position, oldItem, parent);
			View header = null;
			if (position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1)) {
				header = delegate.getHeaderView(position, oldHeader, parent);
			}
			row.set(header, item);
			return row;
		}
	}
}
