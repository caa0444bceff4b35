/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.android.Util: it is a stand-in, not
 * the real library. Only parseJson, which really parses a response and turns an error inside it
 * into a FacebookError.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response == null) {
			throw new JSONException("null response");
		}
		String text = response.trim();
		if (text.equals("false")) {
			throw new FacebookError("request failed");
		}
		if (text.equals("true")) {
			text = "{\"value\" : true}";
		}
		JSONObject json = new JSONObject(text);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				throw new FacebookError(error.optString("message"), error.optString("type"), error.optInt("code"));
			}
			throw new FacebookError(json.optString("error_description", json.optString("error")),
					json.optString("error"), 0);
		}
		if (json.has("error_code") || json.has("error_msg")) {
			throw new FacebookError(json.optString("error_msg"), "", json.optInt("error_code"));
		}
		return json;
	}
}
