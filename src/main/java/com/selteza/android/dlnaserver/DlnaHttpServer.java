package com.selteza.android.dlnaserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;

import com.selteza.android.helpers.BitmapLoader;
import com.selteza.android.helpers.StringUtils;
import com.selteza.android.helpers.UriPathUtils;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

/**
 * Singleton HTTP server that exposes allowed local files and
 * video thumbnails to DLNA clients.
 *
 */
public class DlnaHttpServer {

	private static ArrayList<String> goodIpPrefixes = new GoodIpPrefixList();
	private static volatile DlnaHttpServer instance = null;

	// listens to incoming requests
	private com.c.a.c.c.a_2 httpServer;
	HashSet<String> allowedPaths;
	
	private int port;

	
	private DlnaHttpServer() {
		allowedPaths = new HashSet<String>();
		
		httpServer = new com.c.a.c.c.a_2();

		registerRoutes();
	}

	/**
	 * Obtain singleton instance, creating it on first use
	 */
	public static DlnaHttpServer getInstance() {
		// we are using technique called double lock
		if (instance == null) {
			synchronized (DlnaHttpServer.class) {
				if (instance == null) {
					instance = new DlnaHttpServer();
				}
			}
		}
		return instance;
	}

	/**
	 * Handle a video thumbnail request of the form
	 * 
	 * /videothumbnail/Id
	 * Id = MediaStore video id
	 */
	final void handleThumbnailRequest(String path, com.c.a.c.c.k response) {
		String[] parts = path.split("/");
		if(parts.length >= 2 && parts[parts.length-2].equals("videothumbnail")){
			Logger.logDebug("Video thumbnail url detected with media store id: " + parts[parts.length-1] );
			if(MainActivity.getAppContext() != null) {
				try {
					long videoId = 0;
					videoId = Long.parseLong(parts[parts.length-1]);

					// Cancel the thumbnail request after a delay in case
					// MediaStore doesn't return.
					ThumbnailCancelThread cancelThread = new ThumbnailCancelThread(this, videoId);
					cancelThread.start();

					try	{
						Logger.logDebug("About to call getThumbnail with videoID: " + videoId);
						Bitmap bb = Thumbnails.getThumbnail(MainActivity.getAppContext().getContentResolver(), 
								videoId, 
								Thumbnails.MINI_KIND,
								null);
						Logger.logDebug("Thumbnail is: " + bb);
						ByteArrayOutputStream bbArrayStream = new ByteArrayOutputStream();
						bb.compress(Bitmap.CompressFormat.PNG, 0, bbArrayStream);
						byte[] bArray = bbArrayStream.toByteArray();
						InputStream bbStream = new ByteArrayInputStream(bArray);
						response.a(bbStream, bArray.length);
					} 
					catch (NullPointerException nullPE) {
						Logger.logError("NullPointerException", nullPE);
						response.a(404);
					}
				} catch (NumberFormatException numberEx) {
					Logger.logError("NumberFormatException", numberEx);
					response.a(404);
				}
			} else {
				response.a(404);
			}
			return;
		}
	}
	
	/**
	 * Serves an image file, resizing it on the fly if "w" and "h" are requested
	 * @return true if the file was served as an image
	 * @throws FileNotFoundException
	 */
	final boolean serveResizedImage(File originFile, String mimeType, com.c.a.c.c.g request, com.c.a.c.c.k response) throws FileNotFoundException {
		boolean isImage = false;
		
		if (mimeType.startsWith("image")) {
			isImage = true;
			
			String filePath = originFile.getPath();
			long streamSize = originFile.length();
			int dstWidth = 0, dstHeight = 0;
			InputStream stream = null;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filePath, opts);
	        
			try { dstWidth = Integer.parseInt(request.e().a("w")); } catch (NumberFormatException nfe) {};
			try { dstHeight = Integer.parseInt(request.e().a("h")); } catch (NumberFormatException nfe) {};
	        
			if (dstWidth != 0 && dstHeight != 0 && (opts.outWidth > dstWidth || opts.outHeight > dstHeight)) {
				int inSampleSize = BitmapLoader.computeSampleSizeWithFlag(opts, dstWidth, dstHeight, true);
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = inSampleSize;
				
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
				Bitmap resized = BitmapLoader.scaleAndRotateBitmap(bitmap, dstWidth, dstHeight, ImageCacheManager.ScaleType.FIT, -1f);
				
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

				resized.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();

				stream = new ByteArrayInputStream(byteArray);
	        	streamSize = byteArray.length;
			} else stream = new FileInputStream(originFile);
			
			response.a(stream, streamSize);
		}
		
