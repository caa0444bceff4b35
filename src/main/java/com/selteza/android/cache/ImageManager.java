/*
 * Keeps decoded bitmaps in one shared map, filled either on the caller's thread or by two worker
 * threads. Callers get the object through instance(), then call getBitmap. A cache hit returns the
 * bitmap at once. Otherwise, with cache false the image is decoded on the spot, and with cache
 * true the request is queued and null is returned. Each queue pairs a stack of keys, popped newest
 * first, with a map from key to parameters. A worker pops a key, takes its parameters out of the
 * map, decodes, stores the bitmap and broadcasts the outcome.
 */
package com.selteza.android.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.google.common.collect.MapMaker;
import com.selteza.android.constants.Constants;
import com.selteza.android.utils.ImageManipulation;

import java.util.Hashtable;
import java.util.Stack;
import java.util.concurrent.ConcurrentMap;

import org.seamless.util.MimeType;

/**
 * Singleton cache of decoded bitmaps, keyed by BitmapParameters.toString(). Two worker threads
 * serve requests: a foreground-priority display loader and a lowest-priority background loader.
 * Each is fed by a stack of keys plus a key-to-parameters map. Results are announced by
 * broadcasting "com.selteza.android.image.cached" with extras "imageID" (the key) and
 * "image_present".
 */
public class ImageManager {
	
	/**
	 * Describes one decode request. The same object serves as the queued work item and, through
	 * toString, as the cache key.
	 */
	public class BitmapParameters
	{
		public Constants.DEVICE_TYPE device_type = Constants.DEVICE_TYPE.USB;
		public float rotation= -1.0f;
		public boolean isContentUri = true;
		public String uri = null;
		public int desiredWidth = 0;
		public int desiredHeight = 0;
		public SCALE_METHOD scaler = SCALE_METHOD.NO_SCALE;
		public Constants.MEDIA_TYPE type= null;
		public Constants.MEDIA_CONTAINER_TYPE container_type = null;
				
		/**
		 * Every field except isContentUri goes into the key, so two requests that differ only in
		 * that flag share one cache entry. For example, uri "a.jpg", 100 by 80, FIT gives a key
		 * beginning "a.jpg|100|80|FIT|".
		 */
		public String toString()
		{
			return (uri +"|"+ String.valueOf(desiredWidth) +"|" + String.valueOf(desiredHeight)+"|"+scaler+"|"+device_type+"|"+rotation+"|"+type+"|"+container_type);
		}
	}
	
	private final String TAG = "ImageManager";
	/**
	 * Volatile so that the double-checked locking in instance() never hands out a half-built
	 * object.
	 */
	private static volatile ImageManager mInstance = null;

	/**
	 * Static and replaced on every instance() call, so the workers decode, toast and broadcast
	 * with whichever context was passed last.
	 */
	private static Context mContext = null;
	
    /**
     * Values are held softly, so the collector may drop bitmaps under memory pressure, and a key
     * cached earlier can miss later.
     */
    private ConcurrentMap<String, Bitmap> mImageCache = null;
    /**
     * Holds at most one parameter set per key, while the stack below may hold the key more than
     * once. A repeated pop then finds no entry and is skipped.
     */
    private ConcurrentMap<String, BitmapParameters> mAsyncCachingQueue = null;
    /**
     * Also the monitor the background worker waits on and that cacheAsyncBitmap notifies.
     */
    private Stack<String> mAsyncCacheRequests = null;
    private ConcurrentMap<String, BitmapParameters> mAsyncCachingDisplayQueue = null;
    private Stack<String> mAsyncCacheDisplayRequests = null;
    private Thread mBackgroundThread = null;
    private Thread mDisplayThread = null;
    /**
     * Passed to every decode. setScreenDensity changes it for all later loads.
     */
    private static int screenDensity = 160;
    private boolean isDLNAHelperAvaiable = true;
    
    /**
     * Filled only by the background worker, with requests whose decode returned null.
     */
    public ConcurrentMap<String,BitmapParameters> black_list =null;    
	public static Hashtable<String, String> albumArtTable = new Hashtable<String, String>();
    
    public enum SCALE_METHOD
    {
    	NO_SCALE,
 		FIT,
 		FIT_CROP
 	}
    
    private ImageManager()
    {
    	mImageCache = new MapMaker().softValues().makeMap();
    	mAsyncCachingQueue = new MapMaker().makeMap();
    	mAsyncCacheRequests = new Stack<String>();
    	mAsyncCachingDisplayQueue = new MapMaker().makeMap();
    	mAsyncCacheDisplayRequests = new Stack<String>();
    	black_list = new MapMaker().makeMap();
    }
    
