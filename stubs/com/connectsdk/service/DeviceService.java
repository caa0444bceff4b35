/*
 * Stand-in for the Connect SDK class com.connectsdk.service.DeviceService: one protocol of a TV device
 * (its name is the description's service id: "Roku", "webOS TV", "AirPlay", ...). There is no device
 * and no network here: the service is an in-memory renderer that takes every command, keeps what a
 * device would report (loaded media, play state, position in ms, volume 0.0 .. 1.0, installed apps)
 * and answers listeners and subscribers on the main looper. Raw ServiceCommands are kept
 * (getSentCommands) and answered with success. Test hooks: addInstalledApp, getSentCommands.
 * This is a stand-in, not the real library.
 */
package com.connectsdk.service;

import android.os.SystemClock;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the library, where protocol-specific services reach a device, this one class implements
 * every capability itself and decides each answer locally. The instance lock guards media, play
 * state, position, volume and apps, while sentCommands has its own lock. Results reach listeners
 * later, through Util's posts to the main looper.
 */
public class DeviceService implements MediaPlayer, MediaControl, VolumeControl, Launcher {
    public enum PairingType {
        NONE,
        FIRST_SCREEN,
        PIN_CODE,
        MIXED
    }

    /** What a plain service can do. */
    protected static final String[] DEFAULT_CAPABILITIES = {
            "MediaPlayer.Display.Image", "MediaPlayer.Play.Video", "MediaPlayer.Play.Audio",
            "MediaPlayer.Close", "MediaPlayer.MediaInfo.Get", "MediaPlayer.MediaInfo.Subscribe",
            "MediaControl.Play", "MediaControl.Pause", "MediaControl.Stop", "MediaControl.Rewind",
            "MediaControl.FastForward", "MediaControl.Seek", "MediaControl.Position",
            "MediaControl.PlayState", "MediaControl.PlayState.Subscribe",
            "VolumeControl.Get", "VolumeControl.Set", "VolumeControl.Subscribe",
            "Launcher.App", "Launcher.AppStore", "Launcher.Application.List"
    };

    private static final int MAX_KEPT_COMMANDS = 100;
    private static final long SKIP_MS = 10000L;

    protected final ServiceDescription serviceDescription;
    private final CopyOnWriteArrayList<String> capabilities = new CopyOnWriteArrayList<String>();
    private volatile boolean connected;

    private final ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>();
    private final ArrayList<ServiceCommand<?>> sentCommands = new ArrayList<ServiceCommand<?>>();
    private MediaInfo mediaInfo;
    private LaunchSession mediaSession;
    private PlayStateStatus playState = PlayStateStatus.Idle;
    private long positionMs;
    private long anchorTime;
    private float volume = 0.5f;

    private final Subscription<PlayStateListener> playStateSubscription = new Subscription<PlayStateListener>();
    private final Subscription<VolumeListener> volumeSubscription = new Subscription<VolumeListener>();
    private final Subscription<MediaInfoListener> mediaInfoSubscription = new Subscription<MediaInfoListener>();

    public DeviceService(ServiceDescription serviceDescription) {
        this(serviceDescription, DEFAULT_CAPABILITIES);
    }

