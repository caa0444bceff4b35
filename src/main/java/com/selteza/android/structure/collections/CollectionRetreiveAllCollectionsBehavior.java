/*
 * Declares how every stored collection of one kind is listed as media objects.
 */
package com.selteza.android.structure.collections;

import android.content.Context;

import com.selteza.android.structure.MediaObject;

import java.util.List;

public interface CollectionRetreiveAllCollectionsBehavior
{
	public List<MediaObject> retreiveAll(Context context);
}
