/*
 * Stand-in for the obfuscated google-api-java-client class com.google.api.a.f.u (a string joiner):
 * it is a stand-in, not the real library. u.a(sep) makes a joiner; a(Iterable) joins the parts'
 * toString() with that separator.
 */
package com.google.api.a.f;

public final class u {

    private final String separator;

    private u(String separator) {
        this.separator = separator;
    }

    public static u a(char separator) {
        return new u(String.valueOf(separator));
    }

    public String a(Iterable<?> parts) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object part : parts) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(part);
            first = false;
        }
        return sb.toString();
    }
}
