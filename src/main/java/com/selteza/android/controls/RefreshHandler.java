package com.selteza.android.controls;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler
{
    @Override
    public void handleMessage(Message message)
    {
        // The loader whose source changed, as ImageSourceListener sends it.
        LazyImageLoader current = (LazyImageLoader) message.obj;
        if(current != null)
        {
            current.loadImage(true);
        }
    }
}
