/*
 * Deletes a collection by removing the entry stored under its name from a private
 * shared-preferences file chosen at construction. commit writes the change before returning, and a
 * name that is not stored leaves the file unchanged.
 */
package com.selteza.android.structure.collections;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

public class V1CollectionDelete implements CollectionDeleteBehavior
{
	private SharedPreferences mPreferences = null;
	private String mPreferencesLocation = null;

	public V1CollectionDelete(String location)
	{
		mPreferencesLocation = location;
	}

	@Override
	public void delete(Context c, String name) throws JSONException
	{
		mPreferences = c.getSharedPreferences(mPreferencesLocation, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.remove(name);
		ed.commit();
	}

}
