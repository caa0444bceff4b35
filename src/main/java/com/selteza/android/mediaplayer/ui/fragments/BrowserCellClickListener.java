/*
 * Routes clicks from a browser list cell: a click on the cell body passes the view's Integer tag
 * and the view to the fragment's handleItemClick, while a click on the menu button opens that
 * view's context menu.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.view.View;

import com.selteza.android.mediaplayer.R;

class BrowserCellClickListener implements View.OnClickListener {

    final BrowserFragment fragment;

    BrowserCellClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        final Integer tagInt = (Integer) view.getTag();
        switch (view.getId()) {
            case R.id.list_cell_layout:
                if (tagInt != null) {
                    fragment.handleItemClick(tagInt, view);
                } else {
                    // A view with no tag is passed as 0 instead of null.
                    fragment.handleItemClick(0, view);
                }
                break;

            case R.id.list_cell_menu_button:
                view.showContextMenu();
                break;
        }

    }
}
