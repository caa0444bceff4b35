package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelUuid;

import com.selteza.android.mediaplayer.interfaces.BrowseViewListener;

/**
 * When the update broadcast names the current container, this reloads its sub-items and applies
 * the last filter again. It then refreshes the adapters and the empty state and calls onItemsChanged on
 * the presenter.
 */
class MediaUpdateReceiver extends BroadcastReceiver {
	final MediaListController mCtrl;


	MediaUpdateReceiver(MediaListController ctrl) {
		mCtrl = ctrl;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A broadcast without an ID extra gives null here, which never equals the container's
			// UUID.
			ParcelUuid idUpdated = (ParcelUuid) extras.get("ID");
			
			if (mCtrl.currentContainer.getParcelUuid().equals(idUpdated)) {
				// This count is unfiltered. clear() below recomputes it from visibleItems.
				mCtrl.itemCount = mCtrl.currentContainer.getSubItems().size();
				mCtrl.items = mCtrl.currentContainer.getSubItems();
				
				 // redo the current filter, if there is any
				if (mCtrl.filterText != null) {
					// apply filter
					mCtrl.visibleItems = mCtrl.filterItems(mCtrl.filterText, mCtrl.items);
				} else {
					mCtrl.visibleItems = mCtrl.items;
				}
				
				mCtrl.clear();
				mCtrl.refreshEmptyState();
				
				BrowseViewListener presenter = mCtrl.getPresenter();
				if (presenter != null) {
					presenter.onItemsChanged();
				}
			}
		}
	}

}
