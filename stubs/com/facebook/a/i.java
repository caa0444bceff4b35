/*
 * Stand-in for the obfuscated Facebook Android SDK class com.facebook.a.i (the Util of that build):
 * it is a stand-in, not the real library. a(String) parses a response like
 * com.facebook.android.Util.parseJson, reporting errors as com.facebook.a.g.
 */
package com.facebook.a;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

public final class i {

	private i() {
	}

	public static JSONObject a(String response) throws JSONException, g {
		try {
			return Util.parseJson(response);
		} catch (g e) {
			throw e;
		} catch (FacebookError e) {
			throw new g(e.getMessage(), e.getErrorType(), e.getErrorCode());
		}
	}
}
