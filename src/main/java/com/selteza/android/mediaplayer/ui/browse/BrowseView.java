/*
 * Common surface of the browse screens that BrowseHelper builds. It lets callers attach listeners
 * and a lifecycle, add, read and remove MediaObject items, and get list or grid adapters without
 * knowing which implementation they hold.
 */
package com.selteza.android.mediaplayer.ui.browse;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.selteza.android.mediaplayer.interfaces.BrowseViewListener;
import com.selteza.android.structure.MediaObject;

import java.util.Collection;

public interface BrowseView {
  public void attach(Context context);

  public void setClickListener(View.OnClickListener listener);

  public void setContextMenuListener(View.OnCreateContextMenuListener listener);

  public void setLifecycle(BrowseViewListener lifecycle);

  public void addItem(MediaObject item);

  public void addItems(Collection<MediaObject> items);

  public int getCount();

  public MediaObject getItem(int index);

  /**
   * index uses the same numbering as getItem.
   */
  public void removeItem(int index);

  public BaseAdapter getAdapter();

  public BaseAdapter getGridAdapter();

  public Collection<MediaObject> getItems();

  public boolean hasItems();

  public void clear();

  public void refresh();

}
