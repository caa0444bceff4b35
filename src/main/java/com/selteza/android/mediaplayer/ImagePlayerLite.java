/*
 * Full-screen viewer for a single image that also takes part in the cast and playback machinery.
 * The intent's extras give either a media item or a file path from which a USB image item is
 * built, and a one-page ViewPager shows it in a zoomable view; later intents reuse that view.
 * Lifecycle callbacks pair up: onResume binds the playback service, registers the image-cached
 * receiver and attaches a cast UI callback, which onPause removes, while onStart registers the
 * close receiver that onStop unregisters. Broadcasts announce transitioning when the page view is
 * built and stopped on destroy, and onStop finishes the activity unless keepAlive is set.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteButton;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.cast2.CastManager;
import com.selteza.android.cast2.CastUiCallback;
import com.selteza.android.cast2.MenuHelper;
import com.selteza.android.controls.ZoomableLazyLoadImageView;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.helpers.UriPathUtils;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.actionbar.ActionBarHelper;
import com.selteza.android.mediaplayer.ui.activities.PrefsPage1;
import com.selteza.android.playbackservice.IPlaybackServiceListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBImage;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePlayerLite extends ActionBarActivity {
    ViewPager pager;
    ImagePagerAdapter pagerAdapter = null;

    String filePath = null;
    String fileType = null;
    MediaItem mediaItem = null;

    private GestureDetector gestureDetector = null;

    /**
     * Set to 0 by resetIdleTimer and to elapsed realtime by toggleControls.
     */
    long lastInteractionTime = 0;
    boolean paused = false;

    PlaybackService playbackService = null;
    private CastManager dlnaManager = null;
    private CastUiCallback menuController = null;

    private Menu optionsMenu;
    ZoomableLazyLoadImageView imageView;

    /**
     * Reset to false on every resume; onStop finishes the activity while it is still false.
     */
    private boolean keepAlive = false;

    private ServiceConnection playbackConnection = new LiteServiceConnection(this);
    private BroadcastReceiver imageCachedReceiver = new LiteBroadcastReceiver(this);
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoTapListener(this);

    Runnable hideControlsRunnable = new ControlsHideTask(this);

    private BroadcastReceiver closeReceiver = new CloseReceiver(this);

    IPlaybackServiceListener playbackServiceListener = new PlaybackListener(this);

    /**
     * Adapter with exactly one page. instantiateItem builds the image view and stores it in the
     * activity's imageView field, which loadFromIntent checks to decide whether the pager still
     * has to be set up.
     */
    class ImagePagerAdapter extends PagerAdapter {
        final ImagePlayerLite player = ImagePlayerLite.this;

        private ImagePagerAdapter() {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            imageView = new ZoomableLazyLoadImageView(getApplicationContext());
            imageView.setOnPhotoTapListener(photoTapListener);

            // Listeners learn of the transition before the media item is set on the new view.
            broadcastTransitioning();

            imageView.setMediaObject(mediaItem, ImageCacheManager.ScaleType.FIT, false);
            imageView.invalidate();

            // The load listener receives the adapter, whose player field exposes this activity.
            imageView.setImageLoadedListener(new ControlsListener(this));

            ((ViewPager) container).addView(imageView, 0);
            // Adding the view at index 0 and returning the view itself satisfies the identity test
            // in isViewFromObject.
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    private void showOverlay(String text) {
        ActionBarHelper.setTitle(this, text);
    }

    void resetIdleTimer(boolean unlockRotate) {
        lastInteractionTime = 0;
        ActionBarHelper.showActionBar(this);
    }

    /**
     * Reads filePath, fileType and mediaItem from the extras, and does nothing when there are no
     * extras. A parcelled media item takes precedence; otherwise a USB image item is built from
     * the shortened path. The pager and adapter are created only while imageView is null, before
     * the first page exists; after that the existing view is pointed at the new item.
     */
    private void loadFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            filePath = bundle.getString("filePath");
            if (filePath != null) {
                filePath = UriPathUtils.lastPathSegment(filePath);
            }

            fileType = bundle.getString("fileType");

            MediaItem bundleItem = bundle.getParcelable("mediaItem");
            if (bundleItem != null) {
                mediaItem = bundleItem;
            } else {
                mediaItem = new MediaItemUSBImage();
                mediaItem.setContentUri(false);
                mediaItem.setTitle(filePath);
                mediaItem.setFilePath(filePath);
            }

            if (imageView == null) {
                pager = (ViewPager) findViewById(R.id.imagepager);
                pagerAdapter = new ImagePagerAdapter();
                pager.setAdapter(pagerAdapter);
            } else {

                imageView.setMediaObject(mediaItem, ImageCacheManager.ScaleType.FIT, false);
                imageView.invalidate();
            }

            showOverlay(mediaItem.getTitle());
        }
    }

    /**
     * Records the interaction time, then shows a configured action bar if it is hidden, or hides
     * it if it is showing.
     */
    final void toggleControls() {
        lastInteractionTime = SystemClock.elapsedRealtime();

        if (!ActionBarHelper.isActionBarShowing(this)) {
            ActionBarHelper.configureActionBar(this, ActionBar.NAVIGATION_MODE_STANDARD);
            ActionBarHelper.showActionBar(this);
        } else {
            getSupportActionBar().hide();
        }
    }

    private void broadcastTransitioning() {
        Intent intent = new Intent("com.selteza.android.mediaplayer.facade.image.transitioning");

        getApplicationContext().sendBroadcast(intent);
    }

    private void broadcastStopped() {
        Intent intent = new Intent("com.selteza.android.mediaplayer.facade.image.stopped");
        // The stopped-flag extra carries its own key as its value.
        intent.putExtra("com.selteza.android.mediaplayer.facade.facade_stopped_flag",
                "com.selteza.android.mediaplayer.facade.facade_stopped_flag");
        getApplicationContext().sendBroadcast(intent);
    }

    final void broadcastPlaying() {
        Intent intent = new Intent("com.selteza.android.mediaplayer.facade.image.playing");
        // The cast to Parcelable selects the Parcelable overload of putExtra for the media item.
        intent.putExtra("com.selteza.android.mediaplayer.facade.facade_playing_item", (Parcelable) mediaItem);

        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logDebug("onActivityResult()");

        switch (requestCode) {
            // Results for request code 5 go to the playback service when one is held; a true
            // return means the options menu must be rebuilt.
            case 5:
                if (playbackService != null) {
                    if (playbackService.flingListFromRendererDialogResult(resultCode, data)) {
                        supportInvalidateOptionsMenu();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-enables zooming after each configuration change.
        imageView.setZoomEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.reset();

        super.onCreate(savedInstanceState);

        // The theme is set after super.onCreate but before setContentView, so the layout inflates
        // with the now-playing variant.
        setTheme(ThemeHandler.getInstance(this).resolveVariantId(R.style.aViaMediaPlayerThemeNowPlaying));

        ActionBarHelper.showActionBar(this);

        // No status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.imageplayer);

        // Fetched before loadFromIntent and kept for the refresh in onResume and the release in
        // onPause.
        dlnaManager = AviaTheApp.getInstance().getCastManager(this);
        loadFromIntent(getIntent());

        Logger.logEmpty();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.base_nowplaying_menu, menu);

        MenuHelper.setupMenu(this, menu);

        // Hands the menu's route button to the shared cast manager so the button can offer cast
        // routes.
        MediaRouteButton mediaRouteButton = (MediaRouteButton) MenuItemCompat.getActionView(menu.findItem(R.id.media_route_menu_item));
        AviaTheApp.getInstance().getCastManager(this).addMediaRouteButton(mediaRouteButton);

        // Kept so that onResume can build the cast UI callback with the current menu; a callback
        // that already exists gets the menu directly.
        optionsMenu = menu;

        if (menuController != null) {
            menuController.setMenu(menu);
        }

        ThemeHandler.getInstance(this).setMenuIcons(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        broadcastStopped();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loadFromIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation returns to the parent activity within the same task.
                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.go_pro:
                StoreManager.getInstance((Context) this).startPurchase(this);
                break;

            case R.id.settings:
                startActivity(new Intent(getApplicationContext(), PrefsPage1.class));
                break;

            case R.id.help:
                // Help opens the URL from resources in whichever app handles a VIEW intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url))));
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        // Undoes the receiver registration and service binding made in onResume; each resume
        // registers and binds again.
        unregisterReceiver(imageCachedReceiver);
        unbindService(playbackConnection);
        dlnaManager.release();
        ((AviaTheApp) getApplicationContext()).getCastManager(this).removeCallback(menuController);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // The share item is hidden on every menu preparation.
        MenuItem shareItem = menu.findItem(R.id.share_item);
        if (shareItem != null) {
            shareItem.setVisible(false);
        }

        MenuHelper.setupMenu(this, menu);

        optionsMenu = menu;

        if (menuController != null) {
            menuController.setMenu(menu);
        }

        return true;
    }

    @Override
    public void onResume() {
        Logger.reset();

        super.onResume();

        // BIND_AUTO_CREATE starts the playback service if it is not running, and the binding lasts
        // until onPause unbinds it.
        bindService(
                new Intent(this, PlaybackService.class),
                playbackConnection,
                Context.BIND_AUTO_CREATE);

        paused = false;

        if (pager != null) {
            // Schedules the controls-hide task one second after each resume, but only once the
            // pager exists.
            pager.postDelayed(hideControlsRunnable, 1000);
        }

        // The same receiver handles both the image-cached action and the invalidate-menu action.
        registerReceiver(imageCachedReceiver, new IntentFilter("com.selteza.android.image.cached"));
        registerReceiver(imageCachedReceiver, new IntentFilter("com.selteza.android.mediaplayer.invalidate_options_menu_intent"));

        keepAlive = false;

        dlnaManager.refresh();
        // Any previous cast UI callback is detached from its activity and menu before a new one is
        // built with the current menu, so the stale callback no longer touches this activity.
        if (menuController != null) {
            menuController.setActivity(null);
            menuController.setMenu(null);
            menuController = null;
        }
        menuController = new CastUiCallback(this, optionsMenu);
        ((AviaTheApp) getApplicationContext()).getCastManager(this).addCallback(menuController);

        Logger.logEmpty();

    }

    @Override
    public void onStart() {
        super.onStart();

        // The backend treats local playback as being on the now-playing screen from onStart until
        // onStop.
        PlaybackServiceLocalBackend.getInstance().setLocalPlaybackOnNowPlayingScreen(true);

        registerReceiver(closeReceiver, new IntentFilter("com.selteza.android.imageplayer.close"));

        // Analytics session start
        AnalyticsTracker.onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaybackServiceLocalBackend.getInstance().setLocalPlaybackOnNowPlayingScreen(false);

        try {
            unregisterReceiver(closeReceiver);
        } catch (IllegalArgumentException iae) {
            Logger.logInfo("IllegalArgumentException in unregisterReceiver: Receiver was not registered. " +
                    "We must catch this exception as Android does not provide a means to test whether a " +
                    "receiver is registered.");
        }

        // Unless something has set keepAlive since the last resume, leaving the foreground ends
        // the viewer.
        if (!keepAlive) {
            finish();
        }

        // Analytics session stop
        AnalyticsTracker.onActivityStop(this);
    }

}