	//singleton implementation
	public static ImageManager instance(Context context)
	{
		if (mInstance == null) 
		{
			synchronized(ImageManager.class)
			{
				if (mInstance == null)
				{
					mInstance = new ImageManager();
				}
			}
		}

		// Runs even when the instance already exists, so each caller's context replaces the
		// previous one.
		mContext = context;
		return(mInstance);
	}
	
	public void DLNAHelperAvaiable(boolean val)
	{
		isDLNAHelperAvaiable = val;
	}
	
	public static void setScreenDensity(int dpi)
	{
		screenDensity = dpi;
	}
		
	public boolean hasBitmap(BitmapParameters bp)
	{
		return mImageCache.containsKey(bp.toString());
	}
	
	/**
	 * When the request is queued this returns null. The result arrives later in a broadcast whose
	 * imageID equals getBitmapID for the same values. Note that the argument order differs between
	 * the two methods.
	 */
	public Bitmap getBitmap(String uri, int dw, int dh, SCALE_METHOD scale, boolean cache, Constants.MEDIA_TYPE type, Constants.DEVICE_TYPE d, float angle, boolean display, boolean isContentUri, Constants.MEDIA_CONTAINER_TYPE t)
	{
		Bitmap b = null;
		
		BitmapParameters bp = new BitmapParameters();
		bp.uri = uri;
		bp.desiredWidth = dw;
		bp.desiredHeight = dh;
		bp.scaler = scale;
		bp.type = type;					
		bp.device_type = d;
		bp.isContentUri = isContentUri;
		bp.rotation = angle;
		bp.container_type = t;
		
		b = mImageCache.get(bp.toString());
		
		if (b == null)
		{		
			if (cache)
			{
				cacheAsyncBitmap(bp, display);
			}
			else
			{
				// A bitmap decoded here is returned but not put in mImageCache.
				b = loadBitmap(bp);
			}
		}

		return b;	
	}
	
	/**
	 * Builds the same key that getBitmap and the workers use, so a receiver can match broadcasts
	 * to its requests.
	 */
	public String getBitmapID(String uri, int dw, int dh, SCALE_METHOD scale, Constants.DEVICE_TYPE d, float angle, boolean isContentUri, Constants.MEDIA_TYPE type, Constants.MEDIA_CONTAINER_TYPE t)
	{
		BitmapParameters bp = new BitmapParameters();
		bp.uri = uri;
		bp.desiredWidth = dw;
		bp.desiredHeight = dh;
		bp.scaler = scale;
		bp.device_type = d;
		bp.rotation = angle;
		bp.container_type = t;
		bp.type = type;
		bp.isContentUri = isContentUri;
		
		String bitmapID = bp.toString();
		return bitmapID;
	}
	
	
	/**
	 * Starts from the sample size ImageManipulation suggests and doubles it after each
	 * OutOfMemoryError, e.g. 2, then 4, then 8. The loop ends only when decodeBitmap returns or
	 * throws something else.
	 */
	private Bitmap loadBitmap(BitmapParameters bp)
	{
		Bitmap b = mImageCache.get(bp.toString());
		if (b == null)
		{
			int sample_size = ImageManipulation.getSampleSize(bp.uri, bp.device_type, bp.desiredHeight, bp.desiredWidth); 
			while (true)
			{
				try
				{		
			    	b = ImageManipulation.decodeBitmap(mContext, bp.uri, bp.type, bp.device_type, bp.isContentUri, sample_size, screenDensity);
					if (b != null)
					{
						b = ImageManipulation.getResizedBitmap(b, bp.desiredWidth, bp.desiredHeight, bp.scaler, bp.rotation);		
					}
					break;   
				}
				catch (OutOfMemoryError e)
				{
					System.gc();	
					// The toast can throw, for instance when called from a worker thread that has
					// no Looper. Such failures are ignored so the retry goes on.
					try {
						Toast.makeText(mContext,"ImageManager::IncreaseSampesize by ^2, samplesize = "+sample_size, 0).show();
						
					}
					catch(Exception e1) {
						
					}
					Log.d(TAG,"Increase samplesize by power of 2");     
					sample_size=sample_size*2; 		
				} 
			}
		}
		return b;
	}
	
