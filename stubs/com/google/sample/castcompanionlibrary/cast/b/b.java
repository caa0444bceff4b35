/*
 * Stand-in for the cast companion library's (CCL 1.x) obfuscated exception
 * com.google.sample.castcompanionlibrary.cast.b.b, kept under the name the code imports: in the
 * stand-in, thrown when there is no connection to a cast device. This is a stand-in, not the real
 * library.
 */
package com.google.sample.castcompanionlibrary.cast.b;

public class b extends Exception {
    public b() {
    }

    public b(String message) {
        super(message);
    }
}