		return isImage;
	}
	
	/**
	 * Intentionally empty.
	 */
	public static void warmUp() {
	}

	/**
	 * Register all routes/servlets
	 */
	private void registerRoutes() {		
		// register to handle video thumbs
		httpServer.a("/videothumbnail/.*", new ThumbnailHandler(this));
		
		// register to handle everything else
		httpServer.a("/.*", new FileHandler(this));
		
		port = httpServer.a(0).a();
	}


	/**
	 * Get own IP address
	 */
	private String resolveServerIp() {
		String record = null;
		boolean warning = false;
		String webAddress = null;
		ArrayList<String> ipv4addrs = new ArrayList<String>();
		
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {

						String addr = inetAddress.getHostAddress().toString();

						if (addr.indexOf(":") == -1) {
							ipv4addrs.add(addr);
						}
					}
				}
			}
		}

		catch (SocketException ex) {
			Logger.logError("Failed to get local IP address.", ex);
		}
		
		catch (NullPointerException npEx) {
			Logger.logError("Failed to get local IP address.", npEx);
		}
		
		webAddress = NetworkUtil.getLocalIpAddress();
		
		if (ipv4addrs.size() == 0) {
			record = "Didn't find any workable IPs!";
			warning = true;
		} else if (ipv4addrs.size() == 1) {
			if (Logger.isLoggable(Log.VERBOSE)) {
				record = "Found only one IP, assuming it's the right one: " + ipv4addrs.get(0);
			}
		} else {
			ArrayList<String> goodIPs = new ArrayList<String>();

			for(String addr : ipv4addrs) {
				for (String goodIP : goodIpPrefixes) {
					if (addr.startsWith(goodIP)) {
						goodIPs.add(addr);
						break;
					}
				}
			}

			if (goodIPs.size() == 0) {
				record = "Multiple IPs (" + StringUtils.joinWithSeparator(ipv4addrs, ", ") + "), none are good.";
				warning = true;
			} else if (goodIPs.size() == 1) {
				if (Logger.isLoggable(Log.VERBOSE)) {
					record = "Multiple IPs (" + StringUtils.joinWithSeparator(ipv4addrs, ", ") + "), one is good (" + goodIPs.get(0) + ").";
				}
				
				ipv4addrs = goodIPs;
			} else {
				ArrayList<String> otherGoodIPs = new ArrayList<String>();
				for (String ip : goodIPs) {
					if (!ip.endsWith(".1")) {
						otherGoodIPs.add(ip);
					}
				}
				
				ipv4addrs = otherGoodIPs;
				warning = (ipv4addrs.size() != 1);
				
				if (warning || Logger.isLoggable(Log.VERBOSE)) {
					record = "Multiple IPs (" + StringUtils.joinWithSeparator(ipv4addrs, ", ") + "), multiple good (" + StringUtils.joinWithSeparator(goodIPs, ", ") + "), post router filter (" + StringUtils.joinWithSeparator(ipv4addrs, ", ") + ").";
				}
			}
		}

		if (record != null) {
			if (warning)
				Logger.logError(record);
			else
				Logger.logVerbose(record);
		}
		
		if (warning && webAddress != null) {
			return(webAddress);
		}
		
		if (ipv4addrs.size() > 0) {
			return ipv4addrs.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Add a file to the list of allowed files for DLNA streaming
	 * @param path path to allow
	 */
	public void addAllowedPath(String path) {
		String normalizedPath = null;
		
		if (path != null) {
			String lowerPath = path.toLowerCase();
			
			// "file:" paths are parsed as a URI and their decoded path is kept
			if (lowerPath.startsWith("file:")) {
				normalizedPath = Uri.parse(path).getPath();
			} else {
				normalizedPath = path;
			}
			
			allowedPaths.add(normalizedPath);			
		}
	}
	
	/**
	 * Build server URL
	 * @param fileName to be hosted
	 * @return URL relative to current ip
	 */
	public String buildUrl(String fileName) {
		String serverIp = resolveServerIp();
		String filePath = UriPathUtils.toFilePath(fileName);
		String result = null;
		
		if (serverIp != null && filePath != null) {
			// a file handed out by URL must be one the server may serve
			allowedPaths.add(filePath);
			URI url = null;
			try {
				url = new URI("http", null, serverIp, getPort(), filePath, null, null);
			} catch (URISyntaxException ex) {
				ex.printStackTrace();
				return result;
			}
			result = url.toString().replaceAll("[+]", "%2b");
		}
		return result;
	}

	/**
	 * 
	 * @return the server port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Generate a thumb URL
	 * @param id as an integer as a String
	 */
	public String getThumbnailUrl(String id) {
		String fileName = "/videothumbnail/" + id;
		
		// Build the URL
		return buildUrl(fileName);
	}
	
}
