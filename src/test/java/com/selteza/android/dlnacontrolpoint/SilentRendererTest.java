/*
 * Hosts a LoopbackRenderer on its own loopback UPnP stack, waits until the app's UPnP service has
 * discovered it, then shuts the host down and drives DLNAControlPoint against the now-silent
 * device. A reflective proxy records the name of every IControlPointListener call, so the test can
 * wait for onMediaInfoFailure and then confirm that no play success, no renderer action and no
 * position report came through. The finally block undoes the monitoring, the chosen renderer and
 * the app connection, all of which are held through static calls.
 */
package com.selteza.android.dlnacontrolpoint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.rmms.device.upnp.LoopbackUpnp;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaRenderer;

import org.fourthline.cling.android.AndroidUpnpService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.model.meta.RemoteDevice;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Once the renderer stops answering, a fling goes no further than its first action and a
 * position request ends in the listener's failure callback.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentRendererTest {

    /**
     * Checks the condition, and until it holds, drains the main looper so callbacks posted there
     * can run, then sleeps 50 ms. Once more than millis milliseconds have passed, it throws an
     * AssertionError naming what it waited for.
     */
    private static void waitUntil(String what, long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void aRendererThatNoLongerAnswersEndsInTheFailureCallbacks() throws Exception {
        AviaTheApp app = (AviaTheApp) RuntimeEnvironment.getApplication();
        final AndroidUpnpService upnp = LoopbackUpnp.connectApp(app);
        final LoopbackRenderer renderer = new LoopbackRenderer("Hall speaker");
        UpnpService host = LoopbackUpnp.host(renderer.device);
        LoopbackUpnp.announce(host, renderer.device, upnp);
        // Discovery is asynchronous, so the registry is polled for the renderer's UDN for up to 20
        // seconds.
        waitUntil("the renderer", 20000, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return upnp.getRegistry().getRemoteDevice(renderer.device.getIdentity().getUdn(), true) != null;
            }
        });
        RemoteDevice remote = upnp.getRegistry().getRemoteDevice(renderer.device.getIdentity().getUdn(), true);
        assertNotNull(remote);
        MediaRenderer mediaRenderer = new MediaRenderer(remote);

        final List<String> calls = new CopyOnWriteArrayList<String>();
        // A dynamic proxy implements every listener method at once. Each call appends the method
        // name to calls and returns null.
        IControlPointListener listener = (IControlPointListener) Proxy.newProxyInstance(
                IControlPointListener.class.getClassLoader(), new Class<?>[] { IControlPointListener.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName());
                        return null;
                    }
                });
        DLNAControlPoint controlPoint = DLNAControlPoint.getInstance();
        DLNAControlPoint.setMediaRenderer(mediaRenderer);
        // The listener is passed inside a WeakReference. The local variable keeps the proxy
        // reachable until the test ends.
        controlPoint.startMonitoring(new WeakReference<IControlPointListener>(listener));
        try {
            // The host is shut down only after discovery, so the registry still holds the remote
            // device even though nothing answers for it any more.
            host.shutdown();

            final boolean[] played = new boolean[1];
            MediaItemUSBAudio item = new MediaItemUSBAudio("Song A");
            item.setFilePath(app.getFilesDir() + "/a.mp3");
            controlPoint.playThisOn(item, mediaRenderer, new DLNAControlPoint.ActionSuccessCallback() {
                public void success() {
                    played[0] = true;
                }
            });
            controlPoint.updatePositionInfo();
            waitUntil("the failure callback", 30000, new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return calls.contains("onMediaInfoFailure");
                }
            });
            // The extra half second lets any late callback arrive before the negative checks
            // below.
            Thread.sleep(500);
            assertFalse(played[0]);
            // No action reached the renderer, not even the first one of the fling.
            assertTrue(renderer.actions.isEmpty());
            assertFalse(calls.contains("onReceivedPositionInfo"));
        } finally {
            controlPoint.stopMonitoring();
            DLNAControlPoint.setMediaRenderer(null);
            LoopbackUpnp.disconnectApp();
        }
    }
}
