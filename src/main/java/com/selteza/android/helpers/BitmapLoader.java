/*
 * Loads bitmaps from local files, content URIs, HTTP URLs, Dropbox and the video thumbnail store,
 * picks sample sizes from image bounds, and keeps JPEG copies in a shared disk LRU cache.
 * decodeBitmap dispatches on source and media type to the decoders, and scaleAndRotateBitmap can
 * then resize the result through ImageScaler. Content-URI pictures are sampled using the static
 * target fields, which only computeSampleSizeForSource sets, so that call must come first. Each
 * cache entry holds the JPEG bytes at index 0 and their length as a decimal string at index 1;
 * putBitmapInCache writes that pair and getCachedBitmap reads it. One ByteArrayPool supplies the
 * copy buffers for all of these streams.
 */
package com.selteza.android.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;
import com.jakewharton.disklrucache.DiskLruCache;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.imagecache.ImageCacheManager.ScaleType;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.mediaplayer.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapLoader {

	/**
	 * Shared by every caller and thread, and zero until set; they are only assigned on the USB
	 * content-URI picture path of computeSampleSizeForSource and are read by decodeUriToBitmap.
	 */
	static int targetWidth;
	static int targetHeight;
	
	/**
	 * Passed to the Volley pool as its size limit, so the pool keeps at most this many bytes of
	 * returned buffers for reuse.
	 */
	private static int bufferSize = 4096;
	protected static final ByteArrayPool byteArrayPool =
	        new ByteArrayPool(bufferSize);

	/**
	 * Volatile so the double-checked locking in getDiskCache never hands out a partly constructed
	 * cache to another thread.
	 */
	private static volatile DiskLruCache diskCache = null;

	/**
	 * Compresses to JPEG in a pooled buffer presized to the raw pixel byte count, writes all bytes
	 * to os and closes both streams; returns the compressed length, or 0 with nothing written for
	 * a null bitmap.
	 */
	private static int writeBitmapToStream( Bitmap bitmap,OutputStream os )
			throws IOException {
		int bitmapByteCount = 0;
		if( bitmap != null ) {
		    Logger.logVerbose("PoolingByteArray-getting a stream buffer");
			PoolingByteArrayOutputStream buffer = new PoolingByteArrayOutputStream(
			        byteArrayPool, bitmap.getRowBytes()*bitmap.getHeight() );
			// JPEG has no alpha channel, so transparent pixels do not survive a round trip through
			// the cache.
			bitmap.compress(Bitmap.CompressFormat.JPEG,100,buffer);
			byte[] bitmapBytes=buffer.toByteArray();
			bitmapByteCount = bitmapBytes.length;
			os.write(bitmapBytes);
            Logger.logVerbose("PoolingByteArray-closing a stream buffer");
			buffer.close();
			os.close();
		}
		return bitmapByteCount;
	}


	public static int computeSampleSize(BitmapFactory.Options options,
			int targetWidth, int targetHeight) {
		return computeSampleSizeWithFlag(options,targetWidth,targetHeight,false);
	}

	/**
	 * Exact mode uses the smaller target side as the only limit; otherwise both a shrunken side
	 * limit and a pixel-count limit apply. Example: a 4000x3000 image with target 800x600 gives
	 * size 450 and maxPixels 480000, so the bounds are 5 and 6, and 6 is returned and then rounded
	 * up to 8.
	 */
	public static int computeSampleSizeWithFlag(BitmapFactory.Options options,
			int targetWidth, int targetHeight,boolean exact) {

		if (exact) {
			int size = Math.min(targetHeight,targetWidth);

			return computeSampleSizeFromBounds(options,size,-1);
		} else {
			// If we are not performing an exact size, then we try to find the closest power of 2 size.
			int size = Math.min(targetHeight, targetWidth);
			// The compound assignment truncates to int, so 600 becomes 450.
			size *= .75;
			int maxPixels = targetHeight * targetWidth;

			int computed = computeSampleSizeFromBounds(options, size, maxPixels);

			// Small results become powers of two (3 gives 4, 1 stays 1); larger ones become
			// multiples of 8 (13 gives 16).
			if (computed <= 8) {
				// round up to the next power of two
				int roundedComputed = 1;
				while (roundedComputed < computed) {
					roundedComputed <<= 1;
				}
				computed = roundedComputed;
			} else {
				// round up to the nearest multiple of 8.
				computed = ((computed + 7) / 8) * 8;
			}
			return computed;
		}
	}
	
	
	/**
	 * Reads only the image bounds, never the pixels, and returns 1 when the stream cannot be
	 * opened or read. Note that the parameter order is height before width, while
	 * computeSampleSize takes width first.
	 */
	public static int computeSampleSizeForSource(String filePath, SourceType sourceType, MediaType mediaType, 
													int targetHeight, int targetWidth, boolean isContentUri, 
													boolean isDropboxEnabled){
		int sampleSize = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			if (sourceType == SourceType.USB) {
				// Content-URI pictures are not measured here; the targets are stored for
				// decodeUriToBitmap, which measures the image itself.
				if (isContentUri && mediaType == MediaType.PICTURE) {
					BitmapLoader.targetHeight = targetHeight;
					BitmapLoader.targetWidth = targetWidth;
					return sampleSize;
				} else {
					File file = new File(filePath);
					FileInputStream fileStream = new FileInputStream(file);
					BitmapFactory.decodeStream(fileStream, null, options);
					fileStream.close();
				}
			} else if (sourceType != SourceType.DROPBOX || !isDropboxEnabled) {
				InputStream urlStream = openUrlStream(filePath);
				BitmapFactory.decodeStream(urlStream, null, options);
				if (urlStream != null) {
					urlStream.close();
				}
			}
			sampleSize = computeSampleSize(options, targetWidth, targetHeight);
			
		} catch (FileNotFoundException e) {
			// keep the default sample size
		} catch (IOException e) {
			// keep the default sample size
		}
		
		return sampleSize;
	}

	/**
	 * Sample size from the image bounds, a minimum side length and a maximum
	 * pixel count; -1 disables a limit.
	 */
	public static int computeSampleSizeFromBounds(BitmapFactory.Options options,
	        int minSideLength, int maxNumOfPixels) {
	    // lowerBound is the smallest factor that keeps w*h/factor² within maxNumOfPixels;
	    // upperBound is the largest factor that keeps both sides at least minSideLength.
	    double w = options.outWidth;
	    double h = options.outHeight;
	    int lowerBound = (maxNumOfPixels == -1) ? 1 : 
	        (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
	    int upperBound = (minSideLength == -1) ? 128 : 
	        (int) Math.min(Math.floor(w / minSideLength), 
	        Math.floor(h / minSideLength));
	    // Example: a 100x100 image with minSideLength 450 gives upperBound 0 and lowerBound 1, so
	    // 1 is returned.
	    if (upperBound < lowerBound) {
	        // return the larger one when there is no overlapping zone.
	        return lowerBound;
	    }
	    // When both limits apply and their ranges overlap, the side-length bound wins.
	    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	        return 1;
	    } else if (minSideLength == -1) {
	        return lowerBound;
	    } else {
	        return upperBound;
	    }
	}

	/**
	 * Returns null when the cache cannot be opened, the key is absent, a read fails or the stored
	 * length is not an integer.
	 */
	public static Bitmap getCachedBitmap(Context context, String localUrl){
		int streamLength = 0;
		Bitmap bitmap = null;
		InputStream in = null;

		try{

			if (getDiskCache(context)==null){
				return bitmap;
			}

			DiskLruCache.Snapshot snapshot = getDiskCache(context).get(localUrl);
			if (snapshot != null) {
                // The length is read first so readStreamToBitmap can presize its pooled buffer and
                // knows how many bytes to decode.
                streamLength = Integer.parseInt(snapshot.getString(1));
				in = snapshot.getInputStream(0);
				bitmap = readStreamToBitmap(in,streamLength);
			}
		} catch (IOException e){
			Logger.logError("Ioexception when reading from disklrucache");
		} catch (NumberFormatException e){
			Logger.logError("Length was not an integer when reading from disklrucache");
		}



		if (bitmap != null){
			Logger.logVerbose("Bitmap cache hit");
		} else {
			Logger.logVerbose("Bitmap cache miss");
		}

		return bitmap;
	}

	/*
	 * Helper method to create a bitmap from a file or content uri,
	 * sampled down to the target size.
	 */
	private static Bitmap decodeUriToBitmap(Context context, String uri, BitmapFactory.Options options){
		// Both branches overwrite the caller's inSampleSize with one computed from the actual
		// image bounds.
		Bitmap tempBitmap=null;

		try {
			if("file".equals(Uri.parse(uri).getScheme())) {
				String mImagePath = Uri.parse(uri).getPath();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mImagePath, options);
				// Uses the static targets, so a zero target gives a side limit of zero and,
				// through the rounding, a sample size of 1.
				options.inSampleSize = BitmapLoader.computeSampleSize(options,targetWidth, BitmapLoader.targetHeight);
				options.inJustDecodeBounds = false;
				tempBitmap = BitmapFactory.decodeFile(mImagePath, options);
			} else {
				Resources res = context.getResources();
				InputStream in = null;
				in = context.getContentResolver().openInputStream(Uri.parse(uri));

				//copy the whole stream to disk and read in from there.
				if (in != null){

					File tempFile = null;

					// Every call uses this one resource path for the copy, which is deleted after
					// decoding.
					String tempImagePath = res.getString(R.string.downloaded_content_uri_image_path);
					FileOutputStream out = null;

                    tempFile = new File(tempImagePath);
                    out = new FileOutputStream(tempFile);
                    int bytesRead = 0;
                    Logger.logVerbose("PoolingByteArray-getting a buffer");
                    byte[] buffer = byteArrayPool.getBuf(1024);
                    //copy the stream to disk
                    while(( bytesRead = in.read( buffer ) ) > 0)
                    {
                     	out.write( buffer, 0, bytesRead );
                    }
                    Logger.logVerbose("PoolingByteArray-Releasing buffer");
                    byteArrayPool.returnBuf(buffer);
                    out.close();
                    in.close();

					//now change in over to the new stream on disk.
					in = new FileInputStream(tempFile);
					// isContentUri is false here, so the bounds are read from the copied file
					// rather than returning early.
					options.inSampleSize = computeSampleSizeForSource(tempFile.getCanonicalPath(), SourceType.USB,MediaType.PICTURE, BitmapLoader.targetHeight, BitmapLoader.targetWidth,false,false);
					tempBitmap = BitmapFactory.decodeStream(in,null,options);
					in.close();
					tempFile.delete();
				}
			}

		} catch (FileNotFoundException fnf){
			Logger.logDebug("FileNotFound exception.");
		} catch (IOException e){
			Logger.logDebug("IO exception.");
		}

		return tempBitmap;
	}
	
	
	/**
	 * Returns null when the source cannot be read. inDensity and inTargetDensity are set equal, so
	 * the decoder applies no density scaling. For USB videos, filePath holds the numeric
	 * MediaStore id rather than a path.
	 */
	public static Bitmap decodeBitmap(Context context, String filePath, MediaType mediaType,
			SourceType sourceType, boolean isContentUri,
			int sampleSize, int imageDensity, boolean isDropboxEnabled, boolean isPreview) {

		Bitmap bitmap = null;
		FileInputStream mediaInputStream = null;

		if (Logger.isLoggable(2)) {
			Logger.logVerbose("decodeBitmap(" + context + "," + filePath + ","+ mediaType + "," + sourceType + "," + isContentUri + ","+ sampleSize + "," + imageDensity + "," + isDropboxEnabled + ","+ isPreview );
		}

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			options.inDensity = imageDensity;
			options.inTargetDensity = imageDensity;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			if (sourceType == SourceType.USB) {
				switch(mediaType) {
				case VIDEO:
					long id = Long.parseLong(filePath);
                    // cancels the thumbnail request if it is still running after a few seconds
                    new ThumbnailCancelThread(context, id).start();
					try {
						Logger.logDebug("About to call getThumbnail with videoID: " + id);
						// This call blocks until the thumbnail is ready or the cancel thread
						// started above cancels the request.
						bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, options);

						Logger.logDebug("Thumbnail is: " + bitmap );
						break;
					} catch(NullPointerException e) {
						Logger.logError("NullPointerException", e);
						break;
					}
				case AUDIO:
					if(isContentUri) {
						try {
							InputStream audioStream = context.getContentResolver().openInputStream(Uri.parse(filePath));
							bitmap = BitmapFactory.decodeStream(audioStream, null, options);
							if (audioStream != null) {
								audioStream.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						File file = new File(filePath);
						mediaInputStream = new FileInputStream(file);
						bitmap = BitmapFactory.decodeStream(mediaInputStream, null, options);
						mediaInputStream.close();
					}
					break;
					
				case PICTURE:
					if(isContentUri) {
						bitmap = decodeUriToBitmap(context, filePath, options);
					} else {
						File file = new File(filePath);
						mediaInputStream = new FileInputStream(file);
						bitmap = BitmapFactory.decodeStream(mediaInputStream, null, options);
						mediaInputStream.close();
					}
					
					break;
				default:
					break;
				}
			} else if (sourceType == SourceType.DROPBOX && isDropboxEnabled) {
				if (!isPreview && !isDropboxEnabled && sourceType == SourceType.DROPBOX && mediaType == MediaType.AUDIO) {
					//read the embedded album art through a direct link
					String directLink = getDropboxDirectLink(filePath);
					if (directLink != null) {
						try {
							MediaMetadataRetriever retriever = new MediaMetadataRetriever();
							retriever.setDataSource(directLink);
							byte[] embeddedPicture = retriever.getEmbeddedPicture();
							if (embeddedPicture != null) {
								bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(embeddedPicture));
							}
						} catch (IllegalArgumentException e) {
							Logger.logError("Media metadata retriever error.", e);
						}
					}
				} else {
					// Fetches a 128x128 JPEG thumbnail; it is decoded with the caller's options,
					// so sampleSize can shrink it further.
					DropboxAPI<AndroidAuthSession> dropboxApi = DropboxManager.getInstance().getSession();
					if (dropboxApi != null) {
						try {
							bitmap = BitmapFactory.decodeStream(dropboxApi.getThumbnail(filePath, DropboxAPI.ThumbSize.ICON_128x128, DropboxAPI.ThumbFormat.JPEG), null, options);
						} catch (DropboxException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				//this code is for loading images from a URL
				InputStream urlStream = openUrlStream(filePath);
				bitmap = BitmapFactory.decodeStream(urlStream, null, options);
				if (urlStream != null) {
					urlStream.close();
				}
				// A null result covers both a failed decode and a null stream; the fallback opens
				// a second connection, saves the body to a private file and decodes from there.
				if (bitmap == null) {
					bitmap = downloadThenDecode(context, filePath, options);
				}
			}
		} catch (FileNotFoundException e) {
			Logger.logError("Exception while loading uri: " + filePath, e);
		} catch (IOException e) {
			Logger.logError("Exception while loading uri: " + filePath, e);
		}

		return bitmap;
	}

	/**
	 * Returns null when Dropbox is not linked, no session exists or the media request fails.
	 */
	private static String getDropboxDirectLink(String mediaPath){
		String url = null;

		if (DropboxManager.getInstance().isLinked()){
			DropboxAPI<AndroidAuthSession> dropboxApi = DropboxManager.getInstance().getSession();
			if (dropboxApi != null) {
				try {
					url = dropboxApi.media(mediaPath, false).url;
				} catch (DropboxException e) {
					e.printStackTrace();
				}
			}
		}

		//return null if dropbox isn't linked
		return url;
	}

	/**
	 * Returns null for a null bitmap. The scale is applied before the rotation, and the
	 * scaledBitmap is created with filtering for smoother resampling.
	 */
	public static Bitmap scaleAndRotateBitmap(Bitmap bitmap, int targetWidth, int targetHeight, ScaleType scaleType, float rotationDegree){
		Bitmap scaledBitmap = null;
		if (bitmap != null){
			//grab the original bounds for the source and target
			int sourceWidth = bitmap.getWidth();
			int sourceHeight = bitmap.getHeight();

			// The first build() creates the ImageScaler; the second computes the ScaledSize.
			ImageScaler.ScaledSize matrixScaler = new ImageScaler.Builder()
					.setWidth(sourceWidth)
					.setHeight(sourceHeight)
					.setTargetWidth(targetWidth)
					.setTargetHeight(targetHeight)
					.setScaleType(scaleType)
					.build()
					.build();

			//apply the rotation and scale to the matrix
			Matrix matrix = new Matrix();

			//scale the bitmap to the target dimensions
			matrix.postScale(matrixScaler.scaleX, matrixScaler.scaleY);

			//if we have a non zero rotation, then apply it now
			if (rotationDegree > 0.0f) {
				// Only positive angles reach this call; zero or negative leaves the image
				// unrotated.
				matrix.postRotate(rotationDegree);
			}

			scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
					sourceWidth, 
					sourceHeight, 
					matrix, 
					true);
		}
		return scaledBitmap;
	}

	/**
	 * Copies the stream into a pooled buffer 1024 bytes at a time, closes the stream and decodes
	 * the first streamLength bytes. The finally block returns both buffers to the pool even when a
	 * read throws.
	 */
	private static Bitmap readStreamToBitmap(InputStream stream, int streamLength) throws IOException{
		PoolingByteArrayOutputStream byteArrayOutputStream = new PoolingByteArrayOutputStream(
			byteArrayPool, streamLength );
		byte[] bytes = null;
	
		try{
		  int numberOfBytesRead;
		  Logger.logVerbose("PoolingByteArray-getting a buffer");
		  bytes =byteArrayPool.getBuf(1024);
		  while ((numberOfBytesRead = stream.read(bytes)) != -1) {
		    byteArrayOutputStream.write(bytes, 0, numberOfBytesRead);
		  }
		  stream.close();
		  byte[] bitmapData = byteArrayOutputStream.toByteArray();
		    
		  //convert this byte array into a bitmap.
		  return BitmapFactory.decodeByteArray(bitmapData,0,streamLength);
	
		} finally {
		  Logger.logVerbose("PoolingByteArray-Releasing buffer");
		  byteArrayOutputStream.close();
		  byteArrayPool.returnBuf(bytes);
		}
	}

	/**
	 * Just read the bounds of an image without producing a bitmap 
	 */
	public static BitmapFactory.Options readImageBounds(String sourcePath, SourceType sourceType) {
			
		// The options are returned even when reading fails, so callers must check outWidth and
		// outHeight themselves. USB and USB_BROWSE paths are read as files; every other source
		// type is fetched over HTTP.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		if (SourceType.USB != sourceType && SourceType.USB_BROWSE != sourceType) {
			InputStream urlStream = openUrlStream(sourcePath);
			BitmapFactory.decodeStream(urlStream, null, options);
			if (urlStream != null) {
				try {
					urlStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			File file = new File(sourcePath);

			try {
				FileInputStream fileStream = new FileInputStream(file);
				BitmapFactory.decodeStream(fileStream, null, options);
				fileStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return options;
	}
	
	/**
	 * Opens the disk cache at most once, under a lock on DiskLruCache.class. Returns null when opening
	 * fails, and callers treat that as no caching.
	 */
	private static DiskLruCache getDiskCache(Context context) {
		//relatively expensive operation so only do this if necessary
		if (diskCache == null) {
			// The second null check inside the lock stops two threads that both saw null from
			// opening the cache twice.
			synchronized (DiskLruCache.class) {
				try {
					if (diskCache == null) {
						File diskCacheDir = new File(context.getCacheDir().getPath() + "/lru_disk");

						if (diskCacheDir == null){
							diskCacheDir = context.getExternalCacheDir();
						}

						if (diskCacheDir != null) {
							diskCacheDir.mkdir();
							// The version code is passed as the cache's app version, so
							// DiskLruCache discards the existing entries after an app update.
							int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

							// Two values per entry (bytes and length) and a limit of 16 MiB, or
							// 16777216 bytes, with least-recently-used entries evicted beyond
							// that.
							diskCache=DiskLruCache.open(diskCacheDir, version, 2, 1024 * 1024 * 16);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return diskCache;
	}

	/**
	 * Returns a 4096-byte buffered response body, or null on a bad URL, a request failure, an
	 * empty entity or running out of memory. A new HttpClient is created on every call.
	 */
	public static InputStream openUrlStream(String url) {
		HttpGet request;

		try {
			request = new HttpGet(URI.create(url));
		} catch (Exception e) {
			try {
				request = new HttpGet(URI.create(Uri.encode(url, "/:")));
			} catch (Exception e2) {

				return null;
			}
		}

		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream=null;
		// We have a request
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// We have an entity, get the content stream
				inputStream = entity.getContent();
			}

			if (inputStream == null) {
				return null;
			}


		} catch (Exception e) {
			Logger.logWarning("fetch(): Request failed: " + request.getURI());
			return null;

		} catch (OutOfMemoryError e) {
			return null;
		}

		return new BufferedInputStream(inputStream,4096);
	}

	/**
	 * Silently does nothing when the cache is unavailable, the key is already being edited, or the
	 * key already has a value; all errors are logged and swallowed.
	 */
	public static void putBitmapInCache(Context context,Bitmap bitmap,String cacheKey){

		try{
			if (getDiskCache(context) != null){
				DiskLruCache.Editor cacheEditor = getDiskCache(context).edit(cacheKey);

                // edit returns null while another editor holds this key.
                if (cacheEditor == null) {
                    return;
                }

	            // A non-null stream means a committed value already exists, and that value is kept
	            // rather than overwritten.
	            InputStream cacheInputStream = cacheEditor.newInputStream(0);

	            if (cacheInputStream ==null){

					boolean written = false;
					try {
						OutputStream os = cacheEditor.newOutputStream(0);
						//write it to disk so we do the compress only once
						int bitmapBytes = BitmapLoader.writeBitmapToStream(bitmap, os);
						os.close();

						//length of the bytes is stored separately so it can be written back to a int when we read it
						cacheEditor.set(1,Integer.toString(bitmapBytes));
						written = true;
					} finally {
						// On an exception the edit is aborted here and the exception skips the
						// commit below.
						if (!written) {
							cacheEditor.abort();
						}
					}

					cacheEditor.commit();
				} else {
		            //if we can read it let's dispose of it.
		            cacheInputStream.close();
		            cacheEditor.abort();
				}
            }
		} catch (IOException e) {
		    e.printStackTrace();
	    } catch (IllegalStateException ise) {
	    	Logger.logError("Error in putBitmapInCache");
	    } catch (Exception e){
	    	Logger.logError("General Error in putBitmapInCache");
	    }

	}
	
	
	//load then decode the image. 
	private static Bitmap downloadThenDecode(Context context,String mediaPath, BitmapFactory.Options decodeOptions){
		Bitmap tempBitmap=null;
		
		InputStream in = null;
		URL url = null;
		URLConnection connection;
		File tempFile =null;

		//need to download the image first as a stream
		try {
			url = new URL(mediaPath);
			connection = url.openConnection();

			if (connection != null){
				connection.connect();
				in = connection.getInputStream();

				// The random UUID keeps concurrent downloads from writing the same file.
				String tempImagePath="temp_image_file_"+UUID.randomUUID().toString();

				tempFile = new File(tempImagePath);
				tempFile.deleteOnExit();
				FileOutputStream out = context.openFileOutput(tempImagePath, Context.MODE_PRIVATE);
				int bytesRead = 0;
			    Logger.logVerbose("PoolingByteArray-getting a buffer");
			    byte[] buffer = byteArrayPool.getBuf(1024);
			    while(( bytesRead = in.read( buffer ) ) != -1 ){
			        out.write( buffer, 0, bytesRead );
			    }
			    out.close();
			    in.close();
		         Logger.logVerbose("PoolingByteArray-Releasing buffer");
			    byteArrayPool.returnBuf(buffer);
				in = context.openFileInput(tempImagePath);
				
				tempBitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
				in.close();
				context.deleteFile(tempImagePath);
				
			}
						
		} catch (MalformedURLException e) {
			Logger.logDebug("Bad URL in downloadThenGetImageBitmap.");
		} catch (IOException e) {
			Logger.logDebug("IO exception in downloadThenGetImageBitmap.");
		}
		
		return tempBitmap;
	}
}
