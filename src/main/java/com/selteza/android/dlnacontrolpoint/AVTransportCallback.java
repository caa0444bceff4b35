/*
 * Receives UPnP event notifications from a renderer's AVTransport service and passes them to an
 * IControlPointListener. Subscription lifecycle callbacks are logged and then forwarded as they
 * arrive. Each event's LastChange document is parsed for instance 0 and rebuilt into a
 * TransportInfo, a MediaInfo and a PositionInfo, which are delivered in that order. The transport
 * state is also pushed into the DLNAControlPoint singleton. The listener is the only mutable
 * state: once ended or stopListening clears it, nothing more is forwarded, but the transport state
 * is still pushed.
 */
package com.selteza.android.dlnacontrolpoint;

import com.selteza.android.logging.Logger;

import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.RecordMediumWriteStatus;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;
import org.jupnp.util.Exceptions;

public class AVTransportCallback extends SubscriptionCallback {

  /**
   * May be null from construction or after being cleared, so every use below checks it first.
   */
  private IControlPointListener listener = null;

  public AVTransportCallback(Service service, IControlPointListener listener) {
    super(service);
    this.listener = listener;
  }

  @Override
  protected void failed(GENASubscription subscription,
                        UpnpResponse responseStatus,
                        Exception exception,
                        String defaultMsg) {
    Logger.logError(defaultMsg);
    if (listener != null)
      listener.onAvTransportFailed(subscription, responseStatus, exception, defaultMsg);
  }

  @Override
  protected void established(GENASubscription sub) {
    Logger.logDebug("Subscription with service established, listening for events.");
    if (listener != null)
      listener.onAvTransportSubscriptionEstablished(sub);
  }

  @Override
  protected void ended(GENASubscription sub, CancelReason reason, UpnpResponse response) {

    Logger.logDebug("Subscription with service ended. " +
            (reason != null ? "Reason: " + reason : ""));

    if (listener != null)
      listener.onAvTransportSubscriptionEnded(sub, reason, response);

    // Cleared after the final notification so late events on this callback reach no listener.
    listener = null;
  }

  @Override
  protected void eventReceived(GENASubscription sub) {
    Logger.logDebug("Event received, sequence number: " + sub.getCurrentSequence());

    try {
      // A missing LastChange value makes get return null and toString throw; the catch below logs
      // it, and the finally still reports the event.
      LastChange lastChange = new LastChange(new AVTransportLastChangeParser(),
              sub.getCurrentValues().get("LastChange").toString());

      for (UnsignedIntegerFourBytes instanceID : lastChange.getInstanceIDs()) {

        // Only instance 0 is read; the break at the end of this block skips any other instance IDs
        // in the same event.
        if (instanceID.equals(new UnsignedIntegerFourBytes(0))) {
          AVTransportVariable.TransportState transportState = lastChange.getEventedValue(instanceID,
                  AVTransportVariable.TransportState.class);

          AVTransportVariable.TransportStatus transportStatus = lastChange.getEventedValue(instanceID,
                  AVTransportVariable.TransportStatus.class);

          AVTransportVariable.TransportPlaySpeed transportPlaySpeed = lastChange.getEventedValue(instanceID,
                  AVTransportVariable.TransportPlaySpeed.class);

          // Values absent from the event fall back to CUSTOM state, CUSTOM status and play speed
          // "0"; for example, an event carrying only TransportState PLAYING yields PLAYING,
          // CUSTOM, "0".
          TransportInfo transportInfo = new TransportInfo(
                  transportState != null ? TransportState.valueOrCustomOf(transportState.getValue().getValue()) :
                          TransportState.valueOrCustomOf(TransportState.CUSTOM.getValue()),
                  transportStatus != null ? TransportStatus.valueOrCustomOf(transportStatus.getValue().getValue()) :
                          TransportStatus.valueOrCustomOf(TransportStatus.CUSTOM.getValue()),
                  transportPlaySpeed != null ? transportPlaySpeed.getValue() : "0");

          // Runs whether or not a listener is attached, so the control point's state tracks the
          // renderer even after stopListening.
          DLNAControlPoint.getInstance().forceState(transportInfo.getCurrentTransportState());

          // The listener is re-read before each delivery block, so one cleared partway through an
          // event stops the deliveries that follow.
          if (listener != null) {
            Logger.logDebug("AVTransport STATE service state changed to: " + transportInfo.getCurrentTransportState().getValue());
            listener.onReceivedTransportStatus(transportInfo);
          }

          if (listener != null) {
            String uri = null;
            String uriMetaData = null;
            UnsignedIntegerFourBytes numberOfTracks = null;
            String mediaDuration = null;
            String nextURI = null;
            String nextURIMetaData = null;

            // Set when at least one media variable is present, so an event that carries only
            // transport state sends no MediaInfo.
            boolean hasInfo = false;

            AVTransportVariable.AVTransportURI uriVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.AVTransportURI.class);
            if (uriVar != null) {
              uri = uriVar.toString();
              hasInfo = true;
            }

            AVTransportVariable.AVTransportURIMetaData uriMetaDataVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.AVTransportURIMetaData.class);
            if (uriMetaDataVar != null) {
              uriMetaData = uriMetaDataVar.getValue();
              hasInfo = true;
            }

            AVTransportVariable.NumberOfTracks numTracksVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.NumberOfTracks.class);
            if (numTracksVar != null) {
              numberOfTracks = numTracksVar.getValue();
              hasInfo = true;
            }

            AVTransportVariable.CurrentMediaDuration durationVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.CurrentMediaDuration.class);
            if (durationVar != null) {
              mediaDuration = durationVar.getValue();
              hasInfo = true;
            }

            AVTransportVariable.NextAVTransportURI nextURIVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.NextAVTransportURI.class);
            if (nextURIVar != null) {
              nextURI = nextURIVar.toString();
              hasInfo = true;
            }

