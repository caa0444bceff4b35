package com.selteza.android.playback.playlist;

import android.os.ParcelUuid;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.UUID;

/** Basic playlist semantics.
 * 
 */
public class Playlist {

    /** An array of already-added-but-not-yet-played tracks in the playlist. In DJ Mode these may precede a playlist entry on
     * a cue completion.
     */
    private ArrayList<MediaItem> pendingItems;

    /** An array of playlist entries, the source of truth for the current state of the playlist. */
    private ArrayList<QueueItem> entries;

    /** An array of playlist entries available in the active queue. */
    private ArrayList<QueueItem> activeQueue;

    /** The current index into the playlist. */
    private int currentIndex;
    
    /** What direction are we heading for playback? */
    private Direction direction;
    
    /** We're about to shuffle the playlist, so we need to know which items at the beginning will never change (e.g. were handled by
     * shuffle.) Lets us use an arbitrary start point for shuffling.
     */
    protected int shuffleCursor = 0;

    /** If true, continue from the beginning of the playlist upon hitting the end.*/
    private boolean repeat;

    /** If true, immediately play the same track after a completion.*/
    private boolean repeatOne;
    
    /** Are we shuffling the active queue? */
    private boolean shuffle = false;

    /** Used to shuffle the playlist. */
    protected Random random;

    /** The ID for the current playlist. */
    private UUID id;

    public Playlist() {
        this(UUID.randomUUID());
    }

    /** Used for creating copies of the current playlist. Copies the items directly and emulates addition.
     * @param toCopy The original playlist.
     */
    private Playlist(Playlist toCopy) {
        // The copy gets a new random id, not the original's.
        this();

        // Both lists start in entries order, the original order. copied currentIndex is an entries
        // position, so it is valid in activeQueue until toggleShuffle runs.
        activeQueue.addAll(toCopy.entries);
        entries.addAll(toCopy.entries);
        pendingItems.addAll(toCopy.pendingItems);
        currentIndex = toCopy.getCurrentIndex();

        // Reshuffling keeps the current track but gives the copy its own random order.
        if (toCopy.isShuffle()) {
            toggleShuffle();
        }
        repeat = toCopy.repeat;
        repeatOne = toCopy.repeatOne;
        direction = toCopy.direction;
    }

    public Playlist(UUID id) {
        super();

        repeat = false;
        repeatOne = false;
        direction = Direction.DIRECTION_FORWARD;
        random = new Random();

        this.id = id;

        activeQueue = new ArrayList<QueueItem>();
        entries = new ArrayList<QueueItem>();
        pendingItems = new ArrayList<MediaItem>();
        // -1 means no current item. The first forward advance moves to 0.
        currentIndex = -1;
        shuffle = false;
    }

    /** Finds the index in the active queue of the item with the given UUID.
     * @param id the UUID to look for.
     * @return the index if found, -1 otherwise.
     */
    private int indexOfId(UUID id) {
        // Matches the MediaItem's ParcelUuid, not the QueueItem id. The result is an activeQueue
        // position.
        int length = activeQueue.size();
        int returned = -1;
        for (int x = 0; x < length; x++) {
            if (activeQueue.get(x).getItem().getParcelUuid().getUuid().equals(id)) {
                returned = x;
                break;
            }
        }
        return returned;
    }

    /**
     * Moves the oldest pending item in right after the current one and makes it current. Returns
     * false if nothing is pending.
     */
    private boolean promoteNext() {
        boolean result = false;
        if (pendingItems.size() > 0) {
            // TODO Should this move the item in the array, or add a new playlist entry?
            MediaItem pendingItem = pendingItems.remove(0);
            QueueItem newEntry = new QueueItem(pendingItem);
            // The activeQueue insert uses currentIndex, but the entries insert uses
            // getCurrentIndex(), because the two differ while shuffled. Example: current at
            // activeQueue 0 but entries 3 inserts at 1 and 4.
            activeQueue.add(currentIndex + 1, newEntry);
            int entriesIndex = getCurrentIndex();
            entries.add(entriesIndex + 1, newEntry);
            currentIndex++;
            result = true;
            // Special handling if shuffling.
            if (shuffle) {
	            // Keeps shuffleCursor == currentIndex + 1 if it held before, which advance checks.
	            shuffleCursor++;
            }
        }
        return result;
    }

