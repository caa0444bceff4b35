/*
 * Maps content-directory object ids to USB media objects and turns a container's children into
 * DIDL objects for browsing. getAllChildren finds the requested id in a shared static map, builds
 * a fresh root source for "0", and populates children synchronously when the list is empty. Each
 * child is then stored under a SHA-1 key of its path so later requests can resolve it. Playable
 * children become DIDL items; all others become storage containers whose id is that key and whose
 * parent is the requested id.
 */
package com.selteza.android.dlnaserver;

import android.content.Context;

import com.google.common.collect.MapMaker;
import com.selteza.android.mediaplayer.interfaces.IUSBContainer;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaItemUSB2DIDLObjectUtility;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSourceUSB;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentMap;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.container.StorageSystem;
import org.fourthline.cling.support.model.item.Item;

public class ContainerCache
{
	private static String TAG = ContainerCache.class.getName();

	private static ContainerCache mInstance = null;
	/**
	 * Shared across all callers; entries are added on every browse and nothing shown removes them.
	 */
	private static ConcurrentMap<String, MediaObject> mCache = new MapMaker().makeMap();

	private ContainerCache()
	{

	}

	/**
	 * Lazily creates the single instance; the cache itself is static and shared regardless.
	 */
	public static ContainerCache getInstance()
	{
		if (mInstance == null)
		{
			synchronized (ContainerCache.class)
			{
				if (mInstance == null)
				{
					mInstance = new ContainerCache();
				}
			}
		}

		return mInstance;
	}

	public List<DIDLObject> getAllChildren(String id)
	{
		MediaObject mo = mCache.get(id);

		Vector<DIDLObject> objects = new Vector<DIDLObject>();

		// Root case is a rather special case
		if (mo == null && id.equals("0"))
		{
			MediaSourceUSB msu = new MediaSourceUSB();
			mo = msu;
		}

		// Unknown id: nothing to list
		if (mo == null)
		{
			return objects;
		}

		// A container that really has no children is populated again on every request.
		if (mo.getSubItems().size() == 0)
		{
			Context c = MainActivity.getStaticContext();
			((IUSBContainer) mo).PopulateChildrenSynchronous(c);
		}

		Vector<MediaObject> children = mo.getSubItems();

		if (children != null)
		{
			for (MediaObject o : children)
			{
				String unique_path = null;

				if (o.getFilePath() != null)
				{
					unique_path = o.getFilePath();
				}
				else
				{
					// Without a file path, the flow path string and display name are concatenated
					// to form the identifying path.
					unique_path = o.getFlowPath().toString() + o.getDisplayName();
				}

				String key;

				try
				{
					key = AeSimpleSHA1.SHA1(unique_path);
				}
				catch (Exception e)
				{
					// If hashing throws, the raw path serves as the key so the child can still be
					// looked up.
					key = unique_path;
				}

				mCache.put(key, o);

				if (o.isPlayableMedia())
				{
					o = (MediaItemUSB) o;
					// The requested id becomes the item's parent id and the key its own id.
					Item i = MediaItemUSB2DIDLObjectUtility.getDIDLObjectForMediaItemUSB((MediaItemUSB) o, id, key);

					if (i != null)
					{
						objects.add(i);
					}
				}
				else
				{
					// The child count is always passed as 1, whatever the container holds.
					Container container = new Container(key, id, o.getDisplayName(), "", StorageSystem.CLASS, 1);
					objects.add(container);
				}
			}
		}

		return objects;
	}

}
