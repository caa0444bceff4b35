/*
 * Stand-in for the Connect SDK class com.connectsdk.etc.helper.HttpMessage: only the URL encoding
 * helper. This is a stand-in, not the real library.
 */
package com.connectsdk.etc.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpMessage {

    /** URL-encodes the text as UTF-8; null gives "". */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
