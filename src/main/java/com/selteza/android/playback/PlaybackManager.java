package com.selteza.android.playback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.util.Log;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.helpers.ResultComparators;

import java.util.Collections;
import java.util.UUID;
import java.util.Vector;

public class PlaybackManager {
    private static PlaybackManager mInstance = null;
    private static Context mContext = null;

    private PlaybackController mVideoPlaybackController = null;
    private PlaybackController mImagePlaybackController = null;

    private PlaybackManager() {

        mVideoPlaybackController = new QueuedMediaPlayer();
        mImagePlaybackController = new ImagePlaybackController();
    }

    /**
     * Only the first call's context is kept and used for broadcasts and preferences; later
     * arguments are ignored.
     */
    public static PlaybackManager getInstance(Context context) {
        if (mInstance == null) {
            // Must come before the constructor, since ImagePlaybackController reads mContext when
            // it is built.
            mContext = context;
            mInstance = new PlaybackManager();
        }
        return mInstance;
    }

    public final PlaybackController video() {
        return mVideoPlaybackController;
    }

    public final PlaybackController image() {
        return mImagePlaybackController;
    }

    /** The video queue as VideoService drives it. */
    public final QueuedMediaPlayer getPlayer() {
        return (QueuedMediaPlayer) mVideoPlaybackController;
    }

    public final PlaybackController getVideoController() {
        return mVideoPlaybackController;
    }

    /** Hands single videos (from the renderer or a fling) to the video queue. */
    public final VideoPlaybackHandler getHandler() {
        return new VideoPlaybackHandler();
    }

    public class VideoPlaybackHandler {
        /** The video queue holds just this item; the previous queue is kept for copyTemporary. */
        public void playVideo(MediaItem item) {
            mVideoPlaybackController.enqueueSingle(item);
        }
    }


    // //////////////////////////////////////////////////////////////////////////
    //
    //
    // Abstract class which will encompass all playback controllers
    //
    //
    // //////////////////////////////////////////////////////////////////////////
    public abstract class PlaybackController {
        /**
         * A position of -1 means nothing is selected. Positions are not range-checked when set;
         * nowPlaying returns null for any position outside the playlist.
         */
        private boolean mFullscreen;

        protected Vector<MediaItem> mPlaylist = null;
        protected Vector<MediaItem> mDisplaylist = null;

        protected Integer mPlaylistPos = -1;
        protected boolean mRepeat = false;
        protected boolean m_repeat_one = false;
        protected boolean mShuffle = false;

        public void resetPlaylist() {
            this.setmPlaylist(new Vector<MediaItem>());
            setmDisplaylist();
        }

        /**
         * The display list is always replaced with a new empty one here, so the two lists stay in
         * step only if later items are added to both.
         */
        public void setmPlaylist(Vector<MediaItem> playlist) {
            this.mPlaylist = playlist;
            setmDisplaylist();
        }

        public void setmDisplaylist() {
            this.mDisplaylist = new Vector<MediaItem>();

        }

        public Vector<MediaItem> getmPlaylist() {
            return mPlaylist;
        }

        public Vector<MediaItem> getmDisplaylist() {
            return mDisplaylist;
        }

        public int setmPlaylistPos(int mPlaylistPos) {
            this.mPlaylistPos = mPlaylistPos;
            return this.mPlaylistPos;
        }

        public int getmPlaylistPos() {
            return mPlaylistPos;
        }

        /**
         * Needs a non-null context from getInstance to send the broadcast.
         */
        public void setFullscreen(boolean fullscreen) {
            mFullscreen = fullscreen;
            Intent intent = new Intent("Fullscreen_Toggle");

            intent.putExtra("FULLSCREEN_VALUE", mFullscreen);
            mContext.sendBroadcast(intent);
        }

        public void setmRepeat(boolean Repeat) {
            mRepeat = Repeat;
        }

        public void setmRepeatOne(boolean Repeat) {
            m_repeat_one = Repeat;
        }

        public boolean ismRepeat() {
            return mRepeat;
        }

        public boolean ismRepeatOne() {
            return m_repeat_one;
        }

