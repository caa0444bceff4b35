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
     * Any source change reloads the most recently created view, which may not be owner.
     */
    @Override
    public void reset()
    {
        // Reload through the shared handler
        LazyImageLoader.refreshHandler.sendEmptyMessage(0);

    }
}
