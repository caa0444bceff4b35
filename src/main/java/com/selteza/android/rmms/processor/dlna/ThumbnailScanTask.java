/*
 * Fetches missing cover art for albums and then for artists from an online art provider, caches
 * the downloaded images, and saves the results through the media database. execute runs the two
 * passes in sequence; each asks the database for its rows on a background scheduler, then blocks
 * on a CountDownLatch until a callback given this task counts it down. Items are then downloaded
 * and saved one at a time, with a fresh latch awaited for each save. Downloads happen only when
 * hasNetwork returns true, and cancel is checked after each item and between the passes.
 */
package com.selteza.android.rmms.processor.dlna;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.helpers.BitmapLoader;
import com.selteza.android.logging.Logger;
import com.selteza.android.logging.Logger.TimingLog;
import com.selteza.android.rmms.art.ArtInfo;
import com.selteza.android.rmms.art.ArtProvider;
import com.selteza.android.rmms.art.LastFmArtProvider;
import com.selteza.android.rmms.art.ThumbnailCache;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.request.IdleTask;
import com.selteza.android.rmms.type.CommandScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class ThumbnailScanTask implements Job {
	private QueryCommand processorContext;
	/**
	 * Volatile, so a write from cancel on any thread is visible to the checks in execute.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Written by AlbumLoadCallback through putAll and read by execute after latch.await, which
	 * orders the callback's writes before the read.
	 */
	Map<String, ArtInfo> albumsByName = null;
	Map<String,ArtInfo>artistsByName = null;
	
	public ThumbnailScanTask(QueryCommand processorContext) {
		this.processorContext = processorContext;
	}

	/**
	 * Returns false whenever a mobile network is connected; otherwise returns true as soon as any
	 * interface has a non-loopback, non-link-local address, and false if none has one or
	 * enumeration throws.
	 */
	private boolean hasNetwork(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    boolean outbound=false;
	    
	    // Only without a connected mobile network: look for a non-loopback, non-link-local address
	    if((ni != null && ni.isConnected())){
	    } else
	    {
	        try {
	            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
	                NetworkInterface networkInterface = interfaces.nextElement();	                
	                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                    InetAddress inetAddress = enumIpAddr.nextElement();
	                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() ) {
	                        return true;
	                    }
	                }
	            }
	        } catch (SocketException e) {
	        }
	    }

	    return outbound;
	}



	@Override
	public QueryCommand getRequest() {
		return processorContext;
	}
	@Override
	public void execute(Context parent) {
		MediaDatabase db = MediaDatabase.getInstance(parent);
		TimingLog timer = new TimingLog();
		timer.addMarker("__ENTER__", Thread.currentThread().getId());
		IdleTask idleTask = (IdleTask)processorContext.getCommand();
		
		QueryListener callback =processorContext.getListener();
		

		// Without a callback or a uuid the task returns before onStart, so the listener hears
		// nothing.
		if (callback == null) {
			timer.addMarker("callback=null",Thread.currentThread().getId());
			Logger.logError("Null callback, cannot continue.");
			timer.finish("__QPScanMetadata__");
			return;
		}
		
		UUID uuid = processorContext.getUuid();
		
		if (uuid == null) {
			Logger.logError("Null UUID, cannot continue.");
			timer.addMarker("uuid=null",Thread.currentThread().getId());

			timer.finish("__QPScanMetadata__");
			
			return;
		}
		
		callback.onStart(uuid);
		
		timer.addMarker("onStart",Thread.currentThread().getId());
		
		if (this.cancelled) {
			callback.onCancelled(uuid);
			timer.addMarker("onCanceled",Thread.currentThread().getId());
			timer.finish("__QPScanMetadata__");
			return;
		}
		
		// Single count, released by AlbumLoadCallback's countDown after it merges the loaded map.
		final CountDownLatch latch = new CountDownLatch(1);
		albumsByName = new HashMap<String, ArtInfo>();
		
		// Get all the albums from the database
		db.loadAlbums(new AlbumLoadCallback(this, latch), CommandScheduler.BACKGROUND);
		// Wait for the callback to fire, since it is asynchronous
		try {
			// Blocks this thread until the database task answers; an interrupt only logs, and the
			// run carries on with whatever albumsByName holds.
			latch.await();
			timer.addMarker("back-from DB command",Thread.currentThread().getId());
		} catch (InterruptedException e) {
			Logger.logWarning("Error waiting on DB command to finish");
		}
		
		// With no albums, the album pass has nothing to do, but the artist pass still runs.
		if (albumsByName == null || albumsByName.size() == 0) {
			timer.addMarker("All up-to-date returning now",Thread.currentThread().getId());

			albumsByName = new HashMap<String, ArtInfo>();
		}
		timer.addMarker("Got album/artist from DB.",Thread.currentThread().getId());

		ArtProvider thumbnailProvider = new LastFmArtProvider(parent);
		
		// Without network both download passes are skipped, but the artist query and the final
		// listener call still happen.
		if (! hasNetwork(parent) )
		{
			
		} else {
			Iterator<String> it = albumsByName.keySet().iterator();
			while (it.hasNext()) {
				String artistName = it.next();
				
				final CountDownLatch latchThumbnail = new CountDownLatch(1);
				ArtInfo item = albumsByName.get(artistName);
				// Asks for a 500 by 500 image; a null or empty URL skips the download and the item
				// is saved with that value.
				item.imageUrl = thumbnailProvider.getAlbumImageUrl(item.album,item.thumbnailPath,500, 500);
				timer.addMarker(item.thumbnailPath + "/" + item.album  + " thumbnail uri = " + item.imageUrl, Thread.currentThread().getId());
				try {
					if (item.imageUrl != null
							&& !"".equals(item.imageUrl)) {
						ThumbnailCache cache = ThumbnailCache.getInstance(parent);
						InputStream stream;
						stream = BitmapLoader.openUrlStream(item.imageUrl);
						// The value returned by the cache replaces the remote URL before the save;
						// album images are cached under item.artist.
						item.imageUrl = cache.saveStream(stream,item.artist);
					}
				} catch (IOException e) {
					Logger.logError("IOException: " + e);
				}
				timer.addMarker("Download thumbnail to uri = " + item.imageUrl,Thread.currentThread().getId());
				
				// Each save gets its own one-count latch, so saves run strictly one after another
				// on this thread.
				db.saveThumbnail(item,new LatchStringMapCallback(this, latchThumbnail), CommandScheduler.BACKGROUND);

				try {
					latchThumbnail.await();
					timer.addMarker("Upsert audio_thumbnail done",Thread.currentThread().getId());
				} catch (InterruptedException e) {
					Logger.logWarning("Error waiting on DB command to finish");
				}
				// Checked after each item, so a cancel stops the pass and reports onCancelled
				// instead of onComplete.
				if (cancelled) {
					callback.onCancelled(uuid);
					timer.addMarker("onCanceled",Thread.currentThread().getId());
					timer.finish("__QPScanMetadata__");
					return;
				}
			}
		}

		if (cancelled) {
			callback.onCancelled(uuid);
			timer.addMarker("onCanceled",Thread.currentThread().getId());
			timer.finish("__QPScanMetadata__");
			return;
		}
		
		final CountDownLatch latchArtist = new CountDownLatch(1);
		artistsByName = new HashMap<String, ArtInfo>();
		
		// Get all the artists from the database
		db.loadArtistsWithoutThumbnails(new LatchMediaMapCallback(this, latchArtist), CommandScheduler.BACKGROUND);
		// Wait for the callback to fire, since it is asynchronous
		try {
			latchArtist.await();
			timer.addMarker("ARTIST-back-from DB command",Thread.currentThread().getId());
		} catch (InterruptedException e) {
			Logger.logWarning("Error waiting on DB command to finish");
		}
		
		// No artists to process ends the run here with onComplete.
		if (artistsByName == null || artistsByName.size() == 0) {
			timer.addMarker("ARTIST-All up-to-date returning now",Thread.currentThread().getId());

			callback.onComplete(uuid);
			timer.finish("__QPScanMetadata__");
			return;
		}
		timer.addMarker("ARTIST-Got artist from DB.",Thread.currentThread().getId());
		if (! hasNetwork(parent) )
		{
			
		} else {
			Iterator<String> it = artistsByName.keySet().iterator();
			while (it.hasNext()) {
				String artistName = it.next();
				
				final CountDownLatch latchThumbnail = new CountDownLatch(1);
				ArtInfo item = artistsByName.get(artistName);
				// In the artist pass the artist name is carried in item.album.
				item.imageUrl = thumbnailProvider.getArtistImageUrl(item.album,500, 500);
				timer.addMarker("ARTIST-" + item.album  + " thumbnail uri = " + item.imageUrl, Thread.currentThread().getId());
				try {
					if (item.imageUrl != null
							&& !"".equals(item.imageUrl)) {
						// The cache key is the SHA-1 hex of the artist name, so the same name
						// always gives the same key.
						String artistHash = HexDigest.sha1Hex(item.album);
						ThumbnailCache cache = ThumbnailCache.getInstance(parent);
						InputStream stream;
						stream = BitmapLoader.openUrlStream(item.imageUrl);
						
						item.imageUrl = cache.saveStream(stream,artistHash);
					}
				} catch (IOException e) {
					Logger.logError("IOException: " + e);
				} catch (NoSuchAlgorithmException e) {
					// If SHA-1 is unavailable the stack trace is printed and imageUrl keeps the
					// remote URL for the save.
					e.printStackTrace();
				}
				timer.addMarker("ARTIST-Download thumbnail to uri = " + item.imageUrl,Thread.currentThread().getId());
				
				db.saveArtistThumbnail(item,new LatchStringMapAltCallback(this, latchThumbnail), CommandScheduler.BACKGROUND);

				try {
					latchThumbnail.await();
					timer.addMarker("ARTIST-Upsert audio_thumbnail done",Thread.currentThread().getId());
				} catch (InterruptedException e) {
					Logger.logWarning("Error waiting on DB command to finish");
				}
				if (cancelled) {
					callback.onCancelled(uuid);
					timer.addMarker("onCanceled",Thread.currentThread().getId());
					timer.finish("__QPScanMetadata__");
					return;
				}
			}
		}
		
		callback.onComplete(uuid);
		timer.addMarker("onComplete",Thread.currentThread().getId());
		timer.finish("__QPScanMetadata__");
	}

	@Override
	public void cancel() {
		// Only sets the flag; a download or save already under way finishes before the next check
		// in execute sees it.
		cancelled = true;
	}

}
