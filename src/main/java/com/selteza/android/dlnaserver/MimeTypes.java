/*
 * Maps file extensions to a MIME string and a MediaType using a Hashtable filled once in the
 * static initializer. Each lookup takes the text after the last dot of a path or URL, lowercases
 * it, and falls back to a fresh unknown entry with defaultMimeType when nothing matches. Whenever
 * the table yields the default, getMimeType also asks URLConnection to guess from the name.
 * getMimeTypeInstance turns the resulting string into a jupnp MimeType and reverts to the default
 * when the string is not of the form major/minor.
 */
package com.selteza.android.dlnaserver;

import java.net.URLConnection;
import java.util.Hashtable;

import org.jupnp.util.MimeType;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;

public class MimeTypes {
	/**
	 * Pairs a media category with a MIME string; the constructor makes sure the stored string
	 * splits into exactly two parts on '/'.
	 */
	private static class MimeEntry {
		private MediaType mediaType;
		private String mimeType;

		public MimeEntry(MediaType type, String mimeType) {
			super();
			this.mediaType = type;
			
			// "video/mp4" splits into two parts and is kept; null, "foo" or "a/b/c" is logged as a
			// warning and replaced by defaultMimeType.
			if (mimeType != null && mimeType.split("/").length == 2) {
				this.mimeType = mimeType;
			} else {
				Logger.logWarning(String
						.format("Invalid mimeType \"%s\" used, setting to default value of \"%s\"",
								(mimeType != null) ? mimeType.toString() : "(null)",
								defaultMimeType));
				this.mimeType = defaultMimeType;
			}
		}

		public String getMimeType() {
			return mimeType;
		}
		
		public MediaType getMediaType() {
			return mediaType;
		}

	}

	/**
	 * This initializer comes before the static block in the class, so the value is already
	 * assigned when the table's entries read it. The field is public and non-final, so reassigning
	 * it changes later fallbacks but not the entries already built.
	 */
	public static String defaultMimeType = "application/octet-stream";
	
	/**
	 * Short aliases for the MediaType constants used as categories in the table.
	 */
	private static final MediaType unknownType = MediaType.UNKNOWN;
	private static final MediaType audioType = MediaType.AUDIO;
	private static final MediaType videoType = MediaType.VIDEO;
	private static final MediaType imageType = MediaType.PICTURE;
	private static final MediaType playlistType = MediaType.PLAYLIST;

	/**
	 * Keys are lowercase extensions without the dot; entries are added only in the static block
	 * below and read through lookupEntry.
	 */
	private static Hashtable<String, MimeEntry> mimeTypesByExtension = null;

