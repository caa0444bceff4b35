/*
 * Holds one event parsed from a JSON object. A single catch covers every read, so a missing or
 * mistyped key leaves that field and all the fields read after it at their defaults.
 */
package com.selteza.android.webdata;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo{
	
	public String description=null;
	public String city=null;
	public String state=null;
	public String eventDate=null;
	private String urlPath=null;
	public int totalTickets=0;

	public EventInfo(JSONObject jo){
		try {
			description=jo.getString("description");
			city=jo.getString("city");
			state=jo.getString("state");
			eventDate=jo.getString("event_date_local");
			urlPath=jo.getString("urlpath");
			totalTickets=jo.getInt("totalTickets");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		// Returns the relative path prefixed with the site's base address, or null when urlpath
		// could not be read.
		return urlPath!=null?"http://www.stubhub.com/"+urlPath:null;
	}

}
