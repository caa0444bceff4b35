/*
 * Checks per-item ratings and view counts. Items rate and count themselves through a context, and
 * the test reads the values back through the item and also through separately created
 * MetadataDatabase and AudioCache objects, so every path has to reach the same stored rows. setUp
 * registers the application as MainActivity's context before any item or cache is used. The last
 * test loads rated items into a MediaSource to check that they are filtered by both media type and
 * minimum rating.
 */
package com.selteza.android.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ratings and view counts of media items, kept in metadata.db through the Audio, Video and
 * Picture caches that the items reach via PlaylistFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingsCacheTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(context);
    }

    /**
     * Derives both the title and the file path from one name, so "Morning" gives
     * /sdcard/Music/Morning.mp3.
     */
    private static MediaItemUSBAudio song(String title) {
        MediaItemUSBAudio song = new MediaItemUSBAudio(title);
        song.setTitle(title);
        song.setFilePath("/sdcard/Music/" + title + ".mp3");
        return song;
    }

    @Test
    public void ratingAndViewCountAreStoredPerItem() throws Exception {
        MediaItemUSBAudio song = song("Morning");
        MediaItemUSBAudio other = song("Evening");

        // The song gets rating 4 and two loads, so its view count is 2. The other song gets one
        // load and no rating.
        song.setIndex(context, 4);
        song.incrementLoadCount(context);
        song.incrementLoadCount(context);
        other.incrementLoadCount(context);

        assertEquals(4, song.getIndexFor(context));
        // An item viewed but never rated has a row without a rating.
        assertEquals(0, other.getIndexFor(context));
        // A new MetadataDatabase for AUDIO reads the same counts, so the values outlive the item
        // objects that wrote them.
        MetadataDatabase audio = new MetadataDatabase(context, MediaType.AUDIO);
        assertEquals(2, audio.getViewCount(song));
        assertEquals(1, audio.getViewCount(other));

        // Rating again replaces the stored value and keeps the views.
        new AudioCache(context).setRating(song, 2);
        // Fresh AudioCache instances read what the earlier one wrote, so the rating is stored
        // rather than held in the object.
        assertEquals(2, new AudioCache(context).getRating(song));
        assertEquals(2, audio.getViewCount(song));
    }

    @Test
    public void unknownItemHasNoRatingAndNoViews() throws Exception {
        MediaItemUSBAudio song = song("Never");

        // An item with no row at all returns -1 for both the rating and the view count. A viewed
        // but unrated item returns 0 instead.
        assertEquals(-1, new AudioCache(context).getRating(song));
        assertEquals(-1, new MetadataDatabase(context, MediaType.AUDIO).getViewCount(song));
    }

    @Test
    public void ratedListHoldsOnlyItemsOfTheCacheTypeAtOrAboveTheRating() {
        song("Low").setIndex(context, 2);
        song("High").setIndex(context, 5);
        MediaItemUSBImage photo = new MediaItemUSBImage("Sunset");
        photo.setTitle("Sunset");
        photo.setFilePath("/sdcard/DCIM/sunset.jpg");
        // The photo also has rating 5, so only its media type can keep it out of the audio list.
        photo.setIndex(context, 5);

        MediaSource rated = new MediaSource(MediaType.AUDIO, ItemKind.ALL);
        rated.setReady(true);
        // With threshold 4, "Low" (2) falls below it, "High" (5) meets it, and "Sunset" (5) is an
        // image, so exactly one sub-item is expected.
        new AudioCache(context).loadItems(4, rated, context, null, null);

        assertEquals(1, rated.getSubItems().size());
        MediaObject high = rated.getSubItems().get(0);
        assertEquals(MediaType.AUDIO, high.getMediaType());
        assertEquals("/sdcard/Music/High.mp3", ((MediaItem) high).getFilePath());
    }
}
