/*
 * Stand-in for aFileChooser's FileUtils under the obfuscated name this project's code uses,
 * com.ipaulpro.afilechooser.a.a_2 (not the real library): a(Context, Uri) gives the Uri's MIME
 * type; the work is done by the stand-in com.ipaulpro.afilechooser.utils.FileUtils.
 */
package com.ipaulpro.afilechooser.a;

import android.content.Context;
import android.net.Uri;

import com.ipaulpro.afilechooser.utils.FileUtils;

public class a_2 {

	private a_2() {
	}

	public static String a(Context context, Uri uri) {
		return FileUtils.getMimeType(context, uri);
	}
}
