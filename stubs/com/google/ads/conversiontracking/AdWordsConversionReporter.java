/*
 * Stand-in for the Google ads conversion tracking class
 * com.google.ads.conversiontracking.AdWordsConversionReporter: it is a stand-in, not the real
 * library. There is no network: conversions are not reported anywhere.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

	private AdWordsConversionReporter() {
	}

	public static void reportWithConversionId(Context context, String conversionId, String label,
			String value, boolean isRepeatable) {
	}
}