	static {
		mimeTypesByExtension = new Hashtable<String, MimeEntry>();
		
		// 
		// GENERAL TYPES
		//
		
		mimeTypesByExtension.put("asc", new MimeEntry(unknownType,"text/plain"));
		// Mapped to the default, so getMimeType still falls through to URLConnection's guess for
		// these extensions, while getMediaType reports UNKNOWN for them.
		mimeTypesByExtension.put("class", new MimeEntry(unknownType,defaultMimeType));
		mimeTypesByExtension.put("css", new MimeEntry(unknownType,"text/css"));
		mimeTypesByExtension.put("doc", new MimeEntry(unknownType,"application/msword"));
		mimeTypesByExtension.put("exe", new MimeEntry(unknownType,defaultMimeType));
		mimeTypesByExtension.put("htm", new MimeEntry(unknownType,"text/html"));
		mimeTypesByExtension.put("html", new MimeEntry(unknownType,"text/html"));
		mimeTypesByExtension.put("js", new MimeEntry(unknownType,"application/javascript"));
		mimeTypesByExtension.put("pdf", new MimeEntry(unknownType,"application/pdf"));
		mimeTypesByExtension.put("txt", new MimeEntry(unknownType,"text/plain"));
		mimeTypesByExtension.put("vtt", new MimeEntry(unknownType,"text/plain"));
		mimeTypesByExtension.put("xml", new MimeEntry(unknownType,"text/xml"));
		mimeTypesByExtension.put("zip", new MimeEntry(unknownType,"application/zip"));

		// 
		// IMAGE TYPES
		//
		
		mimeTypesByExtension.put("bmp", new MimeEntry(imageType,"image/bmp"));
		mimeTypesByExtension.put("gif", new MimeEntry(imageType,"image/gif"));
		mimeTypesByExtension.put("jpeg", new MimeEntry(imageType,"image/jpeg"));
		mimeTypesByExtension.put("jpg", new MimeEntry(imageType,"image/jpeg"));
		mimeTypesByExtension.put("png", new MimeEntry(imageType,"image/png"));
		mimeTypesByExtension.put("tif", new MimeEntry(imageType,"image/tiff"));
		mimeTypesByExtension.put("tiff", new MimeEntry(imageType,"image/tiff"));
		mimeTypesByExtension.put("webp", new MimeEntry(imageType,"image/webp"));

		// 
		// AUDIO TYPES
		//
		
		mimeTypesByExtension.put("aac", new MimeEntry(audioType,"audio/aac"));
		mimeTypesByExtension.put("aif", new MimeEntry(audioType,"audio/x-aiff"));
		mimeTypesByExtension.put("aifc", new MimeEntry(audioType,"audio/x-aiff"));
		mimeTypesByExtension.put("aiff", new MimeEntry(audioType,"audio/x-aiff"));
		mimeTypesByExtension.put("f4a", new MimeEntry(audioType,"audio/mp4"));
		mimeTypesByExtension.put("flac", new MimeEntry(audioType,"audio/flac"));
		mimeTypesByExtension.put("imy", new MimeEntry(audioType,"audio/imy"));
		mimeTypesByExtension.put("oga", new MimeEntry(audioType,"audio/ogg"));
		mimeTypesByExtension.put("ogg", new MimeEntry(audioType,"audio/x-ogg"));
		mimeTypesByExtension.put("m4a", new MimeEntry(audioType,"audio/mp4"));
		mimeTypesByExtension.put("mka", new MimeEntry(audioType,"audio/x-matroska"));
		mimeTypesByExtension.put("mid", new MimeEntry(audioType,"audio/midi"));
		mimeTypesByExtension.put("midi", new MimeEntry(audioType,"audio/midi"));
		mimeTypesByExtension.put("mp3", new MimeEntry(audioType,"audio/mp3"));
		mimeTypesByExtension.put("mxmf", new MimeEntry(audioType,"audio/mxmf"));
		mimeTypesByExtension.put("ota", new MimeEntry(audioType,"audio/ota"));
		mimeTypesByExtension.put("rtttl", new MimeEntry(audioType,"audio/rtttl"));
		mimeTypesByExtension.put("rtx", new MimeEntry(audioType,"audio/rtx"));
		mimeTypesByExtension.put("wav", new MimeEntry(audioType,"audio/x-wav"));
		mimeTypesByExtension.put("wma", new MimeEntry(audioType,"audio/x-ms-wma"));
		mimeTypesByExtension.put("xmf", new MimeEntry(audioType,"audio/xmf"));

		// 
		// PLAYLIST TYPES
		//
		
		mimeTypesByExtension.put("m3u", new MimeEntry(playlistType,"audio/mpeg-url"));

		// 
		// VIDEO TYPES
		//

		mimeTypesByExtension.put("3gp", new MimeEntry(videoType,"video/3gpp"));
		mimeTypesByExtension.put("3gpp", new MimeEntry(videoType,"video/3gpp"));
		mimeTypesByExtension.put("asf", new MimeEntry(videoType,"video/x-ms-asf"));
		mimeTypesByExtension.put("asx", new MimeEntry(videoType,"video/x-ms-asf"));
		mimeTypesByExtension.put("avi", new MimeEntry(videoType,"video/x-msvideo"));
		mimeTypesByExtension.put("divx", new MimeEntry(videoType,"video/divx"));
		mimeTypesByExtension.put("f4v", new MimeEntry(videoType,"video/mp4"));
		mimeTypesByExtension.put("flv", new MimeEntry(videoType,"video/x-flv"));
		mimeTypesByExtension.put("m2ts", new MimeEntry(videoType,"video/MP2T"));
		mimeTypesByExtension.put("m2v", new MimeEntry(videoType,"video/mpeg"));
		mimeTypesByExtension.put("m4v", new MimeEntry(videoType,"video/x-m4v"));
		mimeTypesByExtension.put("mkv", new MimeEntry(videoType,"video/x-matroska"));
		mimeTypesByExtension.put("mov", new MimeEntry(videoType,"video/quicktime"));
		mimeTypesByExtension.put("mp4", new MimeEntry(videoType,"video/mp4"));
		mimeTypesByExtension.put("mpeg", new MimeEntry(videoType,"video/mpeg"));
		mimeTypesByExtension.put("mpg", new MimeEntry(videoType,"video/mpeg"));
		mimeTypesByExtension.put("mts", new MimeEntry(videoType,"video/avchd"));
		mimeTypesByExtension.put("ogv", new MimeEntry(videoType,"video/ogg"));
		mimeTypesByExtension.put("qt", new MimeEntry(videoType,"video/quicktime"));
		mimeTypesByExtension.put("rmvb", new MimeEntry(videoType,"application/vnd.rn-realmedia-vbr"));
		mimeTypesByExtension.put("swf", new MimeEntry(videoType,"application/x-shockwave-flash"));
		mimeTypesByExtension.put("ts", new MimeEntry(videoType,"video/MP2T"));
		mimeTypesByExtension.put("vob", new MimeEntry(videoType,"video/mpeg"));
		mimeTypesByExtension.put("webm", new MimeEntry(videoType,"video/webm"));
		mimeTypesByExtension.put("wmv", new MimeEntry(videoType,"video/x-ms-wmv"));
	}
	

