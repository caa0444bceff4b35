package com.selteza.android.controls;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler
{
    @Override
    public void handleMessage(Message message)
    {
        // Does nothing once the most recent view has been collected.
        LazyImageLoader current = LazyImageLoader.getCurrent();
        if(current != null)
        {
            current.loadImage(true);
        }
    }
}
