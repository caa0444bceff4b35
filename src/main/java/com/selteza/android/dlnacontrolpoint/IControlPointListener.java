package com.selteza.android.dlnacontrolpoint;

import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.gena.RemoteGENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;

/**
 * This Listener returns the important events raised by the DLNAControlPoint.
 */
public interface IControlPointListener {

    // region AvTransportService Subscription Events

    /**
     * Raised when the subscription with AVTransport Service is activated.
     */
    void onAvTransportSubscriptionEstablished(GENASubscription subscription);

    /**
     * Raised when the subscription with AVTransport Service is cancelled.
     */
    void onAvTransportSubscriptionEnded(GENASubscription subscription, CancelReason reason,
                                        UpnpResponse responseStatus);

    /**
     * Raised when the remote renderer is playing media.
     */
    void onPlayingStateEntry();

    /**
     * Raised when the remote renderer stops playing media.
     */
    void onPlayingStateExit();

    /**
     * Raised when the playback is paused.
     */
    void onPausePlayStateEntry();

    /**
     * Raised when the playback leaves the paused state.
     */
    void onPausePlayStateExit();

    /**
     * Raised when the playback is stopped.
     */
    void onStoppedStateEntry();

    /**
     * Raised when the playback leaves the stopped state.
     */
    void onStoppedStateExit();

    /**
     * Raised when the renderer enters the transitioning state.
     */
    void onTransitioningStateEntry();

    /**
     * Raised when the renderer exits the transitioning state.
     */
    void onTransitioningStateExit();

    /**
     * Raised when the renderer enters the no media state.
     */
    void onNoMediaStateEntry();

    /**
     * Raised when the renderer leaves the no media state.
     */
    void onNoMediaStateExit();

    /**
     * Raised when an event associated with the AVTransport service is received from the Renderer.
     */
    void onAvTransportEventReceived(GENASubscription subscription);

    /**
     * Raised when events of the AVTransport subscription were missed.
     */
    void onAvTransportEventsMissed(GENASubscription sub, int numberOfMissedEvents);

    /**
     * Raised when the subscription service request to the renderer fails.
     */
    void onAvTransportFailed(GENASubscription subscription, UpnpResponse responseStatus,
                             Exception exception, String defaultMsg);

    /**
     * Raised when the subscription service could not parse the response XML received from the Renderer.
     *
     * @param subscription The subscription
     */
    void onAvTransportInvalidXMLException(RemoteGENASubscription subscription,
                                          String invalidXML,
                                          Exception exception);

    /**
     * Raised when the playback is complete.
     */
    void onPlaybackCompleted();

    // endregion

    /**
     * Raised when the TransportInfo for the playback is updated by the renderer.
     */
    void onReceivedTransportStatus(TransportInfo transportInfo);

    /**
     * Raised when the MediaInfo for the playback is updated by the renderer.
     */
    void onReceivedMediaInfo(MediaInfo mediaInfo);

    /**
     * Raised when the PositionInfo for the playback position is updated by the renderer.
     */
    void onReceivedPositionInfo(PositionInfo positionInfo);

    /**
     * Raised when a request for TransportInfo from the renderer fails.
     */
    void onTransportStatusFailure(String defaultMsg);

    /**
     * Raised when a request for MediaInfo from the renderer fails.
     */
    void onMediaInfoFailure(String defaultMsg);

    /**
     * Raised when a request for PositionInfo from the renderer fails.
     */
    void onPositionInfoFailed(String defaultMsg);

    // region RenderingControlService Subscription Events
    /**
     * Raised after receiving an event from the Rendering Control Service of the renderer.
     */
    void onRenderingControlEventReceived(GENASubscription subscription);

    /**
     * Raised when events of the Rendering Control subscription were missed.
     */
    void onRenderingControlEventsMissed(GENASubscription subscription, int numOfEventsMissed);

    /**
     * Raised when the subscription with the Rendering Control Service fails.
     */
    void onRenderingControlFailed(GENASubscription subscription, UpnpResponse responseStatus,
                                  Exception exception, String defaultMsg);

    /**
     * Raised when the subscription service with the Rendering Control Service is established.
     */
    void onRenderingControlSubscriptionEstablished(GENASubscription subscription);

    /**
     * Raised when the subscription service with the Rendering Control Service ends.
     */
    void onRenderingControlSubscriptionEnded(GENASubscription subscription, CancelReason reason,
                                             UpnpResponse responseStatus);

    /**
     * Raised when the subscription service failed to interpret the response XML from the renderer.
     */
    void onRenderingControlInvalidXMLException(RemoteGENASubscription subscription,
                                               String invalidXML, Exception ex);
    // endregion

    /**
     * Raised when volume info is received from the renderer.
     * @param volume The volume value.
     */
    void onReceivedVolumeInfo(int volume);

    /**
     * Raised when the volume range is received from the renderer.
     * @param minVolume the minimum volume limit.
     * @param maxVolume the maximum volume limit.
     */
    void onReceivedVolumeRange(int minVolume, int maxVolume);

    /**
     * Raised when a request for the volume from the renderer fails.
     */
    void onGetVolumeFailed(String defaultMsg);
}
