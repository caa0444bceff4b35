/*
 * Stand-in for the aFileChooser library class com.ipaulpro.afilechooser.utils.FileUtils (not the
 * real library; written from this project's callers). getPath turns a file:// or content:// Uri
 * (including storage-access document Uris) into a file system path; getMimeType gives the MIME
 * type of a file or Uri (the content resolver's answer, else from the file extension).
 */
package com.ipaulpro.afilechooser.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileUtils {

	public static final String MIME_TYPE_AUDIO = "audio/*";
	public static final String MIME_TYPE_TEXT = "text/*";
	public static final String MIME_TYPE_IMAGE = "image/*";
	public static final String MIME_TYPE_VIDEO = "video/*";
	public static final String MIME_TYPE_APP = "application/*";

	/** Used when neither the platform's MIME map nor the JDK's knows an extension. */
	private static final Map<String, String> EXTRA_TYPES = new HashMap<String, String>();
	static {
		String[] pairs = {
				"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg",
				"oga", "audio/ogg", "flac", "audio/flac", "wav", "audio/x-wav", "wma", "audio/x-ms-wma",
				"amr", "audio/amr", "mid", "audio/midi", "midi", "audio/midi",
				"mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3g2", "video/3gpp2",
				"mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/x-msvideo",
				"mov", "video/quicktime", "wmv", "video/x-ms-wmv", "mpg", "video/mpeg", "mpeg", "video/mpeg",
				"ts", "video/mp2ts", "flv", "video/x-flv",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"bmp", "image/bmp", "webp", "image/webp",
				"txt", "text/plain", "srt", "application/x-subrip", "vtt", "text/vtt",
				"html", "text/html", "htm", "text/html", "xml", "text/xml", "json", "application/json",
				"pdf", "application/pdf", "zip", "application/zip"
		};
		for (int i = 0; i < pairs.length; i += 2) {
			EXTRA_TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	private FileUtils() {
	}

	/** The extension with its dot (".mp3"), "" when there is none, null for a null name. */
	public static String getExtension(String name) {
		if (name == null) {
			return null;
		}
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		if (dot >= 0 && dot > slash) {
			return name.substring(dot);
		}
		return "";
	}

	public static boolean isLocal(String url) {
		return url != null && !url.startsWith("http://") && !url.startsWith("https://");
	}

	public static String getMimeType(File file) {
		return file == null ? null : mimeTypeFromName(file.getName());
	}

	public static String getMimeType(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String type = null;
		if ("content".equalsIgnoreCase(uri.getScheme()) && context != null) {
			type = context.getContentResolver().getType(uri);
		}
		if (type == null) {
			String path = getPath(context, uri);
			type = mimeTypeFromName(path != null ? path : uri.getLastPathSegment());
		}
		return type;
	}

	private static String mimeTypeFromName(String name) {
		String ext = getExtension(name);
		if (ext == null || ext.length() < 2) {
			return null;
		}
		ext = ext.substring(1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			type = EXTRA_TYPES.get(ext);
		}
		if (type == null) {
			type = URLConnection.guessContentTypeFromName("x." + ext);
		}
		return type;
	}

	/** A file system path for the Uri, or null when it has none. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(scheme) || context == null) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":", 2);
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":", 2);
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri == null || split.length < 2) {
					return null;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		return getDataColumn(context, uri, null, null);
	}

	/** The _data column (file path) of the first row the query gives, or null. */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("_data");
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			// A provider without a _data column, or one that refuses the query.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
