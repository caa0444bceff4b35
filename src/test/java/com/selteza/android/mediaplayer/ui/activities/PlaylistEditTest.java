/*
 * Robolectric tests that change playlists through the main screen and the add-to-playlist chooser,
 * then check what was stored by reading it back. setUp builds a fresh MainActivity after choosing
 * which services bind: the query processor runs in this process, and the UPnP host and playback
 * services refuse binds. Each test seeds playlists with savePlaylist, acts through a dialog with
 * confirmName or a button click, and reads the result with AudioPlaylist.load and playlistNames.
 * idle() runs after each click so that queued main-looper work is done before anything is
 * asserted.
 */
package com.selteza.android.mediaplayer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.selteza.android.TestServices;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.fragments.SwipeViewFragment;
import com.selteza.android.rmms.processor.QueryProcessorService;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.storage.AudioPlaylist;
import com.selteza.android.structure.storage.PlaylistBase;
import com.selteza.android.structure.storage.PlaylistFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 4 and 5 of the main screen: an item goes into a new playlist named in the name dialog; a
 * playlist is renamed and deleted through the main screen's handleEditAction; a taken name is
 * refused (the code has no check for an empty name).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistEditTest {

    /**
     * The Robolectric application, shared by setUp, the stored playlists and every helper that
     * reads or writes them.
     */
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        // MainActivity keeps a static context, so it is set before anything builds the activity.
        app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        TestServices.mobileData(app);
        // With firstrun set to false, the activity starts as it would after an earlier launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstrun", false).commit();
        // Binds to QueryProcessorService are answered by an instance running in this process,
        // while binds to the UPnP host fail.
        TestServices.runForBinds(app, QueryProcessorService.class);
        TestServices.refuseBinds(app, TestServices.UPNP_HOST);
        // The playback services are not run here: binding them fails, as for a service that won't start.
        TestServices.refuseBinds(app, TestServices.AUDIO_SERVICE, TestServices.PLAYBACK_SERVICE, TestServices.RENDERER_SERVICE);
        // setup() carries the activity through create, start and resume, so the main screen and
        // its fragments exist before any test acts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void anItemGoesIntoANewPlaylistNamedInTheDialog() throws Exception {
        // The song reaches the chooser as JSON in its intent, built by openAddToPlaylist.
        AddToPlaylistActivity chooser = openAddToPlaylist(song("Song A", "/sdcard/Music/a.mp3"));

        // Entry 0 is "New playlist": it asks for the name.
        shadowOf(chooser.getListView()).performItemClick(0);
        confirmName("Road trip");

        // The chooser is finishing once it has stored the item, and a fresh AudioPlaylist then
        // reads the stored copy.
        assertTrue(chooser.isFinishing());
        // A new object with the same name reads what was saved, so this checks storage rather than
        // any object in memory.
        PlaylistBase stored = new AudioPlaylist(app, "Road trip");
        stored.load();
        assertEquals(1, stored.size());
        assertEquals("Song A", stored.getItem(0).getTitle());
        // playlistNames sorts every stored title, so "[Road trip]" also shows that no other
        // playlist was stored.
        assertEquals("[Road trip]", playlistNames());
    }

    @Test
    public void aPlaylistIsRenamedThroughHandleEditAction() {
        savePlaylist("Old", song("Song A", "/sdcard/Music/a.mp3"));
        // The rename is made from the all-playlists page, so the current root is set to that page
        // first.
        main.setCurrentRootNode(BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS);

        // RENAME_PLAYLIST with the old name opens the name dialog that confirmName then fills.
        main.handleEditAction(PlaylistAction.RENAME_PLAYLIST, "Old");
        confirmName("New");

        assertEquals("[New]", playlistNames());
        PlaylistBase renamed = new AudioPlaylist(app, "New");
        renamed.load();
        assertEquals(1, renamed.size());
        // After the rename, the app-wide playlist action is back to NONE.
        assertEquals(PlaylistAction.NONE, AviaTheApp.getInstance().getPlaylistAction());
    }

    @Test
    public void aMarkedPlaylistIsDeletedWhenTheDeleteModeEnds() throws Exception {
        savePlaylist("Old", song("Song A", "/sdcard/Music/a.mp3"));
        savePlaylist("Keep", song("Song B", "/sdcard/Music/b.mp3"));
        // The music swipe view sits in main_middle; it is slid to the playlists page, and idle
        // lets the page change finish.
        SwipeViewFragment music = (SwipeViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_middle);
        music.slideToPage(BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS);
        idle();

        // Entering delete mode only records the action on the app; nothing has been removed yet.
        main.handleEditAction(PlaylistAction.PLAYLIST_DELETE, null);
        assertEquals(PlaylistAction.PLAYLIST_DELETE, AviaTheApp.getInstance().getPlaylistAction());
        // What a click on the playlist does in delete mode: it is marked.
        MediaObject marked = null;
        // An AudioPlaylist with a null name lists every stored playlist; the listed object titled
        // Old is the value to mark.
        for (MediaObject playlist : new AudioPlaylist(app, null).listItems()) {
            if (playlist.getTitle().equals("Old")) {
                marked = playlist;
            }
        }
        // The devices map entry is keyed by a fresh AudioPlaylist named Old, with the listed
        // object as its value.
        AviaTheApp.getInstance().getDevicesMap().put(new AudioPlaylist(app, "Old"), marked);

        // Ending delete mode with NONE is what asks for confirmation, and the latest alert dialog
        // is that question.
        main.handleEditAction(PlaylistAction.NONE, null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals(main.getString(R.string.notify_music_playlist), shadowOf(confirm).getMessage().toString());
        // The positive button confirms, and idle lets any queued deletion work run before the
        // names are read.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Only the marked playlist is gone: Keep, which was never put in the map, remains.
        assertEquals("[Keep]", playlistNames());
        assertEquals(PlaylistAction.NONE, AviaTheApp.getInstance().getPlaylistAction());
    }

    @Test
    public void aTakenNameAsksBeforeOverwriting() throws Exception {
        // Road trip already holds Song A before Song B is offered under the same name.
        savePlaylist("Road trip", song("Song A", "/sdcard/Music/a.mp3"));
        AddToPlaylistActivity chooser = openAddToPlaylist(song("Song B", "/sdcard/Music/b.mp3"));
        shadowOf(chooser.getListView()).performItemClick(0);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();

        ((EditText) shadowOf(nameDialog).getView()).setText("Road trip");
        // The button is pressed here rather than through confirmName, so that the name dialog can
        // be compared with the next latest dialog.
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // A different latest dialog means a second question has opened over the name dialog.
        assertTrue(question != nameDialog);
        // The expected title is the playlist string followed directly by the name-exists string,
        // with nothing between them.
        assertEquals(main.getString(R.string.playlist) + main.getString(R.string.name_exists),
                shadowOf(question).getTitle().toString());
        // The chooser is still open and the stored playlist holds only Song A, so nothing was
        // written while the question is unanswered.
        assertFalse(chooser.isFinishing());
        PlaylistBase stored = new AudioPlaylist(app, "Road trip");
        stored.load();
        assertEquals(1, stored.size());
        assertEquals("Song A", stored.getItem(0).getTitle());
    }

    private AddToPlaylistActivity openAddToPlaylist(MediaItemUSBAudio item) throws Exception {
        Intent intent = new Intent(app, AddToPlaylistActivity.class);
        // The item travels as its JSON string under the "mediaitem" extra.
        intent.putExtra("mediaitem", item.toJson().toString());
        return Robolectric.buildActivity(AddToPlaylistActivity.class, intent).setup().get();
    }

    /** Types the name into the open name dialog and presses OK. */
    private static void confirmName(String name) {
        // Takes the latest alert dialog, so this must be called right after the name dialog has
        // opened and before any other dialog appears.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void savePlaylist(String name, MediaItemUSBAudio item) {
        // The playlist is created through PlaylistFactory for the audio type, and save() writes it
        // where AudioPlaylist.load and listItems read it in these tests.
        PlaylistBase playlist = new PlaylistFactory().createMediaEditor(MediaType.AUDIO, app, name);
        playlist.addItem(item);
        playlist.save();
    }

    private String playlistNames() {
        List<String> names = new ArrayList<String>();
        // A null name lists every stored playlist.
        for (MediaObject playlist : new AudioPlaylist(app, null).listItems()) {
            names.add(playlist.getTitle());
        }
        // Sorting makes the result independent of listing order; for example, Old and Keep give
        // "[Keep, Old]".
        Collections.sort(names);
        return names.toString();
    }

    private static MediaItemUSBAudio song(String title, String path) {
        // Only the title and path vary between the songs; artist, album and duration are the same
        // for each.
        MediaItemUSBAudio item = new MediaItemUSBAudio(title);
        item.setFilePath(path);
        item.setArtist("The Band");
        item.setAlbum("First");
        item.setDuration("215000");
        return item;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
