/*
 * Builds a single-line text-entry AlertDialog that asks for a playlist or album name and passes
 * the result to a Listener. Each constructor stores the listener, starting text and title, holds
 * the context only weakly, and derives a media type from a browse root, a playlist action or a
 * given type. createDialog builds the dialog from that state, and the OK and Cancel handlers get
 * this object to read its listener, input reference, context and media type and to write
 * enteredName back.
 */
package com.selteza.android.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.mediaplayer.R;

import java.lang.ref.WeakReference;

public class NameDialog
{
  /**
   * Callbacks fired by the button handlers: onConfirmed receives the typed name, and onCancelled
   * runs when the user backs out.
   */
  public interface Listener
  {
    void onConfirmed(String name);
    void onCancelled();
  }

  Listener listener = null;
  WeakReference<Context> contextRef = null;
  private String initialName  = null;
  String enteredName  = null;
  private String title = null;
  MediaType mediaType = null;
  /**
   * Set by buildDialog and read by the click handlers to fetch and reset the text field; it stays
   * null until a dialog is built.
   */
  WeakReference<EditText> inputRef = null;

  /**
   * Each handler is created once per NameDialog and shares it, so both see the same listener and
   * field.
   */
  DialogInterface.OnClickListener okListener      = new PositiveClickListener(this);
  DialogInterface.OnClickListener cancelListener  = new CancelClickListener(this);

  public NameDialog(Context context, String settingName, String title, BrowseRoot rootNode, Listener listener)
  {
    this.listener       = listener;
    this.initialName    = settingName;
    this.title          = title;

    contextRef = new WeakReference<Context>(context);

    // Root values not listed leave mediaType null, and then buildDialog finds no title and returns
    // null unless an explicit title was given.
    switch(rootNode)
    {
      case ROOT_PICTURE_PLAYLISTS:
      case ROOT_PICTURE_PLAYLISTS_PLAYLIST:
        mediaType = MediaType.PICTURE;
        break;

      case ROOT_MUSIC_ALL_PLAYLISTS:
      case ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST:
        mediaType = MediaType.AUDIO;
        break;

      case ROOT_VIDEO_PLAYLISTS:
      case ROOT_VIDEO_PLAYLISTS_PLAYLIST:
        mediaType = MediaType.VIDEO;
        break;
    }
  }

  public NameDialog(Context context, String settingName, String title, PlaylistAction action, Listener listener)
  {
    this.listener = listener;
    this.initialName    = settingName;
    this.title = title;

    contextRef = new WeakReference<Context>(context);

    switch(action)
    {
      case PLAYLIST_CREATE:
      case PLAYLIST_EDIT:
      case PLAYLIST_DELETE:
        mediaType = MediaType.AUDIO;
        break;

      case VIDEO_PLAYLIST_CREATE:
      case VIDEO_PLAYLIST_EDIT:
      case VIDEO_PLAYLIST_DELETE:
        mediaType = MediaType.VIDEO;
        break;

      case PHOTO_ALBUM_CREATE:
      case PHOTO_ALBUM_EDIT:
      case PHOTO_ALBUM_DELETE:
        mediaType = MediaType.PICTURE;
        break;
    }
  }

  public NameDialog(Context context, String settingName, String title, MediaType mt, Listener listener)
  {
    this.listener       = listener;
    this.initialName    = settingName;
    this.title          = title;

    this.mediaType = mt;

    contextRef = new WeakReference<Context>(context);
  }

  /**
   * Returns the explicit title when one was given; otherwise it picks a new-item title string by
   * media type, or returns null when the type is null.
   */
  private String defaultTitle(Context context, MediaType mt)
  {
    if(this.title != null)
      return this.title;

    String title = null;
    if(mt == null)
      return null;
    switch(mt)
    {
      case VIDEO:
        title = context.getString(R.string.new_video_playlist);
        break;
      case PICTURE:
        title = context.getString(R.string.new_photo_album);
        break;
      case AUDIO:
        title = context.getString(R.string.new_music_playlist);
        break;
    }
    return title;
  }


  private AlertDialog buildDialog()
  {
    Context context = contextRef.get();
    // The context is only weakly held, so if it has been collected no dialog can be built and null
    // is returned.
    if(context == null)
      return null;

    final EditText input = new EditText(context);
    inputRef = new WeakReference <>(input);
    input.setSingleLine(true);

    if(initialName != null)
    {
      input.setText(initialName);
      input.selectAll();
    }

    String title = defaultTitle(context, mediaType);
    if(title == null)
      return null;

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    // Not cancelable, so back presses and outside taps do not close it and only the two buttons
    // do.
    builder
        .setTitle(title)
        .setView(input)
        .setCancelable(false)
        .setPositiveButton(context.getString(R.string.ok), okListener)
        .setNegativeButton(context.getString(R.string.cancel), cancelListener);

    return builder.create();
  }

  public AlertDialog createDialog()
  {
    return buildDialog();
  }


}
