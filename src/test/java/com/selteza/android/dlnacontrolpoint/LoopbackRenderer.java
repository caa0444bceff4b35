/*
 * Provides a UPnP MediaRenderer device made of two jUPnP local services, an AV transport and an
 * audio rendering control. Both are inner classes that read and write the outer object's fields.
 * The handlers for SetAVTransportURI, Play, Pause, Stop, Seek and SetVolume each append a label to
 * actions and update state, uri or volume, so a test that hosts the device can check which calls
 * arrived and in what order. The constructor reads each abstract service class through the
 * annotation binder and installs a manager that creates the inner implementation. It then wraps
 * both services in a LocalDevice with a random UDN.
 */
package com.selteza.android.dlnacontrolpoint;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A DLNA media renderer for tests, to be hosted on a loopback UPnP stack: it keeps the actions it
 * receives, the URI it is given, and reports a fixed play position (1:05 of 3:35).
 */
public class LoopbackRenderer {

    /**
     * A copy-on-write list, because the handlers append from the UPnP stack's threads while a test
     * thread reads the list.
     */
    public final List<String> actions = new CopyOnWriteArrayList<String>();
    /**
     * The fields are volatile because action handlers write them and other handlers or the test
     * read them from different threads.
     */
    public volatile String uri;
    /**
     * Starts as NO_MEDIA_PRESENT. setAVTransportURI and stop set it to STOPPED, play sets it to
     * PLAYING, pause sets it to PAUSED_PLAYBACK, and getTransportInfo reports whatever it
     * currently is.
     */
    volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
    /**
     * The starting volume is 30, and getVolume returns it until setVolume stores a new value.
     */
    volatile long volume = 30;
    public final LocalDevice device;

    /**
     * A single instance ID, 0, shared by both services' getCurrentInstanceIds, so each service
     * exposes exactly one instance.
     */
    private static final UnsignedIntegerFourBytes[] INSTANCES = { new UnsignedIntegerFourBytes(0) };

    /**
     * A non-static inner class so its handlers can reach the outer fields. The record, next,
     * previous, setNextAVTransportURI, setPlayMode and setRecordQualityMode handlers accept their
     * calls without logging them or changing any state.
     */
    class Transport extends AbstractAVTransportService {
        /**
         * Logs the action, keeps the URI for getMediaInfo and getPositionInfo to report, and
         * resets the state to STOPPED.
         */
        public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String metaData) {
            actions.add("SetAVTransportURI");
            uri = currentURI;
            state = TransportState.STOPPED;
        }

        public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String nextURI, String metaData) {
        }

        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            return new MediaInfo(uri, "");
        }

        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            return new TransportInfo(state);
        }

        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            // The position is fixed whatever the state: track 1, duration 00:03:35, and both
            // relative and absolute time 00:01:05, with the current uri as the track URI.
            return new PositionInfo(1, "00:03:35", uri, "00:01:05", "00:01:05");
        }

        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
        }

        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            return new TransportSettings();
        }

        public void stop(UnsignedIntegerFourBytes id) {
            actions.add("Stop");
            state = TransportState.STOPPED;
        }

        public void play(UnsignedIntegerFourBytes id, String speed) {
            actions.add("Play");
            state = TransportState.PLAYING;
        }

        public void pause(UnsignedIntegerFourBytes id) {
            actions.add("Pause");
            state = TransportState.PAUSED_PLAYBACK;
        }

        public void record(UnsignedIntegerFourBytes id) {
        }

        public void seek(UnsignedIntegerFourBytes id, String unit, String target) {
            // Only the target is logged, as in "Seek 00:01:05". The unit is dropped and the state
            // is not changed.
            actions.add("Seek " + target);
        }

        public void next(UnsignedIntegerFourBytes id) {
        }

        public void previous(UnsignedIntegerFourBytes id) {
        }

        public void setPlayMode(UnsignedIntegerFourBytes id, String newPlayMode) {
        }

        public void setRecordQualityMode(UnsignedIntegerFourBytes id, String newRecordQualityMode) {
        }

        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            // The same four actions are advertised in every state.
            return new TransportAction[] { TransportAction.Play, TransportAction.Stop, TransportAction.Pause, TransportAction.Seek };
        }

        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return INSTANCES;
        }
    }

    class Volume extends AbstractAudioRenderingControl {
        public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            return false;
        }

        public void setMute(UnsignedIntegerFourBytes id, String channel, boolean desiredMute) {
        }

        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            return new UnsignedIntegerTwoBytes(volume);
        }

        public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desiredVolume) {
            // The logged number is the unsigned value, as in "SetVolume 45". It is then stored so
            // that a later getVolume returns it.
            actions.add("SetVolume " + desiredVolume.getValue());
            volume = desiredVolume.getValue();
        }

        protected Channel[] getCurrentChannels() {
            return new Channel[] { Channel.Master };
        }

        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return INSTANCES;
        }
    }

    @SuppressWarnings("unchecked")
    public LoopbackRenderer(String name) throws Exception {
        AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
        // binder.read builds the service's action and state-variable description from the
        // annotations on the abstract class.
        LocalService<AbstractAVTransportService> transport = binder.read(AbstractAVTransportService.class);
        // No service class is passed, so the overridden createServiceInstance is what supplies the
        // Transport implementation.
        transport.setManager(new DefaultServiceManager<AbstractAVTransportService>(transport, null) {
            @Override
            protected AbstractAVTransportService createServiceInstance() {
                return new Transport();
            }
        });
        LocalService<AbstractAudioRenderingControl> volumeService = binder.read(AbstractAudioRenderingControl.class);
        volumeService.setManager(new DefaultServiceManager<AbstractAudioRenderingControl>(volumeService, null) {
            @Override
            protected AbstractAudioRenderingControl createServiceInstance() {
                return new Volume();
            }
        });
        // A random UUID gives each renderer its own UDN, so a test can look the device up in a
        // registry by identity.
        device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(name, new ManufacturerDetails("Test"), new ModelDetails("Loopback renderer")),
                new LocalService[] { transport, volumeService });
    }
}
