/*
 * Stand-in for the obfuscated google-api-java-client class com.google.api.a.f.ae (argument
 * checks): it is a stand-in, not the real library. a(boolean) throws IllegalArgumentException when
 * the argument is false.
 */
package com.google.api.a.f;

public final class ae {

    private ae() {
    }

    public static void a(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