        public boolean ismShuffle() {
            return mShuffle;
        }

        public abstract boolean next();

        public abstract MediaItem returnNextItemInPlaylist();

        public abstract boolean previous();

        public abstract MediaItem returnPreviousItemInPlaylist();

        public abstract MediaItem nowPlaying();

        public abstract void copyTemporary();

        public abstract void enqueueSingle(MediaItem item);

        public abstract void enqueue(MediaItem item, ParcelUuid browsingItem);

        public abstract void dequeue(int pos);

        public abstract void shuffle();

        public abstract void setBrowsingItem(ParcelUuid id);

        /**
         * Selects a item from the playlist based on the path of the item
         *
         * @param path The path of the item that's to be selected
         * @return true if the item is found, false otherwise
         */
        public boolean selectItemWithPath(String path) {
            // On a match the method returns with the position left at the matching index. With no
            // match the position goes back to 0. An exception, such as from an item with a null
            // file path, is swallowed and returns false, leaving the position where the scan
            // stopped.
            try {
                setmPlaylistPos(0);

                setmPlaylistPos(0);
                for (getmPlaylistPos(); getmPlaylistPos() < getmPlaylist().size(); mPlaylistPos++) {
                    MediaItem item = getmPlaylist().get(getmPlaylistPos());
                    // We select the first item we find with the given file path
                    if (item.getFilePath().equals(path)) {
                        return true;
                    }
                }
                setmPlaylistPos(0);
                return false;
            } catch (Exception e) {

            }
            return false;
        }

        /**
         * Cycles repeat all, then repeat one, then off, then repeat all again; after any call the
         * two flags are never both true.
         */
        public void cycleRepeatMode() {
            if (ismRepeat()) {
                m_repeat_one = true;
                mRepeat = false;
            } else if (ismRepeatOne()) {
                m_repeat_one = false;
                mRepeat = false;
            } else {
                m_repeat_one = false;
                mRepeat = true;
            }
        }

        /**
         * The current item is remembered, the list is sorted, and the position moves to the index
         * whose ID matches, so the same item stays selected. If no ID matches, the position keeps
         * its old value. Exceptions are logged and swallowed; one from reading the current item,
         * such as a position past the end, leaves the list unsorted.
         */
        public final void SortPlaylist() {
            synchronized (mPlaylistPos) {

                try {

                    if (mPlaylistPos != -1) {
                        MediaItem itemBeforeSorting = mPlaylist.get(mPlaylistPos);
                        Collections.sort(mPlaylist, ResultComparators.nameAsc);
                        int size = mPlaylist.size();
                        for (int i = 0; i < size; i++) {
                            if (mPlaylist.get(i).getParcelUuid().equals(itemBeforeSorting.getParcelUuid())) {
                                setmPlaylistPos(i);
                                break;
                            }
                        }
                    } else {
                        Collections.sort(mPlaylist, ResultComparators.nameAsc);
                    }
                } catch (Exception e) {
                    Log.e(" >> Controller <<", ">> Exception in controller sort");
                }
            }
        }
    } // Ends class PlaybackController

    // //////////////////////////////////////////////////////////////////////////
    //
    //
    // Controller for video and audio playback
    //
    //
    // //////////////////////////////////////////////////////////////////////////
    public class VideoPlaybackController extends PlaybackController {

        int mBufferedPercentage = 0;
        MediaItem mPlaylistSelected = null;

        // Playlist management
        private boolean mPlaylistIsBackedUp = false;
        private Vector<MediaItem> mDisplayListBackup = null;
        private Vector<MediaItem> mPlaylistBackup = null;
        private int mPlaylistPosBackup = -1;
        /**
         * Starts as a random id, so enqueue accepts items only once setBrowsingItem has named the
         * parent being browsed.
         */
        protected ParcelUuid mBrowsingItem = new ParcelUuid(UUID.randomUUID());

        private VideoPlaybackController() {
            super();
            this.setmPlaylist(new Vector<MediaItem>());
        }

