/*
 * Vector with one optional change listener; notifyListener calls it if set, and plain adds or
 * removes never do.
 */
package com.selteza.android.helpers;

import java.util.Vector;

public class NotifyingVector<E> extends Vector<E>
{
  public interface Listener
  {
    void onChanged();
  }

  private Listener listener = null;

  public void notifyListener()
  {
    if(listener != null)
      listener.onChanged();
  }

  public void setListener(Listener listener)
  {
    this.listener = listener;
  }
}