	/**
	 * Returns everything after the last '.' with its case unchanged, e.g. "clip.MP4" gives "MP4"
	 * and "a." gives "". A null input or one without a dot also gives "", which matches no table
	 * key.
	 */
	public static String getExtension(String urlString) {
		String extension = null;
		
		if (urlString != null) {
			int pos = urlString.lastIndexOf('.');
	
			if (pos >= 0) {
				extension = urlString.substring(pos + 1);
			}
		}
		return ((extension == null) ? "" : extension);
	}
	

	public static String getMimeType(String urlString) {
		String extension = getExtension(urlString);
		String mimeType = lookupEntry(extension).getMimeType();

		// Equality with the default covers both unmatched extensions and ones mapped to it, such
		// as "exe"; only then is the name passed to URLConnection. Its guess may be null and is
		// returned as is, so callers must handle a null type.
		if (mimeType.equals(defaultMimeType)) {
			Logger.logDebug(extension);
			try {
				mimeType = URLConnection.guessContentTypeFromName(urlString);
			} catch (NullPointerException e) {
				e.printStackTrace();
				mimeType = defaultMimeType;
			}
		}

		return (mimeType);
	}
	
	/**
	 * Uses the table alone with no guessing, so an unmatched extension gives MediaType.UNKNOWN
	 * even where getMimeType could name a type.
	 */
	public static MediaType getMediaType(String urlString) {
		String extension = getExtension(urlString);
		
		return(lookupEntry(extension).getMediaType());
	}
	
	public static MimeType getMimeTypeInstance(String urlString) {
		return (parseMimeType(getMimeType(urlString)));
	}
	
	/**
	 * Never returns null. Lowercasing first lets "JPG" and "jpg" both find image/jpeg.
	 */
	private static MimeEntry lookupEntry(String extension) {
		MimeEntry mimeEntry = null;
		
		if (extension != null) {			
			extension = extension.toLowerCase();
			mimeEntry = mimeTypesByExtension.get(extension);
		}

		// A miss builds a new unknown entry on each call and leaves the table unchanged.
		return((mimeEntry == null) ? new MimeEntry(unknownType, defaultMimeType) : mimeEntry);
	}
	
	private static MimeType parseMimeType(String mimeTypeString) {		
		// Split up the mime type into the major and minor portion (ex. image/jpeg)
		
		String mediaType = ((mimeTypeString != null) ? mimeTypeString :  defaultMimeType);
		String[] typeParts = mediaType.split("/");
		
		// A null input has already become the default. Any string that does not split into exactly
		// two parts, e.g. "text", also reverts, so both halves always exist: "image/jpeg" gives
		// major "image" and minor "jpeg".
		if (typeParts.length != 2) {
			typeParts = defaultMimeType.split("/");
		}
		
		return(new MimeType(typeParts[0], typeParts[1]));
	}
	

}
