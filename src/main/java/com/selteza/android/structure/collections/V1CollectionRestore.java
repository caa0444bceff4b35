/*
 * Reads a collection back from the JSON string that V1CollectionSave stores under its name in a
 * private preference file, and turns each array entry into a MediaItem.
 */
package com.selteza.android.structure.collections;

import android.content.Context;
import android.content.SharedPreferences;

import com.selteza.android.structure.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V1CollectionRestore implements CollectionRestoreBehavior
{
	private static final String TAG = V1CollectionRestore.class.getName();
	private SharedPreferences mPreferences = null;
	private String 			  mPreferencesLocation = null;
	
	public V1CollectionRestore(String location)
	{
		mPreferencesLocation = location;
	}
	
	@Override
	public List<MediaItem> restore(Context c, String name) throws JSONException
	{
		mPreferences = c.getSharedPreferences(mPreferencesLocation, Context.MODE_PRIVATE);
		
		String input = mPreferences.getString(name, null);
		
		// A missing entry is reported as a JSONException, so callers handle it the same way as
		// malformed data.
		if(input == null)
			throw new JSONException("No collection saved as " + name);
		
		JSONObject mainObject = new JSONObject(input);
		
		// Entries tagged Version "2.0" are read with MediaItem.create, and any other version
		// string uses createByNetwork; a missing Version key throws.
		boolean newer_version = mainObject.getString("Version").equals("2.0");
		
		JSONArray  jArr = mainObject.getJSONArray("Playlist");
		
		ArrayList<MediaItem> tmp_list = new ArrayList<MediaItem>();
		
		for(int i = 0; i < jArr.length(); i++)
		{
			if(newer_version)
				
				tmp_list.add(MediaItem.create(jArr.getJSONObject(i)));
			
			else
				
				tmp_list.add(MediaItem.createByNetwork(jArr.getJSONObject(i)));
		}
				
		return tmp_list;
	}
}
