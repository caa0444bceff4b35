package com.selteza.android.rmms.device.upnp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.processor.QueryProcessorService;
import com.selteza.android.upnp.AviaUpnpServiceImpl;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.protocol.RetrieveRemoteDescriptors;
import org.robolectric.Robolectric;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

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
        QueryProcessorService queries = Robolectric.setupService(QueryProcessorService.class);
        Intent bindQueries = new Intent(app, QueryProcessorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindQueries,
                new ComponentName(app, QueryProcessorService.class), queries.onBind(bindQueries));

        AviaUpnpServiceImpl service = Robolectric.setupService(AviaUpnpServiceImpl.class);
        appService = service;
        Intent bind = new Intent(app, AviaUpnpServiceImpl.class);
        IBinder binder = service.onBind(bind);
        ComponentName name = new ComponentName(app, AviaUpnpServiceImpl.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        if (UpnpDeviceManager.upnpService != binder) {
            // Made by an earlier test, bound to that test's service: connect it to this one.
            new UpnpServiceConnection(manager).onServiceConnected(name, binder);
        }
        return (AndroidUpnpService) binder;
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

    /**
     * A Jetty server of the hosting stack's own: jUPnP's Jetty container is one per process and
     * serves only the first stack's servlet, which is the app's.
     */
    static class OwnJetty implements ServletContainerAdapter {
        private final Server server = new Server();

        public void setExecutorService(ExecutorService executorService) {
        }

        public int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        public void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            if (contextPath != null && contextPath.length() > 0) {
                handler.setContextPath(contextPath);
            }
            ServletHolder holder = new ServletHolder(servlet);
            holder.setAsyncSupported(true);
            handler.addServlet(holder, "/*");
            server.setHandler(handler);
        }

        public void startIfNotRunning() {
            try {
                if (!server.isStarted()) {
                    server.start();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A second UPnP stack on loopback that hosts the device. */
    public static UpnpService host(LocalDevice device) throws Exception {
        UpnpServiceImpl host = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration() {
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new OwnJetty(),
                        networkAddressFactory.getStreamListenPort()));
            }
        });
        host.startup();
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
