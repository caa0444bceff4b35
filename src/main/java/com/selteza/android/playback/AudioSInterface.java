package com.selteza.android.playback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;

import com.selteza.android.structure.MediaItem;

/**
 * The audio service's older binder interface, as the old renderer (dlnarenderer/) and the
 * commands/ package call it. A service hands it out by returning a Stub from onBind; the live
 * AudioService returns its LocalBinder instead, so Stub.asInterface gives null for that binder and
 * the callers skip the call.
 */
public interface AudioSInterface extends IInterface {

	void play() throws RemoteException;

	void start() throws RemoteException;

	void pause() throws RemoteException;

	void stop() throws RemoteException;

	void next() throws RemoteException;

	void previous() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	boolean isPaused() throws RemoteException;

	void enqueue(MediaItem item, boolean playNow) throws RemoteException;

	/** Sorts the playlist with the given id. */
	void sortPlaylist(ParcelUuid playlistId) throws RemoteException;

	/** The binder side: a service extends this and returns it from onBind. */
	public static abstract class Stub extends Binder implements AudioSInterface {

		private static final String DESCRIPTOR = "com.selteza.android.playback.AudioSInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The AudioSInterface behind the binder, or null when the binder is not one (or null). */
		public static AudioSInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof AudioSInterface) {
				return (AudioSInterface) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
