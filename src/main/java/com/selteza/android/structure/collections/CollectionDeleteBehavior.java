/*
 * Declares how a named collection is removed for a given context.
 */
package com.selteza.android.structure.collections;

import android.content.Context;

import org.json.JSONException;

public interface CollectionDeleteBehavior
{
	public void delete(Context c, String playlist_name) throws JSONException;
}
