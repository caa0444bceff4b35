/*
 * Shows the playlists that match the media type of an item passed in as JSON, with a leading row
 * for creating a new playlist, and adds the item to whichever row the user taps. onCreate fills
 * playlistNames, which the adapter wraps directly, so each click position indexes straight into
 * that list. Tapping an existing title loads that playlist, rejects a duplicate or else adds and
 * saves the item, shows a toast and closes. The new-playlist row instead opens a name dialog and
 * passes a callback that carries this activity, the app context and the label.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.custom.activities.DialogActivity;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.helpers.NameDialog;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.storage.PlaylistBase;
import com.selteza.android.structure.storage.PlaylistFactory;
import com.selteza.android.structure.storage.PlaylistLister;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that lists the playlists and lets the user add a media item to one of them
 */
public class AddToPlaylistActivity extends DialogActivity
{
    /**
     * Rows shown in the list: index 0 is always the new-playlist label, followed by playlist
     * titles in the order the lister returns them.
     */
    List<String> playlistNames = new ArrayList<>();
    /**
     * Raw JSON from the "mediaitem" extra; it stays null when the intent has no extras.
     */
    String mediaItemJson = null;
    PlaylistFactory playlistManager = new PlaylistFactory();
    MediaItem mediaItem = null;
    /**
     * The localized label is kept so a click can recognize the new-playlist row by comparing
     * strings.
     */
    private String newPlaylistLabel = null;

    private ArrayAdapter<String> adapter;


    /**
     * Initialization
     */
    @Override
    public
    void onCreate(Bundle savedInstanceState)
    {
        Context context;

        // Determine theme and change to the correct background if needed
        final ThemeHandler theme = ThemeHandler.getInstance(getApplicationContext());
        // A negative id means no variant was resolved, so the default theme stays. setTheme runs
        // before super.onCreate so the theme applies when the views are built.
        final int themeName = theme.resolveVariantId(R.style.aViaPrefsTheme);
        if (themeName >= 0)
        {
            setTheme(themeName);
        }
        final BackgroundStrategy bkgdStrat = BackgroundStrategies.getStrategy();
        // The background drawable is set on the decor view only below Honeycomb.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            bkgdStrat.setBackground(getWindow().getDecorView(), R.drawable.background);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.addtoplaylist_dialog);

        // The adapter reads playlistNames itself, so the rows added later in onCreate appear
        // without building a second list.
        adapter = new ArrayAdapter<>(this,
                R.layout.simple_list_item, playlistNames);
        setListAdapter(adapter);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            mediaItemJson = extras.getString("mediaitem");
        }

        try
        {

            // On a JSONException the stack trace is printed and mediaItem keeps its null value.
            mediaItem = MediaItem.create(new JSONObject(mediaItemJson));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        newPlaylistLabel = getString(R.string.new_playlist);
        // The label is added before any titles, which is what makes it row 0.
        playlistNames.add(newPlaylistLabel);

        // The lister depends on the item's media type, so only playlists of that type are listed.
        PlaylistLister lister = playlistManager.createLister(mediaItem.getMediaType());
        context = AviaTheApp.getInstance().getApplicationContext();
        List<MediaObject> mediaItems = null;
        // Without an app context no playlists are listed, and only the new-playlist row appears.
        if (context != null) mediaItems = lister.list(context);
        if (mediaItems != null)
        {
            for (MediaObject temp : mediaItems)
            {
                playlistNames.add((temp).getTitle());
            }
        }

        // Focus is requested on the list so it takes key events as soon as the dialog opens.
        getListView().setFocusable(true);
        getListView().setFocusableInTouchMode(true);
        getListView().requestFocus();
    }


    /**
     * Handle what happens when user clicks on a playlist
     */
    @Override
    public
    void onListItemClick(ListView listView, View v, int position, long id)
    {
        // If the app context is null, the click does nothing and the activity stays open.
        Context context = MainActivity.getAppContext();

        if (context != null)
        {
            String playlistName = playlistNames.get(position);
            // if this is the new playlist option, open a name dialog, otherwise
            // add the item to the selected playlist
            if (newPlaylistLabel.equals(playlistName))
            {
                NameDialog nameDialog = new NameDialog(this,
                        null,
                        null,
                        mediaItem.getMediaType(),
                        new PlaylistAddCallback(this,
                                context,
                                playlistName));
                if (nameDialog != null)
                {
                    AlertDialog dialog = nameDialog.createDialog();
                    dialog.show();
                }
            }
            else
            {
                PlaylistBase mediaEditor = playlistManager.createMediaEditor(
                        mediaItem.getMediaType(), context, playlistName);
                // The playlist is loaded before containsItem so the duplicate check runs against
                // its stored contents.
                mediaEditor.load();
                if (mediaEditor.containsItem(mediaItem))
                {
                    Toast.makeText(context,
                            getString(R.string.added_to_playlist_duplicate_fail),
                            Toast.LENGTH_SHORT).show();
                    // The activity closes after the duplicate message as well as after a
                    // successful add.
                    finish();
                }
                else
                {
                    mediaEditor.addItem(mediaItem);
                    // save follows addItem so the change is stored before the activity finishes.
                    mediaEditor.save();
                    // The message is the success string, one space, then the playlist name, e.g.
                    // success text followed by " Favorites".
                    Toast.makeText(context,
                            getString(R.string.added_to_playlist_success) + " " + playlistName,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // These calls pair with onActivityStop so the analytics tracker sees each visible period
        // of this activity.
        AnalyticsTracker.onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.onActivityStop(this);
    }

}
