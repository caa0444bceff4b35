package com.selteza.android.dlnaserver;

import com.selteza.android.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

class FileHandler implements com.c.a.c.c.r {
	final DlnaHttpServer server;
	
	FileHandler(DlnaHttpServer server) {
		this.server = server;
	}

	@Override
	public void a(com.c.a.c.c.g request, com.c.a.c.c.k response) {
		String path = request.c();
		Logger.logDebug(path);
		
		// Check for path traversal.
		if (path.startsWith("..") || path.endsWith("..") || path.indexOf("../") >= 0) {
			response.a(403);
			return;
		}
		
		// Decode the url path
		try {
			path = URLDecoder.decode(path, Charset.defaultCharset().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		// (Use the path from the request to open the file and return an input stream)
		File file = new File(path);

		// If the file exists and is in the list of allowed paths, open the
		// stream and get the file's length.
		if (file.exists() && server.allowedPaths.contains(path)) {
			try {
				String mimeType = MimeTypes.getMimeType(file.getCanonicalPath());
				response.c().b("Access-Control-Allow-Origin", request.e_().a("origin"));

				// Album thumbnails without a known type are served as image/jpg.
				if (mimeType == null && path.contains("albumthumbs")) {
					mimeType = "image/jpg";
				}
				
				// Set the response content type
				response.a(mimeType);
				
				try {
					if (path.contains("albumthumbs") || (mimeType != null && mimeType.startsWith("image"))) {						
						server.serveResizedImage(file, mimeType, request, response);
					} 
					else if (mimeType != null && mimeType.startsWith("audio")) {
						response.a(file);
					} 
					else {
						long streamSize = file.length();

						InputStream stream = null;

						try {
							stream = new FileInputStream(file);
							response.a(stream, streamSize);
						} catch (FileNotFoundException ex) {
							response.a(404);
						}
					}
				} catch (FileNotFoundException e) {
					response.a(404);
				}
			} catch (IOException e) {
				response.a(404);
			}
		} else {
			response.a(404);
		}

		return;
	}
}
