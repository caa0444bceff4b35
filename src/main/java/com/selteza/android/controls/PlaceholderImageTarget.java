/*
 * A no-op BitmapImageTarget that LazyImageLoader uses once its real view is collected: each setter
 * discards its argument, and each getter returns zero or null. The zero width and height make
 * loadImage clear the image and stop before building any request.
 */
package com.selteza.android.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class PlaceholderImageTarget implements BitmapImageTarget
{
    final LazyImageLoader owner;

    PlaceholderImageTarget(LazyImageLoader owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void setImageDrawable(Drawable drawable)
    {
        
    }

    @Override
    public void setImageResource(int resId)
    {
        
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        
    }

    @Override
    public int getWidth()
    {
        return 0;
    }

    @Override
    public int getHeight()
    {
        return 0;
    }

    @Override
    public Bitmap getDrawingCache(boolean autoScale)
    {
        return null;
    }

    @Override
    public Object getTag()
    {
        return null;
    }
    
}