        /**
         * Adds the item to the playlist and display list if it belongs to the
         * item currently being browsed.
         *
         * @param item   The item to add.
         * @param parent The item the added item was found under.
         */
        @Override
        public void enqueue(MediaItem item, ParcelUuid parent) {
            // parent must not be null. Items go into both lists so the display list keeps the
            // order that shuffle() restores.
            if (parent.equals(mBrowsingItem)) {
                getmPlaylist().add(item);
                getmDisplaylist().add(item);
            }
        }

        /**
         * Backs up playlist. Does nothing if playlist is already backed up.
         * Intended for use prior to temporary changes to playlist that will be
         * changed back by calling restorePlaylist()
         */
        private void backupPlaylist() {
            // Only the first backup is kept until restorePlaylist runs, so repeated enqueueSingle
            // calls still restore the playlist from before the first one. The clones are shallow:
            // items are shared, the vectors are not.
            if (!mPlaylistIsBackedUp) {
                mPlaylistIsBackedUp = true;
                mDisplayListBackup = (Vector<MediaItem>) mDisplaylist.clone();
                mPlaylistBackup = (Vector<MediaItem>) mPlaylist.clone();
                mPlaylistPosBackup = mPlaylistPos;
            }
        }

        /**
         * Restores backup of playlist, should be called after a call to
         * backupPlaylist() intended to restore an old version of the playlist
         * after temporary changes are made.
         */
        private void restorePlaylist() {
            if (mPlaylistIsBackedUp) {
                mPlaylistIsBackedUp = false;
                // The backed-up vectors replace the current ones, so lists obtained earlier from
                // getmPlaylist or getmDisplaylist are no longer the controller's lists.
                mDisplaylist = mDisplayListBackup;
                mPlaylist = mPlaylistBackup;
                mPlaylistPos = mPlaylistPosBackup;
                mDisplayListBackup = null;
                mPlaylistBackup = null;
                mPlaylistPosBackup = -1;
            }
        }

        /**
         * Clears back-end playlist, then adds the MediaItem specified.
         *
         * @param item The item to play.
         */
        @Override
        public void enqueueSingle(MediaItem item) {
            // We must backup playlist before changing it
            backupPlaylist();

            // Clearing in place leaves the backup untouched, because the backup holds separate
            // vector copies.
            mPlaylist.clear();
            mPlaylist.add(item);

            mDisplaylist.clear();
            mDisplaylist.add(item);

            mPlaylistPos = 0;
        }

        /**
         * Restores the playlist that was backed up by enqueueSingle(), if any.
         */
        @Override
        public void copyTemporary() {
            restorePlaylist();
        }

        /**
         * @return true
         */
        public boolean canPause() {
            return true;
        }

        public boolean canSeekBackward() {
            return true;
        }

        public boolean canSeekForward() {
            return true;
        }

        /**
         * Returns the percentage of current song buffered.
         *
         * @return The percentage of current song buffered
         */
        public int getBufferPercentage() {
            return mBufferedPercentage;
        }


        /**
         * Sets the playlist position to the next item.
         *
         * @return false if the playlist is empty or wrapped to the start
         */
        @Override
        public boolean next() {
            // Repeat-one reports success without moving. Otherwise a step past the end wraps to 0,
            // e.g. size 3 at position 2 goes to 0 and returns false.
            boolean success = false;

            if (getmPlaylist().size() == 0) {
                success = false;
            } else if (ismRepeatOne()) {
                success = true;
            } else {
                int playlistPos = getmPlaylistPos() + 1;
                if (playlistPos >= getmPlaylist().size()) {
                    setmPlaylistPos(0);
                    playlistPos = 0;
                } else {
                    setmPlaylistPos(playlistPos);
                    success = true;
                }
            }

            return success;
        }

        /**
         * Not supported for video playback.
         *
         * @return null
         */
        @Override
        public MediaItem returnNextItemInPlaylist() {
            return null;
        }

