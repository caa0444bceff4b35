package com.selteza.android.rmms.device.upnp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.selteza.android.TestServices;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.processor.QueryProcessorService;
import com.selteza.android.upnp.AviaUpnpServiceImpl;
import com.selteza.android.upnp.SecondUpnpStack;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.UpnpService;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.protocol.RetrieveRemoteDescriptors;

import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Test plumbing for UPnP on loopback: the app's own UPnP service bound the way UpnpDeviceManager
 * binds it, and a second jUPnP stack that hosts a device for it to find.
 */
public class LoopbackUpnp {

    private static AviaUpnpServiceImpl appService = null;

    /**
     * Starts AviaUpnpServiceImpl and connects UpnpDeviceManager to it (also the query service that
     * DeviceManager's start-up needs). Returns the app's UPnP service.
     */
    public static AndroidUpnpService connectApp(Application app) {
        disconnectApp();
        if (MainActivity.getAppContext() == null) {
            MainActivity.setAppContext(app);
        }
        TestServices.runForBinds(app, QueryProcessorService.class);

        AviaUpnpServiceImpl service = TestServices.runForBinds(app, AviaUpnpServiceImpl.class);
        appService = service;
        IBinder binder = service.onBind(new Intent(app, AviaUpnpServiceImpl.class));
        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        if (UpnpDeviceManager.upnpService != binder) {
            // Made by an earlier test, bound to that test's service: connect it to this one.
            new UpnpServiceConnection(manager).onServiceConnected(new ComponentName(app, AviaUpnpServiceImpl.class), binder);
        }
        return (AndroidUpnpService) binder;
    }

    /** Lets the main looper run until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shuts the app's UPnP service down again: jUPnP's Jetty container is one per process and only
     * serves again for the next stack once this one has stopped.
     */
    public static void disconnectApp() {
        if (appService != null) {
            appService.onDestroy();
            appService = null;
        }
    }

    /** A second UPnP stack on loopback that hosts the device. */
    public static UpnpService host(LocalDevice device) throws Exception {
        UpnpService host = SecondUpnpStack.start();
        host.getRegistry().addDevice(device);
        return host;
    }

    /**
     * What the app's control point does on a device's SSDP announcement (there is no multicast on
     * loopback): it fetches the device's descriptions over HTTP and adds the device to its registry.
     */
    public static void announce(UpnpService host, LocalDevice device, AndroidUpnpService app) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port = host.getRouter().getActiveStreamServers(loopback).get(0).getPort();
        URL descriptor = new URL("http", loopback.getHostAddress(), port,
                host.getConfiguration().getNamespace().getDescriptorPath(device).toString());
        RemoteDevice remote = new RemoteDevice(new RemoteDeviceIdentity(device.getIdentity().getUdn(), 1800,
                descriptor, null, loopback));
        app.get().getConfiguration().getAsyncProtocolExecutor().execute(new RetrieveRemoteDescriptors(app.get(), remote));
    }
}
