package com.selteza.android.cast2;

import com.connectsdk.device.ConnectableDeviceListener;

/**
 * A backend that plays on a Connect SDK device chosen as a media route. It hears the device's
 * connection events and the route's volume requests; the counterpart of RendererListener.
 */
public interface PlaybackBackend extends ConnectableDeviceListener {

    public void disconnect();

    public void onDeviceAvailable(String routeName, VolumeRangeListener listener);

    public void onSetVolume(int volume);

    public void onUpdateVolume(int delta);
}
