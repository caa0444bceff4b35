/*
 * Stand-in for the Dropbox client2 SDK class com.dropbox.client2.RESTUtility: it is a stand-in, not
 * the real library. Only the date handling: Dropbox dates look like
 * "Sat, 21 Aug 2010 22:31:20 +0000" (this is also the form of DropboxAPI.Entry.modified here).
 */
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RESTUtility {

	private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

	/** Parses a Dropbox date; null when the text is null or not in that form. */
	public static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}
}
