/*
 * Stand-in for the mediarouter-v7 class android.support.v7.app.MediaRouteButton: a view that, when
 * clicked in a support FragmentActivity, shows the chooser fragment (no matching remote route
 * selected) or the controller fragment (one is) from its dialog factory. It is enabled while a
 * matching route exists and activated while one is selected. It draws nothing of its own beyond its
 * background. This is a stand-in, not the real library.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Registers its router callback only while attached and only for a non-empty selector, so
 * setRouteSelector must swap registrations when attached. Each added, removed, changed, selected
 * or unselected route, each selector change and each attach recomputes activated and enabled
 * through refreshRoute.
 */
public class MediaRouteButton extends View {
    private static final String TAG = "MediaRouteButton";
    private static final String CHOOSER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
    private static final String CONTROLLER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private final MediaRouter router;
    private final MediaRouterCallback callback = new MediaRouterCallback();
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();
    private boolean attachedToWindow;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        router = MediaRouter.getInstance(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setClickable(true);
        setContentDescription("Cast");
        refreshRoute();
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector newSelector) {
        if (newSelector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        if (!selector.equals(newSelector)) {
            if (attachedToWindow) {
                if (!selector.isEmpty()) {
                    router.removeCallback(callback);
                }
                if (!newSelector.isEmpty()) {
                    router.addCallback(newSelector, callback);
                }
            }
            selector = newSelector;
            refreshRoute();
        }
    }

    /** Shows the chooser or the controller; false when no support FragmentActivity hosts the button. */
    public boolean showDialog() {
        if (!attachedToWindow) {
            return false;
        }
        FragmentActivity activity = getFragmentActivity();
        // When no support FragmentActivity hosts the button, this stub logs a warning and returns
        // false. The library's button throws IllegalStateException in this case.
        if (activity == null) {
            Log.w(TAG, "The media route button is not in a FragmentActivity");
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        if (route.isDefault() || !route.matchesSelector(selector)) {
            if (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null) {
                return false;
            }
            MediaRouteChooserDialogFragment fragment = dialogFactory.onCreateChooserDialogFragment();
            fragment.setRouteSelector(selector);
            fragment.show(fm, CHOOSER_FRAGMENT_TAG);
        } else {
            if (fm.findFragmentByTag(CONTROLLER_FRAGMENT_TAG) != null) {
                return false;
            }
            MediaRouteControllerDialogFragment fragment = dialogFactory.onCreateControllerDialogFragment();
            fragment.show(fm, CONTROLLER_FRAGMENT_TAG);
        }
        return true;
    }

    private FragmentActivity getFragmentActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context instanceof FragmentActivity ? (FragmentActivity) context : null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean performClick() {
        // The library's button also plays the click sound when super.performClick did not handle
        // the click. This stub does not.
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        if (!selector.isEmpty()) {
            router.addCallback(selector, callback);
        }
        refreshRoute();
    }

    @Override
    protected void onDetachedFromWindow() {
        attachedToWindow = false;
        if (!selector.isEmpty()) {
            router.removeCallback(callback);
        }
        super.onDetachedFromWindow();
    }

    void refreshRoute() {
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        boolean remoteActive = !route.isDefault() && route.matchesSelector(selector);
        setActivated(remoteActive);
        setEnabled(remoteActive || router.isRouteAvailable(selector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE));
    }

    private final class MediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }
    }
}
