package com.selteza.android.dlnaserver;

import java.util.Vector;

import org.jupnp.support.model.DIDLObject;

/**
 * One page of a ContentDirectory search: the DIDL objects found in the requested range, and the
 * number of all objects that match the search.
 */
public class SearchPage
{
	public Vector<DIDLObject> items = new Vector<DIDLObject>();

	public int totalMatches = 0;
}
