/*
 * Checks the local browse tree end to end: each test builds a Node for a browse root, lets
 * MediaSource.initialize load it from FakeMediaStore, and reads the titles of the loaded entries.
 * setUp fills a fresh store with twelve songs on three albums by two artists, and two genres.
 * child turns a loaded entry into a new Node, so deeper levels are opened the same way. browse
 * also checks that each load reports its completion once under the local source key.
 */
package com.selteza.android.browse;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Browsing the phone's music and photos as the local source does, through
 * MediaSource.initialize, the loader tasks, MediaStoreHelper and its loader threads, over
 * MediaStore rows inserted through the ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreBrowseTest {

    /** A local source node that records the key each finished load reports. */
    static class Node extends MediaSource {
        /**
         * Keys passed to showError in call order; browse expects exactly one entry after a load.
         */
        final List<String> keys = new ArrayList<String>();

        Node(MediaType type, ItemKind kind, BrowseRoot root) {
            super(type, kind);
            setFlowPath(root);
            // Marked ready so the load proceeds; the last test clears this to model a node that is
            // no longer shown.
            setReady(true);
        }

        @Override
        public void showError(String key, int count) {
            keys.add(key);
            super.showError(key, count);
        }
    }

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        resolver = context.getContentResolver();

        // Rows get ids 1 to 12 in insert order: Blue is album 1 (songs 1–3), Red is album 2 (4–5)
        // and Green is album 3 (6–12); Ann is artist 1 and Bob is artist 2.
        song("Blue 1", "Blue", "Ann", 1, 245000);
        song("Blue 2", "Blue", "Ann", 2, 1000);
        song("Blue 3", "Blue", "Ann", 3, 1000);
        song("Red 1", "Red", "Ann", 1, 1000);
        song("Red 2", "Red", "Ann", 2, 1000);
        for (int i = 1; i <= 7; i++) {
            song("Green " + i, "Green", "Bob", i, 1000);
        }
        // Jazz gets genre id 1 and the next genre gets id 2.
        long jazz = genre("Jazz");
        long rock = genre("17"); // an ID3v1 genre number
        // Jazz holds songs 1–3, all of Blue; the second genre holds songs 6–8, three of Green's
        // seven, all by Bob.
        member(jazz, 1);
        member(rock, 6);
    }

    @Test
    public void allSongsArePagedInTitleOrder() {
        Node all = browse(new Node(MediaType.AUDIO, ItemKind.ALL, BrowseRoot.ROOT_SOURCE_MUSIC_ALL));

        // Twelve songs sorted by title: Blue 1–3, then Green 1–7, then Red 1–2, so Red 2 is last.
        assertEquals(12, all.getSubItems().size());
        assertEquals("Blue 1", all.getSubItems().get(0).getTitle());
        assertEquals("Red 2", all.getSubItems().get(11).getTitle());
        MediaItemUSBAudio first = (MediaItemUSBAudio) all.getSubItems().get(0);
        assertEquals("Ann", first.getArtist());
        // 245000 ms is 4 min 5 s, shown as hours, minutes and seconds joined by dashes.
        assertEquals("00-04-05", first.getDuration());
    }

    @Test
    public void albumsOpenToTheirTracks() {
        Node albums = browse(new Node(MediaType.AUDIO, ItemKind.ALBUM, BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ALBUMS));
        // Albums come back sorted by name, not by id (Blue is 1, Green is 3, Red is 2).
        assertEquals(Arrays.asList("Blue", "Green", "Red"), titles(albums));

        Node blue = browse(child(albums, 0));
        assertEquals(Arrays.asList("Blue 1", "Blue 2", "Blue 3"), titles(blue));
    }

    @Test
    public void artistsOpenToTheirAlbums() {
        Node artists = browse(new Node(MediaType.AUDIO, ItemKind.ARTIST, BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS));
        assertEquals(Arrays.asList("Ann", "Bob"), titles(artists));

        Node ann = browse(child(artists, 0));
        // An artist opens to an all-songs entry first, then that artist's albums.
        String allSongs = context.getString(com.selteza.android.mediaplayer.R.string.all_songs);
        assertEquals(Arrays.asList(allSongs, "Blue", "Red"), titles(ann));

        Node annSongs = browse(child(ann, 0));
        // Ann's five songs: three on Blue and two on Red.
        assertEquals(5, annSongs.getSubItems().size());
    }

    @Test
    public void genresShowID3NamesAndOpenToTheirArtists() {
        Node genres = browse(new Node(MediaType.AUDIO, ItemKind.GENRE, BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES));
        // The genre named 17 is shown with its ID3v1 name appended, and it sorts before Jazz.
        assertEquals(Arrays.asList("17 - Rock", "Jazz"), titles(genres));

        Node rock = browse(child(genres, 0));
        String allSongs = context.getString(com.selteza.android.mediaplayer.R.string.all_songs);
        // Only Bob has songs in this genre, since songs 6–8 are Green's.
        assertEquals(Arrays.asList(allSongs, "Bob"), titles(rock));
    }

    @Test
    public void aGenreArtistListsItsAlbumInTheGenreBesideOneOutsideIt() {
        // These take ids 13–15 (album 4, artist 3), and Alpha 1 takes id 16 (album 5).
        song("Zulu 1", "Zulu", "Cy", 1, 1000);
        song("Zulu 2", "Zulu", "Cy", 2, 1000);
        song("Zulu 3", "Zulu", "Cy", 3, 1000);
        song("Alpha 1", "Alpha", "Cy", 1, 1000); // a later album id, not in the genre
        // Swing is genre 3 with songs 13–15. It sorts third, after "17 - Rock" and Jazz, hence
        // index 2. Cy is index 1, after the all-songs entry.
        member(genre("Swing"), 13);

        Node genres = browse(new Node(MediaType.AUDIO, ItemKind.GENRE, BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES));
        Node swing = browse(child(genres, 2));
        Node cy = browse(child(swing, 1));
        String allSongs = context.getString(com.selteza.android.mediaplayer.R.string.all_songs);
        // Cy's Alpha album has no song in Swing, so only Zulu is listed.
        assertEquals(Arrays.asList(allSongs, "Zulu"), titles(cy));
    }

    @Test
    public void photosGroupByYearThenMonth() {
        // Three 2019 photos (one in March, two in July) and one 2021 photo, all in bucket 1.
        photo(1, 2019, Calendar.MARCH, 7);
        photo(1, 2019, Calendar.JULY, 1);
        photo(1, 2019, Calendar.JULY, 2);
        photo(1, 2021, Calendar.JANUARY, 3);
        photo(0, 2021, Calendar.JANUARY, 4); // bucket 0 is left out
        photoAt(1, 0L);                      // no date taken

        Node byDate = browse(new Node(MediaType.PICTURE, ItemKind.DATE, BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE));
        String all = context.getString(com.selteza.android.mediaplayer.R.string.all);
        // After the all entry, years come newest first with their photo counts. The dateless photo
        // forms Unknown at the end, and the bucket 0 photo is counted nowhere.
        assertEquals(Arrays.asList(all, "2021 (1)", "2019 (3)", "Unknown (1)"), titles(byDate));

        Node year2019 = browse(child(byDate, 2));
        // Months within 2019 also come latest first.
        assertEquals(Arrays.asList(all, "July (2)", "March (1)"), titles(year2019));
    }

    @Test
    public void aNodeNoLongerShownLoadsNothingButStillFinishes() {
        Node albums = new Node(MediaType.AUDIO, ItemKind.ALBUM, BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ALBUMS);
        albums.setReady(false);
        browse(albums);
        // A node that is not ready loads no entries, but browse still sees its one completion
        // report.
        assertEquals(0, albums.getSubItems().size());
    }

    /** Loads the node the way a source does and checks it finished under the local key. */
    private Node browse(Node node) {
        // The key is checked right after this call, so the test needs the load to have finished by
        // the time initialize returns.
        node.initialize(context);
        assertEquals(Arrays.asList(MediaConstants.LOCAL_SOURCE_ID), node.keys);
        return node;
    }

    /** The loaded entry at index as a node that can be opened in turn. */
    private static Node child(Node parent, int index) {
        MediaSource entry = (MediaSource) parent.getSubItems().get(index);
        // An opened entry becomes a FOLDER node carrying the entry's media type, flow path and
        // title, with its path set as the url.
        Node node = new Node(entry.getMediaType(), ItemKind.FOLDER, entry.getFlowPath());
        node.setTitle(entry.getTitle());
        node.setUrl(entry.getPath());
        return node;
    }

    private static List<String> titles(MediaObject node) {
        List<String> titles = new ArrayList<String>();
        for (MediaObject item : node.getSubItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private void song(String title, String album, String artist, int track, long duration) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.TRACK, track);
        v.put(MediaStore.Audio.Media.DURATION, duration);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    private long genre(String name) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Genres.NAME, name);
        Uri uri = resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, v);
        // The provider returns the insert URI with the new row id appended, so the last segment is
        // the genre id.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Puts the album of the given song into the genre. */
    private void member(long genre, long firstSongOfAlbum) {
        // Adds three consecutive audio ids starting at the given one, which covers a whole album
        // only when its songs are exactly those three ids.
        for (long id = firstSongOfAlbum; id < firstSongOfAlbum + 3; id++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Genres.Members.AUDIO_ID, id);
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genre), v);
        }
    }

    private void photo(int bucket, int year, int month, int day) {
        // Noon UTC on the given day, so any time zone within twelve hours of UTC sees the same
        // calendar day.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear drops the current seconds and milliseconds, which set() leaves untouched.
        c.clear();
        c.set(year, month, day, 12, 0);
        photoAt(bucket, c.getTimeInMillis());
    }

    private void photoAt(int bucket, long dateTaken) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.TITLE, "photo" + dateTaken);
        v.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/" + dateTaken + ".jpg");
        // A date taken of 0 marks a photo with no date, which the browse tree groups under
        // Unknown.
        v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        v.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }
}
