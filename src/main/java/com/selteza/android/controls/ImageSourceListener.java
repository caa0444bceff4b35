package com.selteza.android.controls;

import com.selteza.android.mediaplayer.interfaces.Resettable;

class ImageSourceListener implements Resettable
{
    final LazyImageLoader owner;

    ImageSourceListener(LazyImageLoader owner)
    {
        this.owner = owner;
    }
        
    /**
     * A source change reloads owner's image.
     */
    @Override
    public void reset()
    {
        // Reload through the shared handler
        LazyImageLoader.refreshHandler.obtainMessage(0, owner).sendToTarget();

    }
}
