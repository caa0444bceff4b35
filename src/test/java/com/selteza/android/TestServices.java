package com.selteza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * How the tests host the app's services under Robolectric, which starts none by itself: one runs in
 * this process and is handed to whoever binds it, others refuse their binds as services that won't
 * start. Also the network the app sees.
 */
public final class TestServices {

    public static final String QUERY_SERVICE = "com.selteza.android.rmms.processor.QueryProcessorService";
    public static final String UPNP_HOST = "com.selteza.android.upnp.AviaUpnpServiceImpl";
    public static final String AUDIO_SERVICE = "com.selteza.android.playback.AudioService";
    public static final String PLAYBACK_SERVICE = "com.selteza.android.playbackservice.PlaybackService";
    public static final String RENDERER_SERVICE = "com.selteza.android.renderer.MediaRendererService";

    private TestServices() {
    }

    /** Creates the service and hands its binder to each bind of it; returns the service. */
    public static <T extends Service> T runForBinds(Application app, Class<T> serviceClass) {
        T service = Robolectric.setupService(serviceClass);
        Intent bind = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, serviceClass),
                service.onBind(bind));
        return service;
    }

    /** Binds to these services (class names) fail, as for services that won't start. */
    public static void refuseBinds(Application app, String... serviceClassNames) {
        for (String name : serviceClassNames) {
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, name));
        }
    }

    /** Mobile data is connected. */
    public static void mobileData(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Wi-Fi is the active network. */
    public static void wifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
