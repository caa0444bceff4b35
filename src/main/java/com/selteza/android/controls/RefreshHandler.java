package com.selteza.android.controls;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler
{
    @Override
    public void handleMessage(Message message)
    {
        // Does nothing once the most recent view has been collected.
        LazyLoadImageView2 current = LazyLoadImageView2.getCurrent();
        if(current != null)
        {
            current.loadImage(true);
        }
    }
}
