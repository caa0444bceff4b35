/*
 * Stand-in for the cast companion library's (CCL 1.x) obfuscated exception
 * com.google.sample.castcompanionlibrary.cast.b.d, kept under the name the code imports: in the
 * stand-in, a passing loss of the connection to the cast device (never thrown here, as the stand-in
 * has no network). This is a stand-in, not the real library.
 */
package com.google.sample.castcompanionlibrary.cast.b;

public class d extends Exception {
    public d() {
    }

    public d(String message) {
        super(message);
    }
}
