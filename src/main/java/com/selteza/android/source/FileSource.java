/*
 * Asks the system media scanner to index one file and announces when it is done. The constructor
 * connects, the connected callback starts the scan, and the completed callback broadcasts a fixed
 * intent and disconnects.
 */
package com.selteza.android.source;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public class FileSource implements MediaScannerConnection.MediaScannerConnectionClient {

	private final String TAG = "FileSource";
	private MediaScannerConnection mConnection;
	private Context mContext;
	private String mPath;
	private String mMimeType;

    public FileSource(Context context, String filename, String mime_type) {
        mContext = context;
        mPath = filename;
        mMimeType = mime_type;
        mConnection = new MediaScannerConnection(context, this);
        mConnection.connect();
    }

	@Override
	public void onMediaScannerConnected() {
        // scanFile needs an open connection, which is why the scan starts in this callback.
        mConnection.scanFile(mPath, mMimeType);
        Log.e(TAG, "onMediaScannerConnected");
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
        // The intent carries no path or URI, so receivers learn only that a scan finished.
        Intent local = new Intent("com.selteza.android.rescan_completed");
        mContext.sendBroadcast(local);
        mConnection.disconnect();
        Log.e(TAG, "onMediaScannerCompleted");
	}
}