        /**
         * Sets the playlist position to the previous item.
         *
         * @return false if the playlist is empty or wrapped to the end
         */
        @Override
        public boolean previous() {
            // Repeat-one reports success without moving. At position 0 the position wraps to the
            // last index, e.g. size 3 goes from 0 to 2 and returns false.
            boolean success = false;


            if (getmPlaylist().size() == 0) {
                success = false;
            } else if (ismRepeatOne()) {
                success = true;
            } else {
                int playlistPos = getmPlaylistPos() - 1;
                if (playlistPos < 0) {
                    setmPlaylistPos(getmPlaylist().size() - 1);
                    playlistPos = getmPlaylist().size() - 1;
                } else {
                    setmPlaylistPos(playlistPos);
                    success = true;
                }
            }
            return success;
        }

        /**
         * Not supported for video playback.
         *
         * @return null
         */
        @Override
        public MediaItem returnPreviousItemInPlaylist() {
            return null;
        }

        /**
         * @return The item at the playlist position, null if error
         */
        @Override
        public final MediaItem nowPlaying() {
            return (getmPlaylistPos() >= 0 && getmPlaylistPos() < getmPlaylist().size()) ? getmPlaylist().get(getmPlaylistPos()) : null;
        }


        /**
         * Removes the item in the specified playlist position
         *
         * @param playlistPosition The position of the item to remove.
         */
        @Override
        public void dequeue(int playlistPosition) {
            // Only the playlist loses the item; the display list and the position are unchanged.
            // An index outside the playlist throws.
            getmPlaylist().removeElementAt(playlistPosition);
        }

        /**
         * Toggles shuffle. Shuffling reorders mPlaylist while keeping the
         * current item in place; unshuffling restores the order of
         * mDisplaylist.
         */
        @Override
        public void shuffle() {

            int playlistPos;
            int playlistSize;


            if (mShuffle) // we unshuffle
            {
                mShuffle = false;

                // The position must index the playlist here; -1 or an out-of-range value throws.
                playlistPos = getmPlaylistPos();
                playlistSize = getmDisplaylist().size();

                // If the current item is not found in the display list, the playlist keeps its
                // shuffled order and position, although shuffle is now off.
                for (int i = 0; i < playlistSize; i++) {
                    // go through the unshuffled playlist mDisplaylist
                    // to find the index we must set playlistpos at
                    if (getmPlaylist().elementAt(playlistPos).equals(getmDisplaylist().elementAt(i))) {

                        // restore identical contents without losing reference
                        getmPlaylist().clear();
                        getmPlaylist().addAll(getmDisplaylist());

                        setmPlaylistPos(i);

                        break;
                    }
                }
            } else // we shuffle
            {
                mShuffle = true;

                // shuffle
                // the selected element stays in place
                Vector<MediaItem> randomized_playlist = new Vector<MediaItem>();

                // Every slot except the current one is refilled from a shuffled copy of the
                // others. For example, [A,B,C,D] at position 1 keeps B at index 1 and permutes A,
                // C and D into indexes 0, 2 and 3. With position -1 all items are shuffled.
                playlistPos = getmPlaylistPos();
                playlistSize = getmPlaylist().size();


                for (int i = 0; i < playlistSize; i++) {
                    if (i != playlistPos) {
                        randomized_playlist.add(getmPlaylist().elementAt(i));
                    }
                }
                Collections.shuffle(randomized_playlist);

                for (int i = 0, j = 0; i < playlistSize; i++) {
                    if (i != playlistPos) {
                        getmPlaylist().set(i, randomized_playlist.elementAt(j));
                        j++;
                    }
                }
            }

        }

        @Override
        public void setBrowsingItem(ParcelUuid id) {
            // The position is not reset, so it can point past the new empty playlist until it is
            // set again.
            mBrowsingItem = id;
            mPlaylist = new Vector<MediaItem>();
            mDisplaylist = new Vector<MediaItem>();

        }
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    //
    // Controller for images
    //
    //
    // //////////////////////////////////////////////////////////////////////////
    public class ImagePlaybackController extends PlaybackController {

        public SharedPreferences mPreferences = null;
        protected ParcelUuid mBrowsingItem = new ParcelUuid(UUID.randomUUID());

