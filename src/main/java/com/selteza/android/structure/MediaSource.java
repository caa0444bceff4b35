/*
 * Represents a local media folder that fills itself by running one of several loader tasks, chosen
 * from the inherited flow path, on a new thread. attach starts loading in the background, while
 * initialize blocks until the loader thread ends, and both go through loadItems. The url given to
 * setUrl is what getPath returns, and the path given to setPath is kept as a subtitle read back
 * through getSubtitle2. Completion is tracked in the parent's loaded flag, which showError and
 * release set and isReady reports.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.loader.AlbumQueryTask;
import com.selteza.android.loader.ArtistQueryTask;
import com.selteza.android.loader.FolderScanTask;
import com.selteza.android.loader.MediaQueryTask;
import com.selteza.android.loader.MusicGenreLoader;
import com.selteza.android.loader.RecursiveScanTask;
import com.selteza.android.loader.RootListLoader;
import com.selteza.android.loader.RootRefresher;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.interfaces.ContextReceiver;

public class MediaSource extends DeviceSource implements ContextReceiver {
    private String url = null;
    private String subtitle = null;

    public MediaSource() {
        this(MediaType.UNKNOWN, "", ItemKind.UNKNOWN);
    }

    public MediaSource(MediaType type, ItemKind kind) {
        this(type, "", kind);
    }

    /**
     * Every constructor ends here; the shorter ones supply an empty title and, when called with no
     * arguments, UNKNOWN media type and item kind.
     */
    public MediaSource(MediaType type, String title, ItemKind kind) {
        setMediaType(type);
        setTitle(title);
        setCallback(kind);
    }

    /**
     * Maps the current flow path to a loader: all-items and playlist roots go to MediaQueryTask,
     * album flows to AlbumQueryTask, artist flows to ArtistQueryTask, genre flows to
     * MusicGenreLoader, music-by-folder to RootRefresher, date-based picture and video flows to
     * RootListLoader, single playlists to RecursiveScanTask, and anything else to FolderScanTask.
     * The async flag is passed to every loader except RootRefresher and FolderScanTask, and it
     * also decides whether this method waits. For example, initialize on
     * ROOT_SOURCE_MUSIC_PLAYLISTS_PLAYLIST starts a RecursiveScanTask with async false and returns
     * only after that task finishes.
     */
    public void loadItems(Context ctx, boolean async) {
        Thread runner = null;
        ContentResolver resolver = ctx.getContentResolver();
        if (getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_PLAYLISTS) {
            runner = new Thread(new MediaQueryTask(this, resolver, ctx, async));
        } else if (getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ALBUMS || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_PICTURE_ALBUMS || getFlowPath() == BrowseRoot.ROOT_PICTURE_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_VIDEO_ALBUMS || getFlowPath() == BrowseRoot.ROOT_VIDEO_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM) {
            runner = new Thread(new AlbumQueryTask(this, resolver, ctx, async));
        } else if (getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM) {
            runner = new Thread(new ArtistQueryTask(this, resolver, ctx, async));
        } else if (getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ALL || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM) {
            runner = new Thread(new MusicGenreLoader(this, resolver, ctx, async));
        } else if (getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_BY_FOLDER) {
            runner = new Thread(new RootRefresher(this, resolver, ctx));
        } else if (getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL || getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE_ALL || getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR || getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH || getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY || getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR_ALL || getFlowPath() == BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL || getFlowPath() == BrowseRoot.ROOT_VIDEO_BY_DATE_ALL || getFlowPath() == BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR || getFlowPath() == BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH || getFlowPath() == BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY || getFlowPath() == BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR_ALL || getFlowPath() == BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL) {
            runner = new Thread(new RootListLoader(this, resolver, ctx, async));
        } else if (getFlowPath() == BrowseRoot.ROOT_SOURCE_MUSIC_PLAYLISTS_PLAYLIST || getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST) {
            runner = new Thread(new RecursiveScanTask(this, resolver, ctx, async));
        } else {
            // Fallback for every flow path not listed above; this loader is given the media type
            // rather than the async flag.
            runner = new Thread(new FolderScanTask(this, resolver, ctx, getMediaType()));
        }
        if (runner != null) {
            runner.start();
            // synchronous loading waits for the loader thread to finish
            if (!async) {
                try {
                    runner.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getPath() {
        return this.url;
    }

    @Override
    public void setId(String item) {
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setPath(String path) {
        // The path argument is kept as the subtitle, not as the url, so getPath does not return
        // it.
        this.subtitle = path;
    }

    public String getSubtitle2() {
        return this.subtitle;
    }

    @Override
    public void attach(Context ctx) {
        // Background load that returns as soon as the loader thread has started.
        loadItems(ctx, true);
    }

    @Override
    public void initialize(Context ctx) {
        // Blocking load: the calling thread waits until the loader finishes, so calling this on a
        // thread that must stay responsive stalls that thread.
        loadItems(ctx, false);
    }

    @Override
    public void showError(String errorMessage, int errorCode) {
        if (this.listener != null) {
            // The listener runs before loaded is set, so inside the callback isReady still reports
            // the old value.
            this.listener.execute();
        }
        this.loaded = true;
    }

    @Override
    public boolean isReady() {
        return this.loaded;
    }

    @Override
    public String notifyListeners() {
        return null;
    }

    @Override
    public void release() {
        // This does not stop a running loader; it only marks the source loaded.
        this.loaded = true;
    }
}
