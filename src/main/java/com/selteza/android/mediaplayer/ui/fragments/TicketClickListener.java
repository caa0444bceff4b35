/*
 * Opens the web page for a clicked ticket list entry. The click position selects an event from the
 * fragment's ticket items, the click is logged and tracked with the event's description, and a
 * view intent opens the event's URL.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.logging.Logger;
import com.selteza.android.webdata.EventInfo;

/**
 * Listener for clicks on the ticket list entries
 *
 */
class TicketClickListener implements OnItemClickListener {

	final AudioPlaybackFragment fragment;

	TicketClickListener(AudioPlaybackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A position outside the ticket items, for example 3 when only three items exist, is
		// ignored, so a list that is out of step with the items does not throw.
		if (pos < 0 || pos >= fragment.ticketItems.size())
			return;

		EventInfo event = fragment.ticketItems.elementAt(pos);
		AnalyticsTracker.trackEvent("Stubhub", "clickTicket", event.description, 0l);
		Logger.logDebug("Clicked for tickets pressed");
		// The intent is a view action for the parsed URL, which the system passes to an app that
		// can display it.
		Intent browserIntent = new Intent (Intent.ACTION_VIEW, Uri .parse(event.getUrl()));
		fragment.startActivity(browserIntent);
	}

}
