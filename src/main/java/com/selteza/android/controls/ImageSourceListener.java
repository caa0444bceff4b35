package com.selteza.android.controls;

import com.selteza.android.mediaplayer.interfaces.Resettable;

class ImageSourceListener implements Resettable
{
    final LazyLoadImageView2 owner;

    ImageSourceListener(LazyLoadImageView2 owner)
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
        LazyLoadImageView2.refreshHandler.sendEmptyMessage(0);

    }
}