    /**
     * @return a copy of this playlist.
     */
    public Playlist copy() {
        return new Playlist(this);
    }

    /**
     * @param id the UUID of the item to look for.
     * @return the item, or null if not found.
     */
    public MediaItem getItemById(UUID id) {
        MediaItem returned = null;
        int index = indexOfId(id);
        if (index >= 0) {
            returned = activeQueue.get(index).getItem();
        }
        return returned;
    }

    /** Jump to a place in the currently playing playlist. This will "promote" pending tracks if necessary to ensure a smooth jump.
     * @param index the zero-based index in the main playlist.
     */
    public void jumpTo(int index) {
        // This local is an entries position. Playlist positions run: the current item, then the
        // pending items, then the rest of entries.
        int currentIndex = getCurrentIndex();
        // Example: current 2 with 3 pending, targets 3–5 are promoted into place, and target 7
        // becomes entries index 4.
        int pendingSize = pendingItems.size();
        // Special handling for forward jumps when reordering things for pendingItems
        if ((index > currentIndex) && (index <= currentIndex + pendingSize)) {
            // The target is among the pending items; promote until it is reached.
            while (getCurrentIndex() != index) {
                // If promotion stops early, the code falls through and sets the index directly.
                if (!promoteNext()) {
                    Logger.logError("Error while promoting tracks.");
                    break;
                }
            }
            if (getCurrentIndex() == index) {
                return;
            }
        } else if (index > currentIndex + pendingSize) {
            // We're jumping past the end of the queue. Adjust index to account for the added tracks previously in pendingItems.
            index -= pendingSize;
        }

        // index is an entries position. Restoring entries order makes it valid in activeQueue
        // before reshuffle moves that item to the front.
        if (shuffle) {
            // Shuffling means we go back to original order.
            activeQueue.clear();
            activeQueue.addAll(entries);
            this.currentIndex = index;
            reshuffle();
        } else {
            this.currentIndex = index;
        }
    }

    /** Jump directly to the item you want to see.
     * @param id A UUID of the parcel to advance to
     */
    public void selectById(ParcelUuid id) {
        // indexOfId returns an activeQueue position, so it can be assigned to currentIndex
        // directly.
        int newIndex = indexOfId(id.getUuid());
        if (newIndex >= 0) {
            currentIndex = newIndex;

            // We'll reset the shuffle to latest parameters if necessary
            if (shuffle) {
                reshuffle();
            }
        } else {
            Logger.logWarning("Could not find the requested media item in the playlist.");
        }
    }

    /**
     * Add an item to the playlist.
     * 
     * @param item
     *            the MediaItem to queue.
     * @param mode
     *            how the item is queued; DJ mode keeps it pending.
     */
    public void addItem(MediaItem item, PlaylistMode mode) {
        // The first item always goes straight into the queue, even in DJ_MODE, so there is
        // something to play.
        if (activeQueue.size() == 0) {
            QueueItem newEntry = new QueueItem(item);
            activeQueue.add(newEntry);
            entries.add(newEntry);
        } else {
            // mode is read only when the queue is not empty. A null mode then throws
            // NullPointerException.
            switch (mode) {
                case UNSPECIFIED_MODE:
                    // Intentional fall-through
                case IMMEDIATE_MODE:
                    // Intentional fall-through
                case JUKEBOX_MODE:
                    QueueItem newEntry = new QueueItem(item);
                    activeQueue.add(newEntry);
                    entries.add(newEntry);
                    break;
                // DJ items wait here until advance or jumpTo promotes them.
                case DJ_MODE:
                    pendingItems.add(item);
                    break;
            }
        }
    }

