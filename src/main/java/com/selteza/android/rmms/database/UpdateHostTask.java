/*
 * Keeps the stored host and port of a media source in the sources table current and reports
 * whether a write took place. doWork compares the stored pair for the device in the first
 * parameter with the host and port given to the constructor and returns false when they match.
 * Otherwise it writes the address and port from the second and third parameters. The Boolean goes
 * to the listener passed in.
 */
package com.selteza.android.rmms.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Pair;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.MediaDevice;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

class UpdateHostTask extends DbCommand {
	
	final MediaDatabase database;
	
	final String host;
	
	final int port;
	
	/**
	 * sendResult delivers the result here; a null listener drops it.
	 */
	final ResultCallback listener;
	
	UpdateHostTask(MediaDatabase objectReference, Object[] params, String host, int port, ResultCallback listener) {
		super(params);
		this.database = objectReference;
		this.host = host;
		this.port = port;
		this.listener = listener;
	}
	
	@Override
	public Object doInBackground(Object[] params) {
		return doWork(params);
	}
	
	public void sendResult(Boolean data) {
		if (this.listener != null) {
			this.listener.onResult(data);
		}
	}
	
	@Override
	public void onPostExecute(Object data) {
		sendResult((Boolean) data);
	}
	
	public Boolean doWork(Object... params) {

		//
		// Cast our first param to a MediaDevice
		//
		MediaDevice device = (MediaDevice)params[0];
		
		Boolean result = false;
		Pair<String, Integer> originalHostAndIp = database.getHostAndPort(device);
		
		// Nothing to do when the stored host and port already match
		if (originalHostAndIp != null &&
			originalHostAndIp.first != null &&
			originalHostAndIp.second != null && 
			originalHostAndIp.first.equals(host) &&
			originalHostAndIp.second.equals(port)) {
			return result;
		}
		
		String ip = (String)params[1];
		// This local shadows the port field from here on, so the write uses the parameters, not
		// the fields.
		int port = (Integer)params[2];
		
		SQLiteDatabase db = null;
		SQLiteStatement stmt = null;
		
		try {
			db = database.helper.getWritableDatabase();
			// The check avoids building the log string when debug logging is off.
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.logDebug("Updating IP and port for " + device.getHashedIdentifier() + " to: " + ip + ":" + port);
			}
			stmt = db.compileStatement("UPDATE sources SET host=?, port=? WHERE _id = ?");
			stmt.bindString(1, ip);
			stmt.bindLong(2, port);
			stmt.bindString(3, device.getHashedIdentifier());
			stmt.execute();
			// Closing the statement and nulling the reference keeps the finally block from closing
			// it a second time.
			stmt.close();
			stmt = null;
			
			// The result is true only after execute returns; any caught exception leaves it false.
			result = true;
			
		} catch (SQLiteException e) {
			Logger.logDebug("SQLite exception", e);
		} catch (NoSuchAlgorithmException e) {
			Logger.logDebug("No such algorithm", e);
		} catch (UnsupportedEncodingException e) {
			Logger.logDebug("UnsupportedEncodingException", e);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return result;
	}
}
