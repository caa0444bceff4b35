/*
 * Checks the playlist storage classes against the "PLAYLISTS" preferences file, where each
 * playlist is one JSON string keyed by its name. Playlists are written through PlaylistFactory or
 * AudioPlaylist and VideoPlaylist, then the stored JSON is parsed directly and read back through
 * fresh instances. One test writes a version 1.0 entry by hand and checks that loading it and
 * saving under a new name rewrites it as version 2.0 under the new key. The last test shows
 * NameDialog refusing a name already in the audio store and passing an unused one to its listener.
 */
package com.selteza.android.structure.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.helpers.NameDialog;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job: an audio playlist is kept as JSON in the "PLAYLISTS" preferences file and read back; a
 * playlist name already in use is refused by the name dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistStorageTest {

    private Context context;

    @Before
    public void setUp() {
        // The static app context is only set when still unset, so one already set elsewhere is
        // kept.
        context = RuntimeEnvironment.getApplication();
        if (MainActivity.getAppContext() == null) {
            MainActivity.setAppContext(context);
        }
    }

    /**
     * Fills every field the round trip checks, with fixed values, so each can be compared after
     * loading.
     */
    private static MediaItemUSBAudio song(String title, String path) {
        MediaItemUSBAudio item = new MediaItemUSBAudio(title);
        item.setFilePath(path);
        item.setArtist("The Band");
        item.setAlbum("First");
        item.setDuration("215000");
        return item;
    }

    @Test
    public void audioPlaylistIsSavedAsJsonAndLoadedBack() throws Exception {
        // The first item is applied with PLAYLIST_CREATE and the second with PLAYLIST_EDIT; both
        // must be accepted.
        PlaylistBase playlist = new PlaylistFactory().createActionEditor(PlaylistAction.PLAYLIST_CREATE, context, "Road");
        assertTrue(playlist.applyAction(song("Song A", "/sdcard/Music/a.mp3"), PlaylistAction.PLAYLIST_CREATE));
        assertTrue(playlist.applyAction(song("Song B", "/sdcard/Music/b.mp3"), PlaylistAction.PLAYLIST_EDIT));
        // Writes the playlist as JSON under its name, "Road", in the PLAYLISTS preferences.
        playlist.save();

        JSONObject stored = new JSONObject(context.getSharedPreferences("PLAYLISTS", Context.MODE_PRIVATE)
                .getString("Road", null));
        assertEquals("Road", stored.getString("Name"));
        assertEquals("2.0", stored.getString("Version"));
        JSONArray songs = stored.getJSONArray("Playlist");
        assertEquals(2, songs.length());
        // The title is stored under "displayname", in the order the items were added.
        assertEquals("Song A", songs.getJSONObject(0).getString("displayname"));

        // A separate editor for the same name reads the stored entry back, showing nothing is
        // shared in memory.
        PlaylistBase loaded = new PlaylistFactory().createMediaEditor(MediaType.AUDIO, context, "Road");
        loaded.load();
        assertEquals(2, loaded.size());
        MediaItem first = loaded.getItem(0);
        assertTrue(first instanceof MediaItemUSBAudio);
        assertEquals("Song A", first.getTitle());
        assertEquals("/sdcard/Music/a.mp3", first.getFilePath());
        assertEquals("The Band", first.getArtist());
        assertEquals("First", first.getAlbum());
        assertEquals("215000", first.getDuration());
        assertEquals("Song B", loaded.getItem(1).getTitle());
        // A newly built item with the same fields is found, so containsItem does not compare by
        // reference.
        assertTrue(loaded.containsItem(song("Song A", "/sdcard/Music/a.mp3")));

        // Exactly one playlist is listed because Robolectric gives each test fresh preferences,
        // and this test saved only "Road".
        List<MediaObject> listed = new PlaylistFactory().createLister(MediaType.AUDIO).list(context);
        assertEquals(1, listed.size());
        assertEquals("Road", listed.get(0).getTitle());
    }

    @Test
    public void olderVersionIsReadByNetworkFlagAndRenameMovesTheEntry() throws Exception {
        // A version 1.0 entry written by hand: with "network" false and the audio media type, it
        // must load as a MediaItemUSBAudio.
        JSONObject song = new JSONObject().put("mediatype", MediaType.AUDIO.ordinal()).put("network", false)
                .put("displayname", "Old Song").put("filepath", "/sdcard/Music/old.mp3");
        JSONObject old = new JSONObject().put("Name", "Old").put("Version", "1.0")
                .put("Playlist", new JSONArray().put(song));
        context.getSharedPreferences("PLAYLISTS", Context.MODE_PRIVATE).edit().putString("Old", old.toString()).commit();

        AudioPlaylist playlist = new AudioPlaylist(context, "Old");
        playlist.load();
        assertEquals(1, playlist.size());
        assertTrue(playlist.getItem(0) instanceof MediaItemUSBAudio);
        assertEquals("Old Song", playlist.getItem(0).getTitle());

        // Renaming before save must remove the old key and write the entry under the new one.
        playlist.setName("Renamed");
        playlist.save();
        android.content.SharedPreferences prefs = context.getSharedPreferences("PLAYLISTS", Context.MODE_PRIVATE);
        assertFalse(prefs.contains("Old"));
        // Saving rewrites the old entry in the 2.0 format.
        assertEquals("2.0", new JSONObject(prefs.getString("Renamed", null)).getString("Version"));
    }

    @Test
    public void videoPlaylistKeepsArtistAndAlbumAndOneNeverSavedLoadsEmpty() {
        MediaItemUSBVideo video = new MediaItemUSBVideo("Beach");
        video.setFilePath("/sdcard/Movies/beach.mp4");
        video.setArtist("Ann");
        video.setAlbum("Summer");
        VideoPlaylist saved = new VideoPlaylist(context, "Trips");
        saved.addItem(video);
        saved.save();

        // A fresh instance with the same name loads what the first one saved.
        VideoPlaylist loaded = new VideoPlaylist(context, "Trips");
        loaded.load();
        assertEquals(1, loaded.size());
        assertEquals("Ann", loaded.getItem(0).getArtist());
        assertEquals("Summer", loaded.getItem(0).getAlbum());

        // A name never saved loads as an empty playlist, without throwing.
        AudioPlaylist unsaved = new AudioPlaylist(context, "Not yet saved");
        unsaved.load();
        assertEquals(0, unsaved.size());
    }

    @Test
    public void nameInUseIsRefusedByTheNameDialog() {
        new AudioPlaylist(context, "Road").save();
        // An instance with a null name can still ask the store whether a name is taken.
        assertTrue(new AudioPlaylist(context, null).containsName("Road"));
        // video playlists are another store
        assertFalse(new VideoPlaylist(context, null).containsName("Road"));

        // A one-element array lets the anonymous listener hand the confirmed name back to the
        // test.
        final String[] confirmed = new String[1];
        NameDialog.Listener listener = new NameDialog.Listener() {
            public void onConfirmed(String name) { confirmed[0] = name; }
            public void onCancelled() { }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog dialog = new NameDialog(activity, null, null, MediaType.AUDIO, listener).createDialog();
        dialog.show();
        // The dialog's view is the name input, so the name can be typed into it.
        EditText input = (EditText) Shadows.shadowOf(dialog).getView();
        input.setText("Road");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the result is checked.
        ShadowLooper.idleMainLooper();

        // The taken name never reaches the listener; a new alert with the "already exists" title
        // is shown instead.
        assertNull(confirmed[0]);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Playlist with this name already exists",
                Shadows.shadowOf(question).getTitle().toString());

        // A second dialog with an unused name goes straight through to onConfirmed.
        AlertDialog second = new NameDialog(activity, null, null, MediaType.AUDIO, listener).createDialog();
        second.show();
        ((EditText) Shadows.shadowOf(second).getView()).setText("Trip");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Trip", confirmed[0]);
    }
}
