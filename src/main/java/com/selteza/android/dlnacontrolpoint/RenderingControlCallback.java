/*
 * Forwards GENA subscription callbacks for a rendering control service to an
 * IControlPointListener, and pulls the master volume out of each event's LastChange value. The
 * listener is held in a volatile field. Both ended and stopListening clear it, and after that
 * every callback only logs. eventReceived parses first and always reports the raw event last,
 * whether or not parsing worked.
 */
package com.selteza.android.dlnacontrolpoint;

import com.selteza.android.logging.Logger;

import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;
import org.jupnp.util.Exceptions;

public class RenderingControlCallback extends SubscriptionCallback
{
    /**
     * Volatile so that a clear made by stopListening on one thread is seen by the thread running
     * the callbacks; null means stop forwarding.
     */
    private volatile IControlPointListener listener = null;


    public RenderingControlCallback(Service service, IControlPointListener listener)
    {
        super(service);
        this.listener = listener;
    }

    @Override
    protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus)
    {
        Logger.logError("Subscription with service ended. " + (reason != null ? "Reason: " + reason : ""));

        if (listener != null)
        {
            listener.onRenderingControlSubscriptionEnded(subscription, reason, responseStatus);
        }

        // Cleared after the final notification, so any event delivered after the subscription
        // ended is logged but not forwarded.
        listener = null;
    }


    @Override
    protected void established(GENASubscription subscription)
    {
        Logger.logError("Subscription with service established, listening for events.");

        if (listener != null)
        {
            listener.onRenderingControlSubscriptionEstablished(subscription);
        }
    }


    @Override
    protected void eventReceived(GENASubscription subscription)
    {
        Logger.logError("Event received, sequence number: " + subscription.getCurrentSequence());

        try
        {
            // A missing LastChange value makes toString throw a NullPointerException, which the
            // catch below logs. Every occurrence of "Channel", including any inside values, is
            // lowercased before parsing.
            String contentString = subscription.getCurrentValues().get("LastChange").toString().replaceAll("Channel",
                    "channel");

            // Only the entry for instance ID 0 is inspected; volume changes for any other instance
            // are ignored.
            LastChange lastChange = new LastChange(new RenderingControlLastChangeParser(), contentString);

            // just grab the volume info and pass it up
            for (UnsignedIntegerFourBytes instanceID : lastChange.getInstanceIDs())
            {
                // Only inspect the master instance
                if (instanceID.equals(new UnsignedIntegerFourBytes(0L)))
                {
                    // Get volume info for the master change
                    RenderingControlVariable.Volume vol = lastChange.getEventedValue(instanceID,
                            RenderingControlVariable.Volume.class);

                    if ((null != vol) && (null != vol.getValue()) && (null != listener))
                    {
                        listener.onReceivedVolumeInfo(vol.getValue().getVolume());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Logger.logError("Error parsing LastChange event content: " + ex);
            Logger.logError("Cause: " + Exceptions.unwrap(ex));
        }
        finally
        {
            // Read into a local once, so the null check and the call use the same reference even
            // if stopListening clears the field in between.
            IControlPointListener currentListener = listener;
            if (currentListener != null)
            {
                // Runs in finally, so the listener sees every event, including ones that failed to
                // parse or carried no master volume.
                currentListener.onRenderingControlEventReceived(subscription);
            }
        }
    }


    @Override
    protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents)
    {
        Logger.logError("Events missed (" + numberOfMissedEvents + "), consider restarting this control point!");

        if (listener != null)
        {
            listener.onRenderingControlEventsMissed(subscription, numberOfMissedEvents);
        }
    }


    @Override
    protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception e,
            String defaultMsg)
    {
        Logger.logError(defaultMsg);

        if (listener != null)
        {
            listener.onRenderingControlFailed(subscription, responseStatus, e, defaultMsg);
        }
    }


    // Stops forwarding events to the listener.
    public void stopListening()
    {
        // Only the reference is cleared; nothing here ends the subscription itself.
        listener = null;
    }
}
