/*
 * Registers an ItemListener for a given DlnaServer, and the listener's onOpen and onClose each
 * receive that server.
 */
package com.selteza.android.mediaplayer.interfaces;

import com.selteza.android.structure.DlnaServer;

public interface ItemHandler {
  public static interface ItemListener {
    public void onOpen(DlnaServer server);

    public void onClose(DlnaServer server);
  }

  public void attachListener(DlnaServer server, ItemListener listener);
}
