/*
 * Stand-in for the Google Play services Cast class com.google.android.gms.cast.CastDevice: a cast
 * receiver device, known here only by id and name (no network address is kept or used). This is a
 * stand-in, not the real library.
 */
package com.google.android.gms.cast;

public class CastDevice {
    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CastDevice && deviceId != null && deviceId.equals(((CastDevice) o).deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    @Override
    public String toString() {
        return "CastDevice{" + deviceId + ", " + friendlyName + "}";
    }
}
