/*
 * Builds the orderings used for lists of media objects. comparatorFor uses the result category,
 * the metadata map and, for songs, a saved sort preference to pick a ChainedComparator of the
 * static single-field comparators below. The chain consults each comparator in order until one
 * gives a non-zero result. Every chain built here ends with keyOrder, so ties on titles, numbers
 * or descriptions are broken by identifier and path. Each field comparator puts HttpSource items
 * ahead of all others and then compares one attribute, with its own rule for where null objects
 * and null values go.
 */
package com.selteza.android.helpers;

import android.preference.PreferenceManager;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.type.MediaTypes;
import com.selteza.android.structure.HttpSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.NewPlaylistItem;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ResultComparators {
    /*
        Returns the Comparator for a group of the given result type and metadata map
     */
    public static Comparator<MediaObject> comparatorFor(MediaTypes.MediaCategory resultType, Map<MediaTypes.MetadataKey, String> hashMap) {
        // The default chain is case-insensitive title ascending, then key. It is used for a null
        // category, for genre, artist, album and photo album listings, for videos without both
        // date bounds, for unhandled categories, and for any song preference that matches no
        // branch.
        ChainedComparator<MediaObject> returnComparator = new ChainedComparator<MediaObject>(nameAsc, keyOrder);
        if (resultType != null){
            switch (resultType){
                // Songs of one album are ordered by track number, then by name
                case MUSIC_SONG:
                    // When the map has ALBUM_ID, songs sort by track number first; the map must
                    // not be null for this category or for VIDEO_VIDEO.
                    if (hashMap.containsKey(MediaTypes.MetadataKey.ALBUM_ID)){
                        returnComparator = new ChainedComparator<MediaObject>(numberOrder, nameAsc, keyOrder);
                    }
                    else {
                        // Without an application context the preference can't be read, and the
                        // default chain stays.
                        if (MainActivity.getAppContext() != null){
                            // The stored value is matched against SortOrder names and is ASC when
                            // unset; a value matching none of the four branches leaves the default
                            // chain in place.
                            String pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getAppContext()).getString("songs_sort_preference", MediaConstants.SortOrder.ASC.toString());
                            if (pref.equals(MediaConstants.SortOrder.ALBUM.toString())){
                                returnComparator = new ChainedComparator<MediaObject>(titleOrder, numberOrder, nameAsc, keyOrder);
                            }
                            else if (pref.equals(MediaConstants.SortOrder.ARTIST.toString())){
                                // Example for ARTIST: two songs by the same artist on the same
                                // album are ordered by track number, so 2 comes before 7, and only
                                // equal track numbers fall through to the title.
                                returnComparator = new ChainedComparator<MediaObject>(groupOrder, titleOrder, numberOrder, nameAsc, keyOrder);
                            }
                            else if (pref.equals(MediaConstants.SortOrder.ASC.toString())){
                                returnComparator = new ChainedComparator<MediaObject>(nameAsc, keyOrder);
                            }
                            else if (pref.equals(MediaConstants.SortOrder.DESC.toString())){
                                returnComparator = new ChainedComparator<MediaObject>(nameDesc, keyOrder);
                            }
                        }
                    }
                    break;
                case MUSIC_GENRE:
                case MUSIC_ARTIST:
                case MUSIC_ALBUM:
                case PHOTO_ALBUM:
                    break;
                case VIDEO_VIDEO:
                    // Description descending is used only when the map holds both date bounds;
                    // otherwise videos keep the default chain.
                    if ((!hashMap.isEmpty()) && hashMap.containsKey(MediaTypes.MetadataKey.VIDEO_FROM_DATE) && hashMap.containsKey(MediaTypes.MetadataKey.VIDEO_TO_DATE)) {
                        returnComparator = new ChainedComparator<MediaObject>(textDesc, nameAsc, keyOrder);
                    }
                    break;
                case PHOTO_PHOTO:
                    //Sort photos in descending order
                    returnComparator = new ChainedComparator<MediaObject>(textDesc, nameDesc, keyOrder);
                    break;
                default:
                    // Unhandled categories are only logged, and the default chain is still
                    // returned.
                    Logger.logDebug("Unhandled ResultType in comparatorFactory");
                    break;
            }
        }
        return returnComparator;
    }

    /*
        ChainedComparator<T> class allows chaining of Comparators as a varargs list.
     */
    public static class ChainedComparator<T> implements Comparator<T>, Serializable {

        /**
         * Fixed-size list backed by the varargs array; the position of a comparator decides its
         * priority.
         */
        private List<Comparator<T>> comparators;

        /**
         * The chain serializes only if each element comparator does, and every comparator in this
         * class implements Serializable.
         */
        @SafeVarargs
        public ChainedComparator(Comparator<T>... comparators) {
            this.comparators = Arrays.asList(comparators);
        }

        @Override
        public int compare(T o1, T o2) {
            // Example with (numberOrder, nameAsc, keyOrder): tracks 3 and 3 give 0, so the titles
            // decide; if those match too, keyOrder decides; if every comparator returns 0, the
            // pair is equal.
            for (Comparator<T> comparator : comparators) {
                int result = comparator.compare(o1, o2);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }

        /**
         * Two chains are equal when they hold equal comparators in the same order. The field
         * comparators don't override equals, so this means the same instances, such as the shared
         * static fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ChainedComparator<?> that = (ChainedComparator<?>) o;

            return !(comparators != null ? !comparators.equals(that.comparators) : that.comparators != null);

        }

        @Override
        public int hashCode() {
            // Derived from the same list as equals, so equal chains share a hash code.
            return comparators != null ? comparators.hashCode() : 0;
        }
    }

    // Compares by the identifier and file path of the MediaObject
    public final static Comparator<MediaObject> keyOrder = new KeyComparator();
    /**
     * Raw Comparator: the static field receives it through an unchecked conversion, and compare
     * casts both arguments to MediaObject, so any other type throws ClassCastException. Every
     * comparator below follows the same pattern.
     */
    public static class KeyComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2) {
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

        public int compareItems(MediaObject obj1, MediaObject obj2) {
            int returnValue = 0;

            // Two nulls give 0; a single null object sorts first.
            if ((obj1 != null) || (obj2 != null)) {
                if (obj1 == null) returnValue = -1;
                else if (obj2 == null) returnValue = 1;
                else {
                    // HttpSource items come before everything else and tie with each other, a rule
                    // repeated in every comparator.
                    if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) returnValue = 0;
                    else if (obj1 instanceof HttpSource) returnValue = -1;
                    else if (obj2 instanceof HttpSource) returnValue = 1;
                    else {
                        // Objects that are not MediaItems contribute an empty identifier, so only
                        // their path counts.
                        String ident1 = ((obj1 instanceof MediaItem) ? ((MediaItem) obj1).getIdentifier() : "");
                        String ident2 = ((obj2 instanceof MediaItem) ? ((MediaItem) obj2).getIdentifier() : "");
                        // Identifier and path are joined into one string and compared
                        // case-sensitively; for "12" + "/a.mp3" against "12" + "/b.mp3", the path
                        // decides. A null path joins as the text "null".
                        returnValue = (ident1 + obj1.getFilePath()).compareTo(ident2 + obj2.getFilePath());
                    }
                }
            }
            return returnValue;
        }
    }

    public final static Comparator<MediaObject> nameAsc = new NameAscComparator();
    public static class NameAscComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2) {
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

            /*
                Compares the object "title" field of MediaObjects
             */
        public int compareItems(MediaObject obj1, MediaObject obj2){
            int returnValue = 0;


            if ((obj1 != null) || (obj2 != null)) {
                if (obj1 == null) returnValue = -1;
                else if (obj2 == null) returnValue = 1;
                else {
                    if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) returnValue = 0;
                    else if (obj1 instanceof HttpSource) returnValue = -1;
                    else if (obj2 instanceof HttpSource) returnValue = 1;
                    else {
                        String title1 = obj1.getTitle();
                        String title2 = obj2.getTitle();
                        // The same reference, including two nulls, leaves 0; otherwise a null
                        // title sorts first.
                        if (title1 != title2) {
                            // Case-insensitive, so "apple" sorts before "Banana", although a plain
                            // compareTo would put 'B' ahead of 'a'.
                            returnValue = (title1 == null) ? -1 : ((title2 == null) ? 1 : title1.compareToIgnoreCase(title2));
                        }
                    }
                }
            }
            return returnValue;
        }
    }

    public final static Comparator<MediaObject> nameDesc = new NameDescComparator();
    public static class NameDescComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2){
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

        /*
            Compares the object "title" field of MediaObjects in descending order
         */
        public int compareItems(MediaObject obj1, MediaObject obj2) {
            int returnValue = 0;

            if ((obj1 != null) || (obj2 != null)) {
                // Mirrors nameAsc, so null objects and null titles sort last, but HttpSource items
                // still come first rather than last.
                if (obj1 == null) returnValue = 1;
                else if (obj2 == null) returnValue = -1;
                else {
                    if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) returnValue = 0;
                    else if (obj1 instanceof HttpSource) returnValue = -1;
                    else if (obj2 instanceof HttpSource) returnValue = 1;
                    else {
                        String title1 = obj1.getTitle();
                        String title2 = obj2.getTitle();
                        if (title1 != title2) {
                            // Swapping the operands reverses the order, so "Banana" precedes
                            // "apple".
                            returnValue = (title1 == null) ? 1 : ((title2 == null) ? -1 : title2.compareToIgnoreCase(title1));
                        }
                    }
                }
            }
            return returnValue;
        }
    }

    public final static Comparator<MediaObject> numberOrder = new NumberComparator();
    /*
        Orders a group of songs based on the songs' track numbers only.
    */
    public static class NumberComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2){
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

        public int compareItems(MediaObject obj1, MediaObject obj2){
            // Stays 0 for a pair in which either item is not a MediaItem, leaving the decision to
            // the next comparator in a chain.
            int returnValue = 0;

            if ((obj1 != null) || (obj2 != null)) {
                // Null objects sort last here, unlike keyOrder and nameAsc.
                if (obj1 == null) returnValue = 1;
                else if (obj2 == null) returnValue = -1;
                else {
                    if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) {
                        returnValue = 0;
                    }
                    else if (obj1 instanceof HttpSource) {
                        returnValue = -1;
                    }
                    else if (obj2 instanceof HttpSource) {
                        returnValue = 1;
                    }
                    else if ((obj1 instanceof MediaItem) && (obj2 instanceof MediaItem)) {
                        int idx1 = ((MediaItem) obj1).getTrackNumber();
                        int idx2 = ((MediaItem) obj2).getTrackNumber();
                        // Numeric, so track 3 precedes track 12, where a text comparison of "3"
                        // and "12" would reverse them.
                        returnValue = Integer.valueOf(idx1).compareTo(Integer.valueOf(idx2));
                    }
                }
            }
            return returnValue;
        }
    }

    public final static Comparator<MediaObject> dateAsc = new DateAscComparator();
    public static class DateAscComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2){
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

        /*
            Compares the sort name of MediaObjects in ascending order if both have it,
            otherwise falls back on the title. Playlists come first.
         */
        public int compareItems(MediaObject obj1, MediaObject obj2) {
            int returnValue = 0;
            // Expects non-null items: unlike the comparators above, nulls are not handled before
            // methods are called on them.
            if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) returnValue = 0;
            else if (obj1 instanceof HttpSource) returnValue = -1;
            else if (obj2 instanceof HttpSource) returnValue = 1;
            else {
                boolean obj1isPlist = (obj1 instanceof NewPlaylistItem);
                boolean obj2isPlist = (obj2 instanceof NewPlaylistItem);

                if ((!obj1isPlist) && (!obj2isPlist)) {
                    // Sort names are used only when both items have one, otherwise titles.
                    // Comparison is case-sensitive.
                    if ((obj1.getSortName() != null) && (obj2.getSortName() != null)) {
                        returnValue = obj1.getSortName().compareTo(obj2.getSortName());
                    } else {
                        // Titles must be non-null on this path, and they are compared
                        // case-sensitively in ascending order.
                        returnValue = obj1.getTitle().compareTo(obj2.getTitle());
                    }
                } else {
                    //place playlists before the other items
                    if (obj1isPlist) {
                        // Worked cases: only obj1 a playlist gives -1, only obj2 a playlist gives
                        // 0 + 1 = 1, and both playlists give -1 + 1 = 0.
                        returnValue = -1;
                    }
                    if (obj2isPlist) {
                        returnValue++;
                    }
                }
            }
            return returnValue;
        }
    }

    public final static Comparator<MediaObject> dateDesc = new DateDescComparator();
    public static class DateDescComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2){
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

        /*
            Compares the sort name of MediaObjects in descending order if both have it,
            otherwise falls back on the title. Playlists come last.
         */
        public int compareItems(MediaObject obj1, MediaObject obj2) {
            int returnValue = 0;
            if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) returnValue = 0;
            else if (obj1 instanceof HttpSource) returnValue = -1;
            else if (obj2 instanceof HttpSource) returnValue = 1;
            else {
                boolean obj1isPlist = (obj1 instanceof NewPlaylistItem);
                boolean obj2isPlist = (obj2 instanceof NewPlaylistItem);


                if ((!obj1isPlist) && (!obj2isPlist)) {
                    if ((obj1.getSortName() != null) && (obj2.getSortName() != null)) {
                        // The operands are swapped relative to dateAsc, giving a descending,
                        // case-sensitive order on sort names and, on the fallback path, on titles.
                        returnValue = obj2.getSortName().compareTo(obj1.getSortName());
                    } else {
                        returnValue = obj2.getTitle().compareTo(obj1.getTitle());
                    }
                } else {
                    //place playlists after the other items
                    if (obj2isPlist) {
                        // Worked cases: only obj2 a playlist gives -1, so obj1 comes first; only
                        // obj1 a playlist gives 0 + 1 = 1; both give -1 + 1 = 0.
                        returnValue = -1;
                    }
                    if (obj1isPlist) {
                        returnValue++;
                    }
                }
            }
            return returnValue;
        }
    }

    public final static Comparator<MediaObject> textDesc = new TextDescComparator();
    public static class TextDescComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2){
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

        /*
            Compares the description of MediaObjects in descending order.
         */
        public int compareItems(MediaObject obj1, MediaObject obj2) {
            int returnValue = 0;
            if ((obj1 != null) || (obj2 != null)) {
                // Null objects and null descriptions sort first, ahead of the descending order.
                if (obj1 == null) returnValue = -1;
                else if (obj2 == null) returnValue = 1;
                else {
                    if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) returnValue = 0;
                    else if (obj1 instanceof HttpSource) returnValue = -1;
                    else if (obj2 instanceof HttpSource) returnValue = 1;
                    else {
                        String desc1 = obj1.getDescription();
                        String desc2 = obj2.getDescription();
                        if (desc1 != desc2) {
                            // Case-insensitive and reversed, so "zoo" precedes "Apple".
                            returnValue = (desc1 == null) ? -1 : ((desc2 == null) ? 1 : desc2.compareToIgnoreCase(desc1));
                        }
                    }
                }
            }
            return returnValue;
        }
    }

    public final static Comparator<MediaObject> valueDesc = new ValueDescComparator();
    public static class ValueDescComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2){
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

        /*
            Compares the description of MediaObjects in descending order if both have one,
            otherwise falls back on the title in ascending order.
         */
        public int compareItems(MediaObject obj1, MediaObject obj2) {
            int returnValue = 0;
            if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) returnValue = 0;
            else if (obj1 instanceof HttpSource) returnValue = -1;
            else if (obj2 instanceof HttpSource) returnValue = 1;
            else {
                // Any exception is swallowed and the pair reported equal; null titles sort
                // first.
                try {
                    // Descriptions are used only when both exist and are compared case-sensitively
                    // in descending order; if either is missing, both items fall back to titles in
                    // ascending order.
                    if ((obj1.getDescription() != null) && (obj2.getDescription() != null)) {
                        returnValue = obj2.getDescription().compareTo(obj1.getDescription());
                    } else {
                        String title1 = obj1.getTitle();
                        String title2 = obj2.getTitle();
                        if (title1 != title2) {
                            returnValue = (title1 == null) ? -1 : ((title2 == null) ? 1 : title1.compareTo(title2));
                        }
                    }
                } catch (Exception e) {
                }
            }
            return returnValue;
        }
    }

    public final static Comparator<MediaObject> groupOrder = new GroupComparator();
    /*
        Orders a group of songs based on the songs' artist only.
    */
    public static class GroupComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2){
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

        public int compareItems(MediaObject obj1, MediaObject obj2){
            int returnValue = 0;
            if ((obj1 != null) || (obj2 != null)) {
                // Null objects and null artists sort first; a pair in which either item is not a
                // MediaItem compares equal.
                if (obj1 == null) returnValue = -1;
                else if (obj2 == null) returnValue = 1;
                else {
                    if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) returnValue = 0;
                    else if (obj1 instanceof HttpSource) returnValue = -1;
                    else if (obj2 instanceof HttpSource) returnValue = 1;
                    else if ((obj1 instanceof MediaItem) && (obj2 instanceof MediaItem)) {
                        String artist1 = ((MediaItem) obj1).getArtist();
                        String artist2 = ((MediaItem) obj2).getArtist();
                        if (artist1 != artist2) {
                            // Case-insensitive; equal artists return 0, so the album, track and
                            // title comparators decide in the ARTIST chain.
                            returnValue = (artist1 == null) ? -1 : ((artist2 == null) ? 1 : artist1.compareToIgnoreCase(artist2));
                        }
                    }
                }
            }
            return returnValue;
        }
    }

    public final static Comparator<MediaObject> titleOrder = new TitleComparator();
    /*
        Orders a group of songs based on the songs' album title.
    */
    public static class TitleComparator implements Comparator, Serializable {
        @Override
        public int compare(Object object1, Object object2){
            return compareItems((MediaObject) object1, (MediaObject) object2);
        }

        public int compareItems(MediaObject obj1, MediaObject obj2){
            int returnValue = 0;
            if ((obj1 != null) || (obj2 != null)) {
                // Null objects and null albums sort first; a pair in which either item is not a
                // MediaItem compares equal.
                if (obj1 == null) returnValue = -1;
                else if (obj2 == null) returnValue = 1;
                else {
                    if ((obj1 instanceof HttpSource) && (obj2 instanceof HttpSource)) returnValue = 0;
                    else if (obj1 instanceof HttpSource) returnValue = -1;
                    else if (obj2 instanceof HttpSource) returnValue = 1;
                    else if ((obj1 instanceof MediaItem) && (obj2 instanceof MediaItem)) {
                        String album1 = ((MediaItem)obj1).getAlbum();
                        String album2 = ((MediaItem)obj2).getAlbum();
                        if (album1 != album2) {
                            // Equal albums return 0, passing the decision to track number in the
                            // ALBUM and ARTIST chains.
                            returnValue = (album1 == null) ? -1 : ((album2 == null) ? 1 : album1.compareToIgnoreCase(album2));
                        }
                    }
                }
            }
            return returnValue;
        }
    }
}