        private ImagePlaybackController() {
            super();
            this.setmPlaylist(new Vector<MediaItem>());
            // Rotation angles are stored per file path in these preferences, opened in mode 0
            // (private).
            mPreferences = mContext.getSharedPreferences("Image Rotation", 0);
        }

        @Override
        public void enqueue(MediaItem item, ParcelUuid parent) {
            // Unlike video, images go into the playlist only, not the display list.
            if (parent.equals(mBrowsingItem)) {
                getmPlaylist().add(item);
            }
        }

        public void broadcastUpdate() {

        }

        @Override
        public boolean next() {
            // There is no repeat-one handling: the position always moves, and a step past the end
            // wraps to 0 and returns false.
            boolean success = false;


            if (getmPlaylist().size() == 0) {
                success = false;
            } else {
                int playlistPos = getmPlaylistPos() + 1;
                if (playlistPos >= getmPlaylist().size()) {
                    setmPlaylistPos(0);
                    success = false;
                } else {
                    setmPlaylistPos(playlistPos);
                    success = true;
                }
            }

            return success;
        }

        @Override
        public MediaItem nowPlaying() {
            return (getmPlaylistPos() >= 0 && getmPlaylistPos() < getmPlaylist().size()) ? getmPlaylist().get(getmPlaylistPos()) : null;
        }

        @Override
        public boolean previous() {
            // There is no repeat-one handling: a step before 0 wraps to the last index and returns
            // false.
            boolean success = false;


            if (getmPlaylist().size() == 0) {
                success = false;
            } else {
                int playlistPos = getmPlaylistPos() - 1;
                if (playlistPos < 0) {
                    setmPlaylistPos(getmPlaylist().size() - 1);
                    success = false;
                } else {

                    setmPlaylistPos(playlistPos);
                    success = true;
                }
            }
            return success;
        }

        /**
         * No range check; an out-of-range value makes nowPlaying return null.
         */
        public void setPlayPosition(int pos) {
            setmPlaylistPos(pos);
        }

        @Override
        public void dequeue(int pos) {

        }

        @Override
        public void shuffle() {

        }

        @Override
        public void setBrowsingItem(ParcelUuid id) {
            mBrowsingItem = id;
            mPlaylist = new Vector<MediaItem>();
            mDisplaylist = new Vector<MediaItem>();

        }

        public void rotateRight() {
            MediaItem item = nowPlaying();

            if (item != null) {
                int rotation = 0;
                if (mPreferences != null) {
                    rotation = mPreferences.getInt(nowPlaying().getFilePath(), 0);
                }
                // For example, 270 turns to 0. The preference is written synchronously by commit
                // before the item itself is updated.
                int newRotation = (rotation + 90) % 360;
                if (mPreferences != null) {
                    SharedPreferences.Editor editor = mPreferences.edit();

                    editor.putInt(nowPlaying().getFilePath(), newRotation);
                    editor.commit();
                }
                nowPlaying().setAspectRatio(newRotation);


            }
        }

        public void rotateLeft() {
            MediaItem item = nowPlaying();
            if (item != null) {
                int rotation = 0;
                if (mPreferences != null) {
                    rotation = mPreferences.getInt(nowPlaying().getFilePath(), 0);
                }
                // Java's % keeps the sign of the dividend, so 0 gives -90 here, and the adjustment
                // below turns it into 270.
                int newRotation = (rotation - 90) % 360;
                if (newRotation < 0) {
                    newRotation += 360;
                }
                if (mPreferences != null) {
                    SharedPreferences.Editor editor = mPreferences.edit();

                    editor.putInt(nowPlaying().getFilePath(), newRotation);
                    editor.commit();
                }
                nowPlaying().setAspectRatio(newRotation);


            }
        }

        private boolean mPlaylistIsBackedUp = false;
        private Vector<MediaItem> mDisplayListBackup = null;
        private Vector<MediaItem> mPlaylistBackup = null;
        private int mPlaylistPosBackup = -1;

