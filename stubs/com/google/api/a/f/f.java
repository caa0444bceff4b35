/*
 * Stand-in for the obfuscated google-api-java-client class com.google.api.a.f.f (back-off helper):
 * it is a stand-in, not the real library. a(sleeper, backOff) asks the back-off for the next wait;
 * it returns false when the back-off says stop (-1), otherwise sleeps that long and returns true.
 */
package com.google.api.a.f;

import java.io.IOException;

public final class f {

    private f() {
    }

    public static boolean a(Sleeper sleeper, BackOff backOff) throws InterruptedException, IOException {
        long millis = backOff.b();
        if (millis < 0) {
            return false;
        }
        sleeper.a(millis);
        return true;
    }
}
