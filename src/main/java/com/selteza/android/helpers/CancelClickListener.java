/*
 * Negative-button handler for NameDialog that reports cancellation, closes the dialog and resets
 * the shared name field.
 */
package com.selteza.android.helpers;

import android.content.DialogInterface;

import com.selteza.android.logging.Logger;

class CancelClickListener implements DialogInterface.OnClickListener
{
  final NameDialog owner;

  CancelClickListener(NameDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    if (owner.listener != null)
      owner.listener.onCancelled();
    else
      Logger.logDebug("__onCancel__ was not called because listener was null");

    dialog.cancel();

    // The field is held weakly, so it may already be gone; when present it is reset to a single
    // selected space.
    if (owner.inputRef != null && owner.inputRef.get() != null)
    {
      owner.inputRef.get().setText(" ");
      owner.inputRef.get().selectAll();
    }
  }
}
