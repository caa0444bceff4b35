/*
 * Handles the OK button of a NameDialog: it reads the typed name, opens the storage collection
 * that matches the media type and checks whether that name is already used. A clash shows a second
 * prompt whose Overwrite button goes to OverwriteClickListener and whose Cancel reuses the
 * dialog's cancel handler, while a fresh name is confirmed at once. When the field or the context
 * is gone, it reports cancellation instead.
 */
package com.selteza.android.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.storage.AudioPlaylist;
import com.selteza.android.structure.storage.PhotoAlbumCollection;
import com.selteza.android.structure.storage.PlaylistBase;
import com.selteza.android.structure.storage.VideoPlaylist;

class PositiveClickListener implements DialogInterface.OnClickListener
{
  final NameDialog owner;

  PositiveClickListener(NameDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    String itemsText = "Collection";
    // Strings come from the application context, while the collection and the prompt use the
    // dialog's own context.
    Context context = MainActivity.getAppContext();
    PlaylistBase aidl = null;
    Context dialogContext = owner.contextRef.get();

    if (owner.inputRef != null && dialogContext != null && owner.inputRef.get() != null)
    {
      // Stored on the owner so that OverwriteClickListener can confirm the same name later.
      owner.enteredName = owner.inputRef.get().getText().toString();

      switch(owner.mediaType)
      {
        case VIDEO:
          aidl = new VideoPlaylist(dialogContext, null);
          itemsText = context.getString(R.string.video_playlist);
          break;
        case PICTURE:
          aidl = new PhotoAlbumCollection(dialogContext, null);
          itemsText = context.getString(R.string.album);
          break;
        case AUDIO:
          aidl = new AudioPlaylist(dialogContext, null);
          itemsText = context.getString(R.string.playlist);
          break;
      }

      // On a clash the choice moves to a second prompt, whose Cancel reuses the NameDialog's
      // CancelClickListener and so calls onCancelled.
      if(aidl.containsName(owner.enteredName))
      {
        // Build the dialog box
        AlertDialog.Builder builder =
            new AlertDialog.Builder(dialogContext);

        builder
            .setTitle(itemsText + context.getString(R.string.name_exists))
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.overwrite), new OverwriteClickListener(this))
            .setNegativeButton(context.getString(R.string.cancel), owner.cancelListener);

        builder.create().show();
      }
      else
      {
        if (owner.listener != null)
          owner.listener.onConfirmed(owner.enteredName);
        else
          Logger.logDebug("__onSuccess__ was not called because listener was null");

        dialog.dismiss();


        if (owner.inputRef != null && owner.inputRef.get() != null)
        {
          owner.inputRef.get().setText(" ");
          owner.inputRef.get().selectAll();
        }
      }
    }
    else
    {
      // With no field or context the name cannot be read, so the listener is told the action was
      // cancelled, and a missing listener is not logged on this path.
      if (owner.listener != null)
        owner.listener.onCancelled();

      dialog.dismiss();
    }
  }
}
