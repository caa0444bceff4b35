/*
 * Drives a bound AudioService under Robolectric and checks two things: a media-button broadcast
 * toggles playback, and the notification and the home-screen widget show the playing item's title
 * and artist. Two shadows replace platform behaviour. BoundServicePeek makes the activity
 * manager's peekService return the binder of the AudioService held in the static bound field.
 * SessionMetadataThreads records every thread on which the session's metadata editor applies. The
 * @Before method resets both pieces of shared state, and bind must run before a broadcast or
 * widget update so that peekService has a service to answer with.
 */
package com.selteza.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.RemoteControlClient;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selteza.android.appwidget.AviaAppWidgetProvider;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.structure.MediaItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowActivityManagerNative;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The app's media-button broadcast (sent by the notification and widget buttons) reaches
 * AudioRemoteControlReceiver, which toggles play/pause through PlaybackController and the command
 * queue; the notification and the home-screen widget show the current item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaButtonAndWidgetTest.BoundServicePeek.class, MediaButtonAndWidgetTest.SessionMetadataThreads.class})
public class MediaButtonAndWidgetTest {

    /**
     * Robolectric's activity manager answers peekService with null. On a device it returns the
     * binder of a service some client has bound (MainActivity binds AudioService); this answers
     * the same for the AudioService a test started (bound) and leaves every other call to
     * Robolectric.
     */
    @Implements(ActivityManager.class)
    public static class BoundServicePeek extends ShadowActivityManager {
        /**
         * Returns a dynamic proxy over Robolectric's default activity manager instead of the
         * manager itself, so that one method can be answered here while all other calls are
         * forwarded unchanged by reflection.
         */
        @Implementation
        protected static IActivityManager getService() {
            // Captured once per getService call; the handler forwards to it every method it does
            // not answer itself.
            final IActivityManager fallback = ShadowActivityManagerNative.getDefault();
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Read into a local once, so that the null check and the onBind call
                            // see the same service even if a test resets the static field in
                            // between.
                            AudioService running = bound;
                            // Only a peekService whose Intent names the AudioService class is
                            // answered, and only after a test has bound one; a peek for another
                            // component, or before bind, falls through to Robolectric. The cast of
                            // args[0] relies on the Intent being peekService's first argument.
                            if ("peekService".equals(method.getName()) && running != null
                                    && AudioService.class.getName().equals(((Intent) args[0]).getComponent().getClassName())) {
                                // The service's own onBind supplies the binder, as a real bind
                                // would hand to a client.
                                return running.onBind((Intent) args[0]);
                            }
                            // Every other method, including peekService for other services,
                            // reaches the default manager with the same arguments.
                            return method.invoke(fallback, args);
                        }
                    });
        }
    }

    /**
     * Notes the threads that apply the media session's metadata, which the platform's editor does
     * for real (it recycles the artwork of the previous apply).
     */
    @Implements(RemoteControlClient.MetadataEditor.class)
    public static class SessionMetadataThreads {
        /**
         * A concurrent set because apply may run on any thread; being a set, it records which
         * distinct threads applied, not how many applies ran.
         */
        static final Set<Thread> threads = ConcurrentHashMap.newKeySet();

        /**
         * Robolectric injects the editor this shadow is attached to, which the reflector needs in
         * order to reach the real apply.
         */
        @RealObject
        RemoteControlClient.MetadataEditor editor;

        @Implementation
        protected void apply() {
            // The thread is recorded before delegating, so it is noted even if the real apply then
            // fails.
            threads.add(Thread.currentThread());
            // Calls the editor's own apply, bypassing this shadow; calling editor.apply() here
            // would re-enter this method without end.
            reflector(EditorReflector.class, editor).apply();
        }

        @ForType(RemoteControlClient.MetadataEditor.class)
        interface EditorReflector {
            @Direct
            void apply();
        }
    }

    // Static so that the proxy handler, built inside a static shadow method, can reach it; set by
    // bind and cleared before each test.
    static AudioService bound;

    @Before
    public void noServiceBound() {
        // The field is static and would otherwise outlive its test, making peekService answer for
        // a test that never bound a service.
        bound = null;
        // Without clearing, threads recorded by an earlier test would break the single-thread
        // assertion.
        SessionMetadataThreads.threads.clear();
    }

    // Starts AudioService through the shared helper and stores the instance it created for
    // BoundServicePeek; the returned LocalBinder is what the tests drive playback with.
    static AudioService.LocalBinder bind(Application app) {
        AudioService.LocalBinder binder = AudioQueuePlaybackTest.startService(app);
        bound = AudioService.getInstance();
        return binder;
    }

    // Polls the condition every 20 ms for up to 5000 ms, running queued main-looper tasks between
    // polls so that work posted to the main thread can finish. On timeout it returns quietly and
    // leaves the caller's assertion to report the failure.
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View root, int id) {
        // The view with that id must be a TextView; a missing id throws NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mediaButtonTogglesAndNotificationAndWidgetShowTheItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registers one widget of the app's provider with the shadow manager, so that later
        // updates to it can be read back as views.
        int widgetId = widgets.createWidget(AviaAppWidgetProvider.class, R.layout.custom_widget_layout);

        MediaItem song = AudioQueuePlaybackTest.track(app, "Song One", "/sdcard/Music/one.mp3", true);
        song.setArtist("The Band");
        UUID playlistId = AudioQueuePlaybackTest.queue(song);
        final AudioService.LocalBinder binder = bind(app);
        binder.playPlaylist(playlistId, song.getParcelUuid(), 0, false);
        AudioQueuePlaybackTest.settle();
        // Precondition for the toggle: with playback running, a play/pause key must pause, and a
        // second one must resume.
        assertTrue(binder.isPlaying());

        // The app's own media-button action, sent by the notification and widget buttons; the key
        // event travels in EXTRA_KEY_EVENT as a single ACTION_DOWN.
        Intent button = new Intent("com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON");
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        app.sendBroadcast(button);
        // The toggle completes off the calling thread, so the state is polled for instead of read
        // right after the broadcast.
        waitFor(() -> !binder.isPlaying());
        assertFalse(binder.isPlaying());
        // Paused, not stopped, so that the next press resumes the same item.
        assertTrue(AudioService.getInstance().isPaused());

        // The same intent sent a second time toggles back to playing.
        app.sendBroadcast(button);
        waitFor(() -> binder.isPlaying());
        assertTrue(binder.isPlaying());
        // The toggles ran on the command thread; the lock-screen session was updated on the main
        // thread only.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), SessionMetadataThreads.threads);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        assertNotNull(notification);
        // Inflates the notification's RemoteViews into a real view tree, so that its text views
        // can be read.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Song One", text(shown, R.id.content_title));
        assertEquals("The Band", text(shown, R.id.content_text));

        // The widget's current views are read, so the title and artist must come from an update
        // sent after playback started, not from the initial layout.
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Song One", text(widget, R.id.content_title));
        assertEquals("The Band", text(widget, R.id.content_text));
    }

    @Test
    public void widgetUpdateReadsTheCurrentItemFromTheRunningService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(AviaAppWidgetProvider.class, R.layout.custom_widget_layout);

        // No service yet: the widget shows the app name and its buttons open the app.
        new AviaAppWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {widgetId});
        // The expected title is read from the app_name resource, so the check follows whatever
        // that string holds.
        assertEquals(app.getString(R.string.app_name), text(widgets.getViewFor(widgetId), R.id.content_title));

        MediaItem song = AudioQueuePlaybackTest.track(app, "Song Two", "/sdcard/Music/two.mp3", true);
        UUID playlistId = AudioQueuePlaybackTest.queue(song);
        // bind both starts the service and stores it for peekService; without it, the second
        // onUpdate would again find no service.
        AudioService.LocalBinder binder = bind(app);
        binder.playPlaylist(playlistId, song.getParcelUuid(), 0, false);
        AudioQueuePlaybackTest.settle();

        // A fresh provider instance is used, so the title can only come from the running service
        // and not from state kept in an earlier provider object.
        new AviaAppWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {widgetId});
        // Lets any work the update posted run before the widget is read.
        AudioQueuePlaybackTest.settle();
        assertEquals("Song Two", text(widgets.getViewFor(widgetId), R.id.content_title));
    }
}
