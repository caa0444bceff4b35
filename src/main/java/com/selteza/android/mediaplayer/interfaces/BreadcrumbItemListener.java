/*
 * Callback receiving the breadcrumb item that was clicked.
 */
package com.selteza.android.mediaplayer.interfaces;

import com.selteza.android.mediaplayer.BreadcrumbItem;

public interface BreadcrumbItemListener {
	public void onBreadcrumbItemClicked(BreadcrumbItem view);
}
