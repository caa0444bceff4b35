/*
 * Contract for containers that can fill their children synchronously, given a Context.
 */
package com.selteza.android.mediaplayer.interfaces;

import android.content.Context;

public interface IUSBContainer {

    /**
     * Synchronous populate.
     * @param context
     */
    public abstract void PopulateChildrenSynchronous(Context context);

}