    protected DeviceService(ServiceDescription serviceDescription, String[] capabilities) {
        this.serviceDescription = serviceDescription;
        this.capabilities.addAll(Arrays.asList(capabilities));
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public String getServiceName() {
        return serviceDescription.getServiceID();
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public List<String> getCapabilities() {
        return new ArrayList<String>(capabilities);
    }

    public boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    public void addCapabilities(String... newCapabilities) {
        for (String capability : newCapabilities) {
            capabilities.addIfAbsent(capability);
        }
    }

    public void removeCapabilities(String... oldCapabilities) {
        capabilities.removeAll(Arrays.asList(oldCapabilities));
    }

    /** Test hook: an app now installed on the device. */
    public void addInstalledApp(AppInfo app) {
        synchronized (this) {
            if (!installedApps.contains(app)) {
                installedApps.add(app);
            }
        }
    }

    /** Test hook: the raw commands sent to this service (the last 100), oldest first. */
    public List<ServiceCommand<?>> getSentCommands() {
        synchronized (sentCommands) {
            return new ArrayList<ServiceCommand<?>>(sentCommands);
        }
    }

    /** Keeps the command and answers its listener with success. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendCommand(ServiceCommand<?> command) {
        // Nothing is delivered anywhere, unlike the library, which passes the command to the
        // device. The success result is always null, whatever type the listener expects.
        synchronized (sentCommands) {
            sentCommands.add(command);
            if (sentCommands.size() > MAX_KEPT_COMMANDS) {
                sentCommands.remove(0);
            }
        }
        Util.postSuccess((ResponseListener) command.getResponseListener(), null);
    }

    public void closeLaunchSession(LaunchSession launchSession, ResponseListener<Object> listener) {
        synchronized (this) {
            if (launchSession != null && launchSession == mediaSession) {
                clearMedia();
            }
        }
        Util.postSuccess(listener, null);
    }

    // ---- Launcher

    @Override
    public Launcher getLauncher() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getLauncherCapabilityLevel() {
        // Every service of this stub reports NORMAL for all four capability kinds, unlike the
        // library's protocol services, whose levels differ, so levels cannot tell services apart
        // here.
        return CapabilityPriorityLevel.NORMAL;
    }

    @Override
    public void getAppList(AppListListener listener) {
        List<AppInfo> apps;
        synchronized (this) {
            apps = new ArrayList<AppInfo>(installedApps);
        }
        Util.postSuccess(listener, apps);
    }

    @Override
    public void launchApp(String appId, AppLaunchListener listener) {
        boolean installed;
        synchronized (this) {
            // Only ids registered through addInstalledApp can launch, and any other id fails with
            // 404, whereas the library asks the device to launch it. AppInfo compares ids only, so
            // this probe without a name still matches.
            installed = installedApps.contains(new AppInfo(appId));
        }
        if (installed) {
            Util.postSuccess(listener, new LaunchSession(appId, this, LaunchSession.LaunchSessionType.App));
        } else {
            Util.postError(listener, new ServiceCommandError(404, "App not installed: " + appId));
        }
    }

    @Override
    public void launchAppStore(String appId, AppLaunchListener listener) {
        Util.postSuccess(listener, new LaunchSession("store:" + appId, this, LaunchSession.LaunchSessionType.App));
    }

    // ---- MediaPlayer

    @Override
    public MediaPlayer getMediaPlayer() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
        return CapabilityPriorityLevel.NORMAL;
    }

    @Override
    public void getMediaInfo(MediaInfoListener listener) {
        MediaInfo info;
        synchronized (this) {
            info = mediaInfo;
        }
        if (info == null) {
            Util.postError(listener, new ServiceCommandError(404, "No media"));
        } else {
            Util.postSuccess(listener, info);
        }
    }

    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener) {
        mediaInfoSubscription.addListener(listener);
        return mediaInfoSubscription;
    }

    @Override
    public void displayImage(String url, String mimeType, String title, String description, String iconSrc,
            LaunchListener listener) {
        MediaInfo info = new MediaInfo(url, mimeType, title, description);
        if (iconSrc != null) {
            info.addImages(new ImageInfo(iconSrc));
        }
        displayImage(info, listener);
    }

    @Override
    public void displayImage(MediaInfo info, LaunchListener listener) {
        launchMedia(info, PlayStateStatus.Paused, listener);
    }

    @Override
    public void playMedia(String url, String mimeType, String title, String description, String iconSrc,
            boolean shouldLoop, LaunchListener listener) {
        MediaInfo info = new MediaInfo(url, mimeType, title, description);
        if (iconSrc != null) {
            info.addImages(new ImageInfo(iconSrc));
        }
        playMedia(info, shouldLoop, listener);
    }

    @Override
    public void playMedia(MediaInfo info, boolean shouldLoop, LaunchListener listener) {
        // shouldLoop is ignored because the stub has no loop mode, unlike the library, which hands
        // the whole request to the device.
        launchMedia(info, PlayStateStatus.Playing, listener);
    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        synchronized (this) {
            clearMedia();
        }
        Util.postSuccess(listener, null);
    }

    private void launchMedia(MediaInfo info, PlayStateStatus state, LaunchListener listener) {
        if (info == null || info.getUrl() == null) {
            Util.postError(listener, new ServiceCommandError(400, "No media URL"));
            return;
        }
        LaunchSession session;
        synchronized (this) {
            mediaInfo = info;
            session = new LaunchSession(null, this, LaunchSession.LaunchSessionType.Media);
            mediaSession = session;
            positionMs = 0L;
            setPlayState(state);
        }
        for (MediaInfoListener subscriber : mediaInfoSubscription.getListeners()) {
            Util.postSuccess(subscriber, info);
        }
        Util.postSuccess(listener, new MediaLaunchObject(session, this));
    }

    // ---- MediaControl

    @Override
    public MediaControl getMediaControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityPriorityLevel.NORMAL;
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        changePlayState(PlayStateStatus.Playing, listener);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        changePlayState(PlayStateStatus.Paused, listener);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        synchronized (this) {
            if (mediaInfo != null) {
                positionMs = 0L;
                setPlayState(PlayStateStatus.Finished);
            }
        }
        Util.postSuccess(listener, null);
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        seekBy(-SKIP_MS, listener);
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        seekBy(SKIP_MS, listener);
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        Util.postError(listener, new ServiceCommandError(501, "No playlist on the device"));
    }

    @Override
    public void next(ResponseListener<Object> listener) {
        Util.postError(listener, new ServiceCommandError(501, "No playlist on the device"));
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        synchronized (this) {
            if (mediaInfo == null) {
                Util.postError(listener, new ServiceCommandError(409, "No media"));
                return;
            }
            positionMs = Math.max(0L, position);
            anchorTime = SystemClock.elapsedRealtime();
        }
        Util.postSuccess(listener, null);
    }

    private void seekBy(long delta, ResponseListener<Object> listener) {
        long position;
        synchronized (this) {
            position = currentPosition() + delta;
        }
        seek(position, listener);
    }

    /** Duration in ms, known only when the media info carried one. */
    @Override
    public void getDuration(DurationListener listener) {
        long duration;
        synchronized (this) {
            // The duration comes only from the MediaInfo given to play or display, not from the
            // device as in the library. A MediaInfo without setDuration therefore gives 404.
            duration = mediaInfo == null ? 0L : mediaInfo.getDuration();
        }
        if (duration <= 0L) {
            Util.postError(listener, new ServiceCommandError(404, "Duration unknown"));
        } else {
            Util.postSuccess(listener, Long.valueOf(duration));
        }
    }

    @Override
    public void getPosition(PositionListener listener) {
        long position;
        synchronized (this) {
            position = currentPosition();
        }
        Util.postSuccess(listener, Long.valueOf(position));
    }

    @Override
    public void getPlayState(PlayStateListener listener) {
        PlayStateStatus state;
        synchronized (this) {
            state = playState;
        }
        Util.postSuccess(listener, state);
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        playStateSubscription.addListener(listener);
        getPlayState(listener);
        return playStateSubscription;
    }

    private void changePlayState(PlayStateStatus state, ResponseListener<Object> listener) {
        synchronized (this) {
            if (mediaInfo == null) {
                Util.postError(listener, new ServiceCommandError(409, "No media"));
                return;
            }
            setPlayState(state);
        }
        Util.postSuccess(listener, null);
    }

    /** Call holding the lock. */
    private void setPlayState(PlayStateStatus state) {
        positionMs = currentPosition();
        anchorTime = SystemClock.elapsedRealtime();
        if (playState != state) {
            playState = state;
            for (PlayStateListener subscriber : playStateSubscription.getListeners()) {
                Util.postSuccess(subscriber, state);
            }
        }
    }

    /** Call holding the lock. */
    private void clearMedia() {
        mediaInfo = null;
        mediaSession = null;
        positionMs = 0L;
        setPlayState(PlayStateStatus.Idle);
    }

    /** Call holding the lock; advances with the clock while playing, up to a known duration. */
    private long currentPosition() {
        // Example: positionMs 5000 and an anchor set 3000 ms ago while Playing give 8000; with a
        // 6000 ms duration the result is clamped to 6000. The library gets the position from the
        // device instead.
        long position = positionMs;
        if (playState == PlayStateStatus.Playing) {
            position += SystemClock.elapsedRealtime() - anchorTime;
        }
        long duration = mediaInfo == null ? 0L : mediaInfo.getDuration();
        if (duration > 0L && position > duration) {
            position = duration;
        }
        return position;
    }

    // ---- VolumeControl

    @Override
    public VolumeControl getVolumeControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
        return CapabilityPriorityLevel.NORMAL;
    }

    @Override
    public void setVolume(float newVolume, ResponseListener<Object> listener) {
        float level = Math.max(0f, Math.min(1f, newVolume));
        boolean changed;
        synchronized (this) {
            changed = level != volume;
            volume = level;
        }
        if (changed) {
            for (VolumeListener subscriber : volumeSubscription.getListeners()) {
                Util.postSuccess(subscriber, Float.valueOf(level));
            }
        }
        Util.postSuccess(listener, null);
    }

    @Override
    public void getVolume(VolumeListener listener) {
        float level;
        synchronized (this) {
            level = volume;
        }
        Util.postSuccess(listener, Float.valueOf(level));
    }

    @Override
    public ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener) {
        volumeSubscription.addListener(listener);
        getVolume(listener);
        return volumeSubscription;
    }

    @Override
    public String toString() {
        return "DeviceService{" + getServiceName() + "}";
    }

    private static final class Subscription<T> implements ServiceSubscription<T> {
        private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

        @Override
        public void unsubscribe() {
            listeners.clear();
        }

        @Override
        public T addListener(T listener) {
            if (listener != null) {
                listeners.addIfAbsent(listener);
            }
            return listener;
        }

        @Override
        public void removeListener(T listener) {
            listeners.remove(listener);
        }

        @Override
        public List<T> getListeners() {
            return new ArrayList<T>(listeners);
        }
    }
}
