/*
 * Rebuilds a saved media device from JSON: the integer device_type indexes SourceType, the switch
 * picks the matching concrete device class, and that object then restores its own fields through
 * load.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.DropboxSource;
import com.selteza.android.structure.FacebookSource;
import com.selteza.android.structure.LocalDatabaseSource;
import com.selteza.android.structure.PicasaSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device factory that creates devices based on the device type.
 */
public class DeviceFactory {

    public static MediaDevice createDevice(JSONObject json) {

        int type = 0;

        try {
            // A missing or non-integer device_type leaves type at 0, so the first SourceType
            // constant is used; a value outside the enum's range throws
            // ArrayIndexOutOfBoundsException at the lookup below.
            type = json.getInt("device_type");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        SourceType deviceType = SourceType.values()[type];
        MediaDevice device = null;

        switch(deviceType) {
            // Both USB types map to the same class.
            case USB:
            case USB_BROWSE:
                device = new LocalDatabaseSource();
                break;
            case DLNA:
                device = new DlnaServer(null, false);
                break;
            case FACEBOOK:
                device = new FacebookSource();
                break;
            case PICASA:
                device = new PicasaSource();
                break;
            case DROPBOX:
                device = new DropboxSource();
                break;
        }

        device.load(json);
        return device;
    }
}
