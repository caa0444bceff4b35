/*
 * Hashtable with one optional change listener, called only when a caller invokes notifyListener;
 * puts and removes alone do not notify.
 */
package com.selteza.android.helpers;

import java.util.Hashtable;

public class NotifyingHashtable<K, V> extends Hashtable<K, V>
{
  public interface Listener
  {
    void onChanged();
  }

  private Listener listener = null;

  public void setListener(Listener listener)
  {
    this.listener = listener;
  }

  public void notifyListener()
  {
    if(listener != null)
      listener.onChanged();
  }
}
