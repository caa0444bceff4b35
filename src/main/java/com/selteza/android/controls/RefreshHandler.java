package com.selteza.android.controls;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler
{
    @Override
    public void handleMessage(Message message)
    {
        // The loader whose source changed, as ImageSourceListener sends it.
        LazyImageLoader owner = (LazyImageLoader) message.obj;
        if(owner != null)
        {
            owner.loadImage(true);
        }
    }
}