        /**
         * Same single-backup rule as the video controller: only the first backup is kept until
         * restorePlaylist runs.
         */
        private void backupPlaylist() {
            if (!mPlaylistIsBackedUp) {
                mPlaylistIsBackedUp = true;
                mDisplayListBackup = (Vector<MediaItem>) mDisplaylist.clone();
                mPlaylistBackup = (Vector<MediaItem>) mPlaylist.clone();
                mPlaylistPosBackup = mPlaylistPos;
            }
        }

        /**
         * Restores backup of playlist, should be called after a call to
         * backupPlaylist() intended to restore an old version of the playlist
         * after temporary changes are made.
         */
        private void restorePlaylist() {
            if (mPlaylistIsBackedUp) {
                mPlaylistIsBackedUp = false;
                mDisplaylist = mDisplayListBackup;
                mPlaylist = mPlaylistBackup;
                mPlaylistPos = mPlaylistPosBackup;
                mDisplayListBackup = null;
                mPlaylistBackup = null;
                mPlaylistPosBackup = -1;
            }
        }

        /**
         * Clears back-end playlist, then adds the MediaItem specified.
         *
         * @param item The item to show.
         */
        @Override
        public void enqueueSingle(MediaItem item) {
            // We must backup playlist before changing it
            backupPlaylist();

            mPlaylist.clear();
            mPlaylist.add(item);

            mDisplaylist.clear();
            mDisplaylist.add(item);

            mPlaylistPos = 0;
        }

        /**
         * Restores the playlist that was backed up by enqueueSingle(), if any.
         */
        @Override
        public void copyTemporary() {
            restorePlaylist();
        }

        @Override
        public MediaItem returnNextItemInPlaylist() {

            // Returns null at the last position; at position -1 it returns the first item.
            return (mPlaylistPos < mPlaylist.size()-1)?mPlaylist.get(mPlaylistPos+1):null;
        }

        @Override
        public MediaItem returnPreviousItemInPlaylist() {

            // Returns null at position 0 or -1.
            return (mPlaylistPos > 0)?mPlaylist.get(mPlaylistPos-1):null;
        }
    }

    /**
     * The video queue with what the video player reports back: the played position and length
     * (as time strings) and the zoom mode.
     */
    public class QueuedMediaPlayer extends VideoPlaybackController {
        private String currentPosition = null;
        private String duration = null;
        private MediaConstants.ZoomMode zoomType = MediaConstants.ZoomMode.FIT;

        private QueuedMediaPlayer() {
            super();
        }

        public MediaItem getNowPlaying() {
            return nowPlaying();
        }

        /**
         * A video listed under parent: it joins the browsing playlist of that parent, which the
         * playback service plays from, and this queue, which Player steps through. Another parent
         * starts a new queue.
         */
        public void load(MediaItem item, ParcelUuid parent) {
            if (!parent.equals(mBrowsingItem)) {
                setBrowsingItem(parent);
            }
            if (!getmPlaylist().contains(item)) {
                enqueue(item, parent);
            }
            BrowsingManager.enqueue(parent, item);
        }

        /** Null for a position outside the playlist. */
        public MediaItem getItemAt(int position) {
            return (position >= 0 && position < mPlaylist.size()) ? mPlaylist.get(position) : null;
        }

        public void setPosition(int position) {
            setmPlaylistPos(position);
        }

        public void setCurrentPosition(String position) {
            currentPosition = position;
        }

        public String getPosition() {
            return currentPosition;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getDuration() {
            return duration;
        }

        public boolean isShuffle() {
            return ismShuffle();
        }

        public boolean isRepeat() {
            return ismRepeat();
        }

        public boolean isRepeatOne() {
            return ismRepeatOne();
        }

        public MediaConstants.ZoomMode getZoomType() {
            return zoomType;
        }

        /** The mode after the current one, wrapping from the last to the first. */
        public MediaConstants.ZoomMode getNextZoomType() {
            MediaConstants.ZoomMode[] modes = MediaConstants.ZoomMode.values();
            return modes[(zoomType.ordinal() + 1) % modes.length];
        }

        public void setZoomType(MediaConstants.ZoomMode zoomType) {
            this.zoomType = zoomType;
        }
    }
}
