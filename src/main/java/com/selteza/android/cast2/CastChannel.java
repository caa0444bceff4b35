/*
 * Sends JSON commands to a receiver over one custom message namespace and turns the receiver's
 * JSON replies into listener callbacks. Metadata, subtitle URI and subtitle font commands are
 * built on a new thread by task classes, which call back into resolveUri and sendMessage.
 * Playback-complete and authentication messages are sent on the caller's thread. The session and
 * the listener are held only weakly, so callers must keep their own strong references, or messages
 * are dropped and events go unheard.
 */
package com.selteza.android.cast2;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CastChannel {
    public enum MetadataCommand {
        PLAY,
        ROTATE,
        SUBTITLE,
    }

    public interface CastEventListener {
        void onDisconnect();

        void onMediaEnded();
    }

    /**
     * Starts out empty, so received events are ignored until setListener is called.
     */
    private WeakReference<CastEventListener> listener;
    /**
     * Until setCastSession is given a live object, sendMessage only logs.
     */
    private WeakReference<com.google.sample.castcompanionlibrary.cast.h> castSession;

    public static String getNamespace() {
        return "urn:x-cast:com.selteza.android.mediaplayer.chromecast";
    }

    public CastChannel() {
        this.listener = new WeakReference<>(null);
        this.castSession = new WeakReference<>(null);
    }

    /**
     * Returns null unchanged and leaves any value starting with "http" in any letter case alone,
     * so https links also pass through. Otherwise a video thumbnail gets the DLNA server's
     * thumbnail URL. Every other path is first allowed on the server, then built into a server URL
     * with "?w=1280&h=720" appended.
     */
    final String resolveUri(String uri, MediaType mediaType, boolean isThumbnail)
    {
        if (uri != null && !uri.toLowerCase().startsWith("http"))
        {
            if (mediaType == MediaType.VIDEO && isThumbnail)
               uri = DlnaHttpServer.getInstance().getThumbnailUrl(uri);
            else
            {
                DlnaHttpServer dlnaHttpServer = DlnaHttpServer.getInstance();
                dlnaHttpServer.addAllowedPath(uri);

                uri = dlnaHttpServer.buildUrl(uri) + "?w=1280&h=720";
            }
        }

        return uri;
    }

    /**
     * The message is logged in every case. The two send exceptions are printed, not rethrown, so
     * callers never learn that a send failed.
     */
    final void sendMessage(String message) {
        Logger.logDebug("Sending message: (ns=" + CastChannel.getNamespace() + ") " + message);
        if (this.castSession.get() != null) {
            try {
                this.castSession.get().b(message);
            } catch (com.google.sample.castcompanionlibrary.cast.b.d e1) {
                e1.printStackTrace();
            } catch (com.google.sample.castcompanionlibrary.cast.b.b e1) {
                e1.printStackTrace();
            }
        }
    }

    public void setCastSession(final com.google.sample.castcompanionlibrary.cast.h castSession) {
        this.castSession = new WeakReference<>(castSession);
    }

    public void setListener(CastEventListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Each call starts its own thread, so two calls made back to back may reach sendMessage in
     * either order.
     */
    public final void sendMetadata(MediaItem mediaItem, MetadataCommand metadataCommand) {
        (new Thread(new MetadataTask(this, metadataCommand, mediaItem))).start();
    }

    public final void sendSubtitleUri(String subtitleUri) {
        (new Thread(new SubtitleUriTask(this, subtitleUri))).start();
    }

    public final void sendPlaybackComplete() {
        try {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put("command", "playback_complete");
            sendMessage(jsonMsg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void sendSubtitleFontCommand(String command)
    {
        (new Thread(new SubtitleFontTask(this, command))).start();
    }

    public final void sendAuthentication(String accessToken)
    {
        /*
        * Send the session id to the receiver so that it can authenticate
        */
        try {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put("command", "authenticate");
            jsonMsg.put("sessionId", accessToken);
            sendMessage(jsonMsg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "message" key is read: "disconnect" and "media_ended" map to the listener's two
     * callbacks, and other values are ignored without a log. JSON lacking the key is logged as
     * unknown, and text that is not valid JSON ends in the warning log in the catch.
     */
    public void onMessageReceived(final String message) {
        try {
            Logger.logDebug("onMessageReceived: " + message);
            final JSONObject jsonMessage = new JSONObject(message);

            if (jsonMessage.has("message")) {
                String messageString = jsonMessage.getString("message");

                if ("disconnect".equals(messageString)) {
                    final CastEventListener eventListener = listener.get();
                    if (eventListener != null) {
                        eventListener.onDisconnect();
                    }
                } else if ("media_ended".equals(messageString)) {
                    final CastEventListener eventListener = listener.get();
                    if (eventListener != null) {
                        eventListener.onMediaEnded();
                    }
                }
            } else {
                Logger.logWarning("Unknown message: " + jsonMessage);
            }
        } catch (JSONException e) {
            Logger.logWarning("Message doesn't contain an expected key.", e);
        }
    }
}
