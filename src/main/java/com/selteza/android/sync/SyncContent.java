/*
 * Downloads a media item to the device's public Music, Movies or Pictures folder through the
 * system DownloadManager, then opens the downloads screen. SyncMediaItem picks the folder from the
 * item's media type and builds a file name from its title and URL extension. It enqueues the
 * request, and for Facebook pictures it records the image description under that file name in a
 * private preferences file.
 */
package com.selteza.android.sync;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.structure.MediaItemFBImage;
import com.selteza.android.structure.MediaObject;

import java.io.File;
import java.net.URLConnection;

public class SyncContent {
	/**
	 * Replaced with a fresh system service on each SyncMediaItem call that gets past the null
	 * checks.
	 */
	private static DownloadManager dm;
		
	public static void SyncMediaItem(MediaObject mo, final Context context) {
		
		// The avia subfolders are created before the null check, so they exist even when nothing
		// is downloaded.
		initFiles();
		if (mo == null || mo.getFilePath() == null)
			return;
		dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		String mime_type = URLConnection.guessContentTypeFromName(mo.getFilePath());
		// Taken from the URL, for example "mp3" for ".../song.mp3"; it is null when no extension
		// can be read.
		String ext =
				MimeTypeMap.getFileExtensionFromUrl(mo.getFilePath());
		
		Request re = new Request(Uri.parse(mo.getFilePath()));
		String display_name = mo.getTitle();
		String directory_type;
		
		
		// Any other media type returns here, before a request is enqueued.
		switch (mo.getMediaType()) {
		case AUDIO:
			directory_type = Environment.DIRECTORY_MUSIC;
			break;
		case VIDEO:
			directory_type = Environment.DIRECTORY_MOVIES;
			break;
		case PICTURE:
			directory_type = Environment.DIRECTORY_PICTURES;
			break;
		default:
			return;
		}
		
		if (mo.getProvider().toString().equals("FACEBOOK")) {
			if (mo.getMediaType().toString().equals("PICTURE")) {
				// Every non-word character becomes an underscore, for example "Beach day!" becomes
				// "Beach_day_".
				display_name = display_name.replaceAll("[^\\w]", "_");
			}
		}
		
		display_name = toFileName(display_name);
		
		if (ext != null) {
			// Example: title "My/Song" with extension "mp3" is saved as avia/My_Song.mp3, and
			// display_name becomes "My_Song.mp3" so the preference key below matches the saved
			// file name.
			re.setDestinationInExternalPublicDir(directory_type, "avia/" + display_name + "." + ext);
			display_name += "." + ext;
		} else {
			re.setDestinationInExternalPublicDir(directory_type, "avia/" + display_name);
		}
	        
		if (mime_type != null)
			re.setMimeType(mime_type);
		// every network type except mobile
		re.setAllowedNetworkTypes(~Request.NETWORK_MOBILE);
		re.setAllowedOverRoaming(false);
		re.setDescription("aVia downloads");
		
		// Lets the media scanner index the file once the download completes, so it appears in
		// gallery and music apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	re.allowScanningByMediaScanner();
		dm.enqueue(re);

		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		// Recorded before the downloads screen opens, keyed by the same name the file is saved
		// under.
		saveDownloadFileDeviceType(mo, context, display_name);
		context.startActivity(i);
	}
	
	/**
	 * Replaces path separators and renames the bare "." and ".." names so a title cannot point
	 * outside the avia folder; for example ".." becomes "__".
	 */
	private static String toFileName(String name) {
		if (name == null)
			return null;
		name = name.replace('/', '_').replace('\\', '_');
		if (name.equals(".") || name.equals(".."))
			name = name.replace('.', '_');
		return name;
	}
	
	/**
	 * Each folder is attempted on its own, and exceptions are swallowed, so a failure on one
	 * folder does not stop the other two.
	 */
	public static void initFiles() {
		try {
			File f_music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/avia");
			f_music.mkdirs();
		} catch (Exception e) {}

		try {
			File f_video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/avia");
			f_video.mkdirs();
		} catch (Exception e) {}
		try {
			File f_pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/avia");
			f_pictures.mkdirs();
		} catch (Exception e) {}
	}
	
	public static void saveDownloadFileDeviceType(MediaObject mo, Context context, String display_name) {
		SharedPreferences prefs = context.getSharedPreferences("com.selteza.android.download.file.device.type", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null)
			return;
		
		// Only Facebook pictures store a description; for any other item the editor is committed
		// with no changes.
		if (mo.getProvider().toString().equals("FACEBOOK")) {
			if (mo.getMediaType() == MediaConstants.MediaType.PICTURE) {
				editor.putString(display_name, ((MediaItemFBImage)mo).getDescription());
			}
		}
				
		editor.commit();
		
	}
	
	
}
