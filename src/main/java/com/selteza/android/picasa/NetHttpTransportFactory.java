/*
 * Lazily creates one shared c instance on the first call and returns it afterwards.
 */
package com.selteza.android.picasa;

import com.google.api.a.c.a.c;

public class NetHttpTransportFactory {

    private static c transport = null;
    public static c getTransport() {
        if (transport == null)
            transport = new c();
        return transport;
    }

}