    /**
     * Advance to the next track in the list.
     * 
     * @param manual
     *            If true, ignore the repeat-one setting.
     * @return true if the end of the playlist was reached and repeat is off, false otherwise.
     */
    public boolean advance(boolean manual) {
        // This stays false, so only the end-of-list return gives true. The condition below
        // short-circuits: promoteNext runs only when moving forward and repeat-one is not
        // blocking. A promotion ends the step.
        boolean advance = false;

        // Respect repeat-one mode unless we are doing a manual jump.
        // When moving forward, a pending item is promoted instead if there is one.
        if ((!repeatOne || manual) && (direction != Direction.DIRECTION_FORWARD || !promoteNext())) {

            // Positions below shuffleCursor are fixed. When the next step would reach the cursor,
            // an unplayed item is swapped into position shuffleCursor + 1.
            if (shuffle && shuffleCursor == currentIndex + 1 && direction == Direction.DIRECTION_FORWARD) {
                // Randomly pick the next track from the not yet played ones, unless only the last ones remain.
                if (shuffleCursor < activeQueue.size() - 2) {
                    // The bound check keeps the nextInt argument at least 1. Example: size 10 and
                    // cursor 3 give toSwap 4–8, which is swapped into position 4.
                    int toSwap = random.nextInt(activeQueue.size() - shuffleCursor - 2) + shuffleCursor + 1;
                    Collections.swap(activeQueue, toSwap, shuffleCursor + 1);
                    shuffleCursor = shuffleCursor + 1;
                }
            }

            switch (direction) {
            case DIRECTION_FORWARD:
            	currentIndex++;
            	break;
            case DIRECTION_BACKWARD:
            	currentIndex--;
            	break;
            }
            // currentIndex is left at 0 even when this returns true.
            if (currentIndex >= activeQueue.size()) {
                // We're at the end, so wrap to the start; stop here unless repeating.
                currentIndex = 0;
                if (!repeat) {
                    return true;
                }
            }
            if (currentIndex < 0) {
                // We're at the beginning, move to the end.
                // Might not be the last element if we're shuffling, but we'll make it work.
                if (shuffle && shuffleCursor < activeQueue.size() - 2) {
                    Collections.shuffle(activeQueue);
                    // With shuffleCursor at size - 2, advance makes no more random picks until the
                    // next reshuffle.
                    shuffleCursor = activeQueue.size() - 2;
                }
                currentIndex = activeQueue.size() - 1;
            }
        }

        return advance;
    }

    /**
     * The direction is stored, so later advance calls keep using it.
     */
    public boolean advanceWithDirection(boolean manual, Direction direction) {
    	this.direction = direction;
        return advance(manual);
    }

    /** How long is it?
     * @return The number of parcels in the playlist (including pending tracks,) or 0 if empty.
     */
    public int size() {
        // Pending items count here, matching getEntry's index range.
        return activeQueue.size() + pendingItems.size();
    }

    /** Returns a the entry at the specified index in the playlist. If the track has not yet started playing, but is in pendingItems,
     * it will be returned. null will be returned if the index requested is out of bounds.
     *
     * @param index the index to return
     * @return The playlist item at the specified index, or null if index was invalid (negative or >= size.)
     */
    public PlaylistEntry getEntry(int index) {
        // Index 0 up to the current position maps to entries, then come the pending items, then
        // the rest of entries shifted by pendingSize. Example: current 1 with 2 pending, index 2–3
        // are pending and index 4 is entries 2. Each call returns a new entry with a new id.
        PlaylistEntry result = null;
        if (index >= 0 && index < size()) {
        	int currentIndex = getCurrentIndex();
            int pendingSize = pendingItems.size();
            if (index > currentIndex && pendingSize != 0) {
                // Might be stored in pendingItems
                int pendingIndex = (index - currentIndex - 1);
                if (pendingIndex < pendingSize) {
                    MediaItem item = pendingItems.get(pendingIndex);
                    result = new PlaylistEntry(item, true);
                } else {
                    // We must adjust the index lower due to the presence of pendingItems late in the queue.
                    MediaItem item = entries.get(index - pendingSize).getItem();
                    result = new PlaylistEntry(item, false);
                }
            } else {
                MediaItem item = entries.get(index).getItem();
                result = new PlaylistEntry(item, false);
            }
        }
        return result;
    }

    /** Gets the current entry in the playlist.
     * @return The current entry in the playlist, or null if it does not exist.
     */
    public PlaylistEntry getCurrentEntry() {
        // Each call wraps the item in a new entry with a new id.
        PlaylistEntry result = null;
        MediaItem item = getCurrentItem();
        if (item != null) {
            result = new PlaylistEntry(item, false);
        }
        return result;
    }

