package com.selteza.android.upnp;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.impl.jetty.JettyServletContainer;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

/**
 * Test plumbing: a second jUPnP stack on loopback (a control point, or a device the app should
 * find) beside the app's own AviaUpnpServiceImpl. jUPnP's Jetty transport keeps one Jetty server
 * per JVM, which serves only the first stack; this one gets a Jetty server of its own, so its
 * HTTP (descriptions, actions, event callbacks) answers too.
 */
public class SecondUpnpStack {

    /**
     * Stops the one shared Jetty server, so the next app UPnP service registers its servlet there
     * afresh (an earlier test's stack may still hold it).
     */
    public static void resetSharedJetty() {
        JettyServletContainer.INSTANCE.stopIfRunning();
    }

    public static UpnpService start() {
        UpnpService stack = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration() {
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory addresses) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new OwnJetty(),
                        addresses.getStreamListenPort()));
            }
        });
        stack.startup();
        return stack;
    }

    /** One Jetty server, with the stack's servlet at its root. */
    static class OwnJetty implements ServletContainerAdapter {
        private final Server server = new Server();

        public void setExecutorService(ExecutorService executorService) {
        }

        public synchronized int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        public synchronized void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            context.setContextPath(contextPath.length() == 0 ? "/" : contextPath);
            ServletHolder holder = new ServletHolder(servlet);
            holder.setAsyncSupported(true);
            context.addServlet(holder, "/*");
            server.setHandler(context);
        }

        public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted() && !server.isStarting()) {
                    server.start();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public synchronized void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                // already stopped
            }
        }
    }
}
