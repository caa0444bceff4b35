/*
 * Stand-in for the mediarouter-v7 class android.support.v7.app.MediaRouteChooserDialog: a plain
 * android dialog listing the enabled routes (other than the default one) that match its selector;
 * tapping one selects it and closes the dialog. This is a stand-in, not the real library.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes list is the filtered snapshot of router.getRoutes() that the adapter shows.
 * refreshRoutes rebuilds it on create, on attach, on a selector change and on each added, removed
 * or changed route. The active-scan callback is registered only while the dialog is attached.
 */
public class MediaRouteChooserDialog extends Dialog {
    private final MediaRouter router;
    private final MediaRouterCallback callback = new MediaRouterCallback();
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private final ArrayList<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>();
    private RouteAdapter adapter;
    private TextView emptyView;
    private boolean attachedToWindow;

    public MediaRouteChooserDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
        router = MediaRouter.getInstance(getContext());
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector newSelector) {
        if (newSelector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        if (!selector.equals(newSelector)) {
            selector = newSelector;
            if (attachedToWindow) {
                router.removeCallback(callback);
                router.addCallback(newSelector, callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            }
            refreshRoutes();
        }
    }

    /** Whether the route is listed: enabled, not the default route, and matching the selector. */
    public boolean onFilterRoute(MediaRouter.RouteInfo route) {
        return !route.isDefault() && route.isEnabled() && route.matchesSelector(selector);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cast to");

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(getContext());
        adapter = new RouteAdapter(getContext(), routes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaRouter.RouteInfo route = adapter.getItem(position);
                if (route != null && route.isEnabled()) {
                    route.select();
                    dismiss();
                }
            }
        });
        emptyView = new TextView(getContext());
        emptyView.setText("Searching for devices");
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        emptyView.setPadding(padding, padding, padding, padding);
        layout.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setEmptyView(emptyView);
        setContentView(layout);
        refreshRoutes();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        router.addCallback(selector, callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        refreshRoutes();
    }

    @Override
    public void onDetachedFromWindow() {
        attachedToWindow = false;
        router.removeCallback(callback);
        super.onDetachedFromWindow();
    }

    /**
     * Routes stay in the router's order. The library's chooser also sorts them by name, which this
     * stub does not.
     */
    public void refreshRoutes() {
        routes.clear();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (onFilterRoute(route)) {
                routes.add(route);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private final class MediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoutes();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoutes();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoutes();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            dismiss();
        }
    }

    private static final class RouteAdapter extends ArrayAdapter<MediaRouter.RouteInfo> {
        RouteAdapter(Context context, List<MediaRouter.RouteInfo> routes) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, routes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            MediaRouter.RouteInfo route = getItem(position);
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            text1.setText(route.getName());
            String description = route.getDescription();
            if (text2 != null) {
                text2.setText(description == null ? "" : description);
                text2.setVisibility(description == null || description.length() == 0 ? View.GONE : View.VISIBLE);
            }
            view.setEnabled(route.isEnabled());
            return view;
        }
    }
}
