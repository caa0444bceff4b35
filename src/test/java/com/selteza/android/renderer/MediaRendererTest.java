package com.selteza.android.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selteza.android.TestServices;
import com.selteza.android.mediaplayer.ImagePlayerLite;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.AudioService;
import com.selteza.android.upnp.AviaUpnpServiceImpl;
import com.selteza.android.upnp.SecondUpnpStack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.util.MimeType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * This phone as a DLNA renderer: MediaRendererService publishes its MediaRenderer on the
 * UPnP host (loopback only); a jUPnP control point sets an AVTransport URI and sends Play.
 * MediaPlayerFacade plays a song through the audio service, and the state comes back to the
 * control point as a LastChange event; a picture goes to ImagePlayerLite.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRendererTest {

    private static final String SONG = "http://127.0.0.1:9/music/one.mp3";

    private Application app;
    private AviaUpnpServiceImpl host;
    private ServiceController<MediaRendererService> renderer;
    private UpnpService controlPoint;
    private Service transport;
    private volatile String failure;
    private final List<TransportState> states = new CopyOnWriteArrayList<TransportState>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SONG)),
                new ShadowMediaPlayer.MediaInfo(185000, 0));
        SecondUpnpStack.resetSharedJetty();
        host = TestServices.runForBinds(app, AviaUpnpServiceImpl.class);
        // The main screen hands the audio service to the facade (AudioServiceConnection).
        AudioService audio = Robolectric.setupService(AudioService.class);
        MediaPlayerFacade.getInstanceWithOutChecking()
                .setAudioInterface((AudioService.LocalBinder) audio.onBind(new Intent(app, AudioService.class)));

        // Switched on in the settings: the renderer is announced once the UPnP host is bound.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DLNARenderer", true)
                .putString("DLNARendererName", "Test Speaker").commit();
        renderer = Robolectric.buildService(MediaRendererService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // The renderer announces itself with a byebye before its alives, each repeated for up to a
        // second; a control point that starts meanwhile may see the device leave and come back,
        // which ends a subscription made in between. The control point starts after that.
        Thread.sleep(1500);

        controlPoint = SecondUpnpStack.start();
        controlPoint.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaRenderer", 1)));
        RemoteDevice device = null;
        for (int i = 0; i < 100 && device == null; i++) {
            Thread.sleep(100);
            for (RemoteDevice d : controlPoint.getRegistry().getRemoteDevices()) {
                if ("Test Speaker".equals(d.getDetails().getFriendlyName())) {
                    device = d;
                }
            }
        }
        assertNotNull("the renderer was not found on loopback", device);
        transport = device.findService(new UDAServiceType("AVTransport"));
        subscribe();
    }

    @After
    public void tearDown() {
        if (controlPoint != null) {
            controlPoint.shutdown();
        }
        renderer.destroy();
        host.onDestroy();
    }

    @Test
    public void songThenPictureSetAndPlayedFromAControlPoint() throws Exception {
        MusicTrack track = new MusicTrack("1", "0", "One", "Ann", "First Light", "Ann",
                new Res(new MimeType("audio", "mpeg"), 1000L, "0:03:05", 128000L, SONG));
        setAndPlay(SONG, track);

        waitFor(TransportState.PLAYING);
        MediaPlayerFacade facade = MediaPlayerFacade.getInstanceWithOutChecking();
        assertTrue(facade.audioInterface.isPlaying());
        assertEquals("One", facade.audioInterface.getCurrentItem().getTitle());
        assertEquals(TransportState.PLAYING, facade.getCurrentTransportInfo().getCurrentTransportState());

        // Then a picture: it goes to the image player. (One stack per test JVM: jUPnP's Jetty
        // transport serves only the first stack of a process.)
        String photo = "http://127.0.0.1:9/photos/beach.jpg";
        ImageItem image = new ImageItem("2", "0", "Beach", null,
                new Res(new MimeType("image", "jpeg"), 1000L, null, null, photo));
        setAndPlay(photo, image);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no player was started", started);
        assertEquals(ImagePlayerLite.class.getName(), started.getComponent().getClassName());
        assertEquals(photo, started.getStringExtra("filePath"));
    }

    /** Sets the transport's URI with the item's metadata, then sends Play, as a control point does. */
    private void setAndPlay(String uri, Item item) throws Exception {
        execute(new SetAVTransportURI(transport, uri, metadata(item)) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failed(message);
            }
        });
        execute(new Play(transport) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failed(message);
            }
        });
    }

    private static String metadata(Item item) throws Exception {
        DIDLContent didl = new DIDLContent();
        didl.addItem(item);
        return new DIDLParser().generate(didl);
    }

    private void failed(String message) {
        failure = message;
    }

    /** Runs the action, letting the main looper run (the facade's broadcasts) until it is answered. */
    private void execute(ActionCallback action) throws Exception {
        Future<?> answer = controlPoint.getControlPoint().execute(action);
        long end = System.currentTimeMillis() + 20000;
        while (!answer.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer to " + action, answer.isDone());
        assertNull("action failed", failure);
    }

    /** The LastChange events of the AVTransport, as transport states. */
    private void subscribe() throws Exception {
        final CountDownLatch established = new CountDownLatch(1);
        controlPoint.getControlPoint().execute(new SubscriptionCallback(transport, 600) {
            @Override
            protected void established(GENASubscription subscription) {
                established.countDown();
            }

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse response, Exception e, String message) {
                failure = "subscription failed: " + message;
                established.countDown();
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse response) {
            }

            @Override
            protected void eventReceived(GENASubscription subscription) {
                Object value = subscription.getCurrentValues().get("LastChange");
                try {
                    AVTransportVariable.TransportState state = new LastChange(new AVTransportLastChangeParser(),
                            value.toString()).getEventedValue(0, AVTransportVariable.TransportState.class);
                    if (state != null) {
                        states.add(state.getValue());
                    }
                } catch (Exception e) {
                    // an event without a transport state
                }
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
            }
        });
        assertTrue(established.await(10, TimeUnit.SECONDS));
        assertNull(failure, failure);
    }

    private void waitFor(TransportState state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!states.contains(state) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no " + state + " event came back, only " + states, states.contains(state));
    }
}
