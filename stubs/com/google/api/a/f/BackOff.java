/*
 * Stand-in (name chosen here; the code never names this type) for the back-off policy of the
 * obfuscated google-api-java-client build, returned by the stand-in credential
 * com.google.api.a.b.b.a.b.a.a_2.getBackOff(): it is a stand-in, not the real library.
 * a() = reset, b() = milliseconds to wait before the next try, or -1 for no more tries.
 */
package com.google.api.a.f;

import java.io.IOException;

public interface BackOff {
    void a() throws IOException;

    long b() throws IOException;
}
