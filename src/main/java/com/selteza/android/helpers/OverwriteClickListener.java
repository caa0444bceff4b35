/*
 * Overwrite-button handler of the name-exists prompt: confirms the entered name to the
 * NameDialog's listener through its PositiveClickListener, dismisses the prompt and resets the
 * field.
 */
package com.selteza.android.helpers;

import android.content.DialogInterface;

import com.selteza.android.logging.Logger;

class OverwriteClickListener implements DialogInterface.OnClickListener
{
  final PositiveClickListener owner;

  OverwriteClickListener(PositiveClickListener owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    // enteredName was stored before this prompt appeared, so the confirmed name is the one that
    // clashed.
    if (owner.owner.listener != null)
      owner.owner.listener.onConfirmed(owner.owner.enteredName);
    else
      Logger.logDebug("__onSuccess__ was not called because listener was null");

    dialog.dismiss();


    if (owner.owner.inputRef != null && owner.owner.inputRef.get() != null)
    {
      owner.owner.inputRef.get().setText(" ");
      owner.owner.inputRef.get().selectAll();
    }
  }
}
