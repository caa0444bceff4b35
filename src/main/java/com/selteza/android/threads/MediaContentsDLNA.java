/*
 * Runnable that keeps the root media object it is given in a field.
 */
package com.selteza.android.threads;

import com.selteza.android.structure.MediaObject;

public class MediaContentsDLNA implements Runnable  {
	
	MediaObject root = null;
	
	public MediaContentsDLNA (MediaObject root) {
		this.root = root;
	}
	
	@Override
	public void run() {

	}

}
