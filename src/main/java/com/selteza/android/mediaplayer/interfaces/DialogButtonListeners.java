/*
 * Lets a caller attach separate click listeners for a dialog's positive and negative buttons.
 */
package com.selteza.android.mediaplayer.interfaces;

import android.content.DialogInterface;

public interface DialogButtonListeners {
  public void setPositiveListener(DialogInterface.OnClickListener listener);

  public void setNegativeListener(DialogInterface.OnClickListener listener);
}
