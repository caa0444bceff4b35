package com.selteza.android.mediaplayer.ui.fragments;

import android.content.DialogInterface;

/**
 * If dates are invalid, this listener removes the pop-up
 * warning about having invalid dates.
 *
 */
class InvalidDatesDismissListener implements DialogInterface.OnClickListener{
    
    final SwipeBrowserCallback parent;

    /**
     * Create the item.
     *
     * @param parent parent item
     */
    InvalidDatesDismissListener(SwipeBrowserCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The alert is only closed. The browser is left unrefreshed and parent is not touched.
        dialog.dismiss();
    }

}
