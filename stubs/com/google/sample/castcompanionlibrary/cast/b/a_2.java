/*
 * Stand-in for the cast companion library's (CCL 1.x) obfuscated exception
 * com.google.sample.castcompanionlibrary.cast.b.a_2, kept under the name the code imports: a general
 * cast failure (the stand-in throws it when no media is loaded on the receiver). This is a stand-in,
 * not the real library.
 */
package com.google.sample.castcompanionlibrary.cast.b;

public class a_2 extends Exception {
    public a_2() {
    }

    public a_2(String message) {
        super(message);
    }

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
