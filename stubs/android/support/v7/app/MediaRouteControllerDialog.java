/*
 * Stand-in for the mediarouter-v7 class android.support.v7.app.MediaRouteControllerDialog: a plain
 * android dialog for the selected route. It shows the route name as title, the view returned by
 * onCreateMediaControlView (subclasses supply it), a volume bar when the route's volume is variable,
 * and a "Disconnect" button that selects the default route. It closes when the route is unselected
 * or removed. This is a stand-in, not the real library.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class MediaRouteControllerDialog extends Dialog {
    private final MediaRouter router;
    private final MediaRouter.RouteInfo route;
    private final MediaRouterCallback callback = new MediaRouterCallback();
    private View mediaControlView;
    private SeekBar volumeBar;
    private boolean volumeTracking;
    /** Set by the caller through a(boolean): true when the dialog sits on a dark theme. */
    private boolean darkTheme;

    public MediaRouteControllerDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
        router = MediaRouter.getInstance(getContext());
        route = router.getSelectedRoute();
    }

    /** The route this dialog controls: the one selected when it was made. */
    public MediaRouter.RouteInfo getRoute() {
        return route;
    }

    /** Override to put media controls in the dialog; null leaves them out. */
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return null;
    }

    public View getMediaControlView() {
        return mediaControlView;
    }

    /** The caller passes true when its theme is dark; the stand-in only keeps the value. */
    public void a(boolean dark) {
        darkTheme = dark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(route.getName());

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        mediaControlView = onCreateMediaControlView(savedInstanceState);
        if (mediaControlView != null) {
            layout.addView(mediaControlView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        volumeBar = new SeekBar(getContext());
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    route.requestSetVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                volumeTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeTracking = false;
                updateVolume();
            }
        });
        layout.addView(volumeBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button disconnect = new Button(getContext());
        disconnect.setText("Disconnect");
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (route.isSelected()) {
                    router.getDefaultRoute().select();
                }
                dismiss();
            }
        });
        layout.addView(disconnect, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        updateVolume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        router.addCallback(MediaRouteSelector.EMPTY, callback, MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS);
        update();
    }

    @Override
    public void onDetachedFromWindow() {
        router.removeCallback(callback);
        super.onDetachedFromWindow();
    }

    private void update() {
        if (!route.isSelected() || !router.getRoutes().contains(route)) {
            dismiss();
            return;
        }
        setTitle(route.getName());
        updateVolume();
    }

    private void updateVolume() {
        if (volumeBar == null || volumeTracking) {
            return;
        }
        if (route.getVolumeHandling() == MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE) {
            volumeBar.setMax(route.getVolumeMax());
            volumeBar.setProgress(route.getVolume());
            volumeBar.setVisibility(View.VISIBLE);
        } else {
            volumeBar.setVisibility(View.GONE);
        }
    }

    private final class MediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo changed) {
            update();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo changed) {
            update();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo changed) {
            if (changed == route) {
                update();
            }
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo changed) {
            if (changed == route) {
                updateVolume();
            }
        }
    }
}