	private void cacheAsyncBitmap(BitmapParameters bp, boolean display)
	{
		if (display == false)
		{	
			// Locking on this makes the cache check and the enqueue one step against other
			// callers. The inner lock on the stack pairs the push with notify, which wakes a
			// waiting worker.
			synchronized (this)
			{
				if (mImageCache.containsKey(bp.toString()) == false)
				{
					mAsyncCachingQueue.put(bp.toString(), bp);
					
					synchronized (mAsyncCacheRequests)
					{
						mAsyncCacheRequests.push(bp.toString());
						mAsyncCacheRequests.notify();
					}
				}			
			}
			
			// Starts the background worker only once there is work. The worker is created at most
			// once, on the first such request.
			if (mAsyncCachingQueue.isEmpty() == false)
			{
				startBackgroundThreadIfNotRunning();
			}
		}
		else
		{
			synchronized (this)
			{
				if (mImageCache.containsKey(bp.toString()) == false)
				{
					mAsyncCachingDisplayQueue.put(bp.toString(), bp);
					
					synchronized (mAsyncCacheDisplayRequests)
					{
						mAsyncCacheDisplayRequests.push(bp.toString());
						mAsyncCacheDisplayRequests.notify();
					}				
				}
			}
			
			// The display worker is likewise started once, lazily. The field stays set afterwards.
			if (mAsyncCachingDisplayQueue.isEmpty() == false && mDisplayThread == null)
			{				
				mDisplayThread = new Thread(new BitmapDisplayLoader());
				mDisplayThread.start();
			}
		}		
	}
	
	private synchronized void startBackgroundThreadIfNotRunning()
	{
		if (mBackgroundThread == null)
		{			
			mBackgroundThread = new Thread(new BitmapLoader());
			mBackgroundThread.start();	
		}
	}
	
	/**
	 * Runs at foreground priority so bitmaps requested for display are served ahead of background
	 * prefetches.
	 */
	private class BitmapDisplayLoader implements Runnable
	{
		public void run()
		{
			Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
			
			while (true)
			{
				synchronized (mAsyncCacheDisplayRequests)
				{
					if (mAsyncCacheDisplayRequests.size() == 0)
					{
						try
						{
							// An interrupt while waiting ends the loop and the thread.
							mAsyncCacheDisplayRequests.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							break;
						}
					}
				}
				
				String latestRequest = null;

				synchronized (mAsyncCacheDisplayRequests)
				{
					// Size is checked again because the lock was released after the wait.
					if (mAsyncCacheDisplayRequests.size() > 0)
					{
						latestRequest = mAsyncCacheDisplayRequests.pop();
					}
				}				
					
				if (latestRequest != null)
				{
					BitmapParameters bp = null;
					
					synchronized (mAsyncCachingDisplayQueue)
					{
						if (mAsyncCachingDisplayQueue.containsKey(latestRequest))
						{
							// Removing the entry under the map's lock means each queued request is
							// decoded once, even when its key was pushed twice.
							bp = mAsyncCachingDisplayQueue.remove(latestRequest);
						}
					}					
						
					if (bp != null)
					{												
						Intent i = new Intent("com.selteza.android.image.cached");
						i.putExtra("imageID", bp.toString());
						
						Bitmap b = loadBitmap(bp);
						
						if (b != null)
						{
							mImageCache.put(bp.toString(), b);						
							i.putExtra("image_present", true);
						}
						else
						{
							// Unlike the background worker, a failed display load is broadcast but
							// not added to black_list.
							i.putExtra("image_present", false);
						}							

						mContext.sendBroadcast(i);							
					}
				}
			}
		}
	}
	
	private class BitmapLoader implements Runnable
	{
		public void run()
		{
			// Runs at the lowest priority so prefetching yields to the display worker and the UI.
			Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
			
			while (true)
			{
				synchronized (mAsyncCacheRequests)
				{
					if (mAsyncCacheRequests.size() == 0)
					{
						try
						{
							mAsyncCacheRequests.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							break;
						}
					}
				}
				
				String latestRequest = null;
				
				synchronized (mAsyncCacheRequests)
				{
					if (mAsyncCacheRequests.size() > 0)
					{
						latestRequest = mAsyncCacheRequests.pop();
					}
				}				
					
				if (latestRequest != null)
				{					
					BitmapParameters bp = null;
					
					synchronized (mAsyncCachingQueue)
					{						
						if (mAsyncCachingQueue.containsKey(latestRequest))
						{
							bp = mAsyncCachingQueue.remove(latestRequest);
						}
					}
					
					if (bp != null)
					{
						Intent i = new Intent("com.selteza.android.image.cached");
						i.putExtra("imageID", bp.toString());						
						
						Bitmap b = loadBitmap(bp);
								
						if (b != null)
						{
							mImageCache.put(bp.toString(), b);							
							i.putExtra("image_present", true);
						}
						else
						{
							black_list.put(bp.toString(), bp);
							i.putExtra("image_present", false);
						}							
							
						mContext.sendBroadcast(i);
					}
				}
			}
		}
	}
	
	/**
	 * The comparison is exact and case-sensitive: "image/jpeg" passes, while "image/JPEG" and
	 * "image/bmp" do not.
	 */
	public static boolean isUsableImageType(MimeType mt)
	{
		return (mt.getType().equals("image") && (mt.getSubtype().equals("png") || mt.getSubtype().equals("jpg") || mt.getSubtype().equals("jpeg") || mt.getSubtype().equals("gif")));
	}
}