            AVTransportVariable.NextAVTransportURIMetaData nextURIMetaDataVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.NextAVTransportURIMetaData.class);
            if (nextURIMetaDataVar != null) {
              nextURIMetaData = nextURIMetaDataVar.toString();
              hasInfo = true;
            }

            if (hasInfo) {
              // Storage media and write status are not read from the event and are always filled
              // with these fixed values.
              MediaInfo mediaInfo = new MediaInfo(uri,
                      uriMetaData,
                      nextURI,
                      nextURIMetaData,
                      numberOfTracks,
                      mediaDuration,
                      StorageMedium.VENDOR_SPECIFIC,
                      StorageMedium.VENDOR_SPECIFIC,
                      RecordMediumWriteStatus.NOT_IMPLEMENTED);
              if (listener != null) {
                Logger.logDebug("MediaInfo Received: " + mediaInfo.getCurrentURI());
                Logger.logDebug("MediaInfo Received: " + mediaInfo.getCurrentURIMetaData());
                listener.onReceivedMediaInfo(mediaInfo);
              }
            }
          }

          if (listener != null) {
            boolean hasInfo = false;
            String trackDuration = null;
            String trackMetaData = null;
            String trackURI = null;
            // Stays 0 when CurrentTrack is absent or unparseable; a parse failure is logged and
            // does not set hasInfo by itself.
            long track = 0;

            AVTransportVariable.CurrentTrack trackVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.CurrentTrack.class);
            if (trackVar != null) {
              try {
                track = Long.parseLong(trackVar.getValue().toString());
                hasInfo = true;
              } catch (Exception exception) {
                Logger.logError("Exception while converting track number");
              }
            }

            AVTransportVariable.CurrentTrackDuration durationVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.CurrentTrackDuration.class);
            if (durationVar != null) {
              trackDuration = durationVar.toString();
              hasInfo = true;
            }

            AVTransportVariable.CurrentTrackMetaData trackMetaDataVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.CurrentTrackMetaData.class);
            if (trackMetaDataVar != null) {
              trackMetaData = trackMetaDataVar.toString();
              hasInfo = true;
            }

            AVTransportVariable.CurrentTrackURI trackURIVar = lastChange.getEventedValue(instanceID,
                    AVTransportVariable.CurrentTrackURI.class);
            if (trackURIVar != null) {
              trackURI = trackURIVar.toString();
              hasInfo = true;
            }

            if (hasInfo) {
              // Only track number, duration, metadata and URI come from the event; both times are
              // fixed at "00:00:00" and both counters at the largest int value.
              PositionInfo positionInfo = new PositionInfo(track,
                      trackDuration,
                      trackMetaData,
                      trackURI,
                      "00:00:00",
                      "00:00:00",
                      0x7FFFFFFF,
                      0x7FFFFFFF);
              if (listener != null) {
                Logger.logDebug("PositionInfo Received: " + positionInfo.getTrackDuration());
                listener.onReceivedPositionInfo(positionInfo);
              }
            }
          }

          break;
        }
      }
    } catch (Exception e) {
      // Any failure while building or delivering the three info objects ends processing for this
      // event here, with the unwrapped cause logged next.
      Logger.logError("Error parsing LastChange event content: " + e);
      Logger.logError("Cause: " + Exceptions.unwrap(e));
    } finally {
      // Runs for every event, parsed or not; the field is read once into a local so the null check
      // and the call see the same listener.
      IControlPointListener currentListener = listener;
      if (currentListener != null)
        currentListener.onAvTransportEventReceived(sub);
    }
  }

  @Override
  protected void eventsMissed(GENASubscription sub, int numberOfMissedEvents) {
    // Only logged and forwarded; no resubscription happens here.
    Logger.logError("Events missed (" + numberOfMissedEvents + "), consider restarting this control point!");
    if (listener != null)
      listener.onAvTransportEventsMissed(sub, numberOfMissedEvents);
  }

  /**
   * Stops forwarding only: the subscription stays open and incoming events still reach forceState.
   */
  public void stopListening() {
    listener = null;
  }
}