    /** Returns the currently queued item in the playlist. In accordance with shuffling and direction,
     *  items and order may not remain the same.
     *
     * @return The current item, or null if none exists.
     */
    public MediaItem getCurrentItem() {
        MediaItem result = null;
        QueueItem entry = getCurrentQueueItem();
        if (entry != null) {
            result = entry.getItem();
        }
        return result;
    }
    
    /** Returns the currently queued item in the playlist. In accordance with shuffling and direction,
     *  items and order may not remain the same.
     *
     * @return The current item, or null if none exists.
     */
    public QueueItem getCurrentQueueItem() {
        QueueItem result = null;
        // -1, or an index past the end after removals, gives null.
        if (currentIndex >= 0 && currentIndex < activeQueue.size()) {
            result = activeQueue.get(currentIndex);
        }
        return result;
    }


    /**
     * Toggle whether the playlist is being shuffled.
     */
    public void toggleShuffle() {
        if (!shuffle) {
            shuffle = true;
            reshuffle();
        } else {
            shuffle = false;
            shuffleCursor = 0;
            QueueItem current = getCurrentQueueItem();
            // Shallow copy: activeQueue holds the same QueueItems as entries, but in its own list.
            activeQueue = (ArrayList<QueueItem>)entries.clone();
            // indexOf uses QueueItem.equals, so the current item is found by id.
            currentIndex = ((current == null) ? -1 : activeQueue.indexOf(current));
        }
    }

    /**
     * Needs a valid current item and at least 2 items, or nothing happens. The current item moves
     * to 0, only slot 1 is drawn now, and later slots are drawn one at a time in advance.
     */
    public void reshuffle() {
        if (currentIndex >= 0 && currentIndex < activeQueue.size() && activeQueue.size() >= 2) {
            // So, we know what song we're on... don't move it! Instead we'll assume it's at position 0 and randomly select
            // from the array of >0.
            Collections.swap(activeQueue, 0, currentIndex);
            currentIndex = 0;
            shuffleCursor = 1;
            if (activeQueue.size() > 2) {
                // Draws from 1 to size - 1. Example: size 5 picks 1–4 for slot 1.
                int toSwap = random.nextInt(activeQueue.size() - 1) + 1;
                Collections.swap(activeQueue, toSwap, 1);
            }
        }
    }

    /** Gets the current index in the playlist.
     * @return The current index in the playlist.
     */
    public int getCurrentIndex() {
        int index;
        // While shuffled, this gives the entries position, not the activeQueue one. -1 means there
        // is no current item.
        if (shuffle) {
            QueueItem item = getCurrentQueueItem();
            if (item != null) {
            	index =  entries.indexOf(item);
            } else {
            	index = -1;
            }
        } else {
            index = currentIndex;
        }
        
        return index;
    }

    public PlaylistEntry getNextEntry() {
        // Uses the activeQueue position. Repeat-one repeats the current entry, and a pending item
        // comes before the queue.
        int nextIndex = currentIndex;
        PlaylistEntry result = null;
        if (repeatOne) {
            result = getCurrentEntry();
        } else if (pendingItems.size() > 0) {
            result = new PlaylistEntry(pendingItems.get(0), true);
        } else {
            nextIndex++;
            // At the end, repeat wraps to the first activeQueue item. Without repeat, the result
            // is null.
            if (nextIndex >= activeQueue.size()) {
                if (repeat) {
                    nextIndex = 0;
                } else {
                    // We're at the end and repeat is not set, so don't return anything
                    nextIndex = -1;
                }
            }

            if (nextIndex >= 0) {
                QueueItem item = activeQueue.get(nextIndex);
                result = new PlaylistEntry(item.getItem(), false);
            }
        }

        return result;
    }

    /** Remove all tracks from the playlist. */
    public void clear() {
        // The modes are not reset.
        activeQueue.clear();
        entries.clear();
        pendingItems.clear();
        currentIndex = -1;
        shuffleCursor = 0;
    }

    /** Cycles the repeat mode: off, repeat all, repeat one.
     */
    public void cycleRepeatMode() {
        // Cycles off → repeat all → repeat one → off. The two flags are never both true.
        if (repeat) {
            repeatOne = true;
            repeat = false;
        } else if (repeatOne) {
            repeatOne = false;
        } else {
            repeat = true;
        }
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isRepeatOne() {
        return repeatOne;
    }

}
