/*
 * Serialises a list of media items as a JSON object with Name, Version "2.0" and a Playlist array.
 * It stores that object as a string under the collection name in a preference file chosen at
 * construction.
 */
package com.selteza.android.structure.collections;

import android.content.Context;
import android.content.SharedPreferences;

import com.selteza.android.structure.MediaItem;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V1CollectionSave implements CollectionSaveBehavior
{
	private static final String TAG = V1CollectionSave.class.getName();
	private SharedPreferences mPreferences = null;
	private String 			  mPreferencesLocation = null;
	
	public V1CollectionSave(String location)
	{
		mPreferencesLocation = location;
	}
	
	@Override
	public void save(Context c, String name, List<MediaItem> list) throws IOException
	{

		JSONArray jArr = new JSONArray();
		
		// An item whose toJson throws is printed and left out, so the saved array can be shorter
		// than the list; for example, 4 items with one failure store 3.
		for(MediaItem i : list)
		{
			try 
			{
				jArr.put(i.toJson());
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		JSONObject mainObject = new JSONObject();
		
		try 
		{
			mainObject.put("Name", name);
			mainObject.put("Version", "2.0");
			mainObject.put("Playlist", jArr);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Mode 0 is MODE_PRIVATE, and saving under an existing name overwrites the previous entry.
		mPreferences = c.getSharedPreferences(mPreferencesLocation, 0);
		SharedPreferences.Editor ed= mPreferences.edit();
		ed.putString(name, mainObject.toString());
		ed.commit();
	}

}
