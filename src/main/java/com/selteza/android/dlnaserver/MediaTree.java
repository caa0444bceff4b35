package com.selteza.android.dlnaserver;

import android.content.Context;

import com.selteza.android.mediaplayer.interfaces.ContextReceiver;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.DlnaItemFactory;
import com.selteza.android.structure.LocalDatabaseSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.MusicAlbum;
import org.jupnp.support.model.item.Item;

/**
 * Builds DIDL child lists for browse requests and caches each child node under its id, so later
 * requests can use that id as a parent.
 */
public class MediaTree
{
    private static volatile MediaTree instance = null;
    /**
     * Static and never evicted; it holds every node handed out across all requests.
     */
    private static ConcurrentMap<String, MediaObject> nodeCache = new ConcurrentHashMap<>();
    /**
     * The entry each listed child was given, under its id, for metadata browses.
     */
    private static ConcurrentMap<String, DIDLObject> entryCache = new ConcurrentHashMap<>();


    private MediaTree()
    {

    }


    public static MediaTree getInstance()
    {
        if (instance == null)
        {
            synchronized (MediaTree.class)
            {
                if (instance == null)
                {
                    instance = new MediaTree();
                }
            }
        }

        return instance;
    }


    private DIDLObject.Class toDidlClass(MediaObject node)
    {
        DIDLObject.Class appClass;

        switch (node.getFlowPath())
        {
            case ROOT_MUSIC_ALL_ALBUMS_ALBUM:
            case ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM:
            case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM:
            case ROOT_SOURCE_MUSIC_ALL_ALBUMS_ALBUM:
            case ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM:
            case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM:
                // Album nodes are shown as music albums
                appClass = MusicAlbum.CLASS;
                break;
            default:
                appClass = new DIDLObject.Class("object.container");
                break;
        }

        return appClass;
    }


    /**
     * Returns the immediate children of the node with the given object id.
     * Nodes are looked up in the cache; "0" is the root.
     * 
     * @param objectId
     *            - {@link String} id of the parent node
     * @return - list of the node's immediate children
     */
    public List<DIDLObject> listChildren(String objectId)
    {
        MediaObject source = nodeCache.get(objectId);
        Vector<DIDLObject> list = new Vector<DIDLObject>();
        // Only the root id "0" is created when not cached. Any other unknown id leaves source
        // null, and the next line throws.
        if ((null == source) && ("0".equals(objectId)))
        {
            source = new LocalDatabaseSource();
        }
        // An empty node is filled on demand, with ready set around initialize; the node must
        // implement ContextReceiver or the cast throws.
        if(source.getSubItems().size() == 0)
        {
            Context context = MainActivity.getAppContext();
            source.setReady(true);
            ((ContextReceiver)source).initialize(context);
            source.setReady(false);
        }
        Vector<MediaObject> children = source.getSubItems();
        if (null == children)
        {
            return list;
        }

        int position = 0;
        for (MediaObject child : children)
        {
            String itemId = null;
            if (child.getFilePath() != null)
            {
                itemId = child.getFilePath();
            }
            else
            {
                // Without a file path the id is built from the parent's id, flow path, title and
                // place in the listing, so same-named children, here or under another parent,
                // keep apart.
                itemId = "" + objectId + child.getFlowPath().toString() + child.getTitle() + "/" + position++;
            }
            try
            {
                // Ids become 40-char SHA-1 hex; if hashing fails the plain string is used as the
                // id.
                itemId = HexDigest.sha1Hex(itemId);
            }
            catch(Exception e)
            {
                // keep the unhashed id
            }
            // Cached before conversion, so the id resolves even when no item is created for it.
            putNode(itemId, child);

            if (child.isBrowsable())
            {
                Item item = null;

                // Browsable children must be MediaItem instances, or the cast throws.
                item = DlnaItemFactory.createItem((MediaItem) child, objectId, itemId);

                // If we have an item return it.
                if (null != item)
                {
                    list.add(item);
                }
            }
            else
            {
                DIDLObject.Class appClass = toDidlClass(child);

                // Containers are given an empty creator and a child count of 1.
                list.add(new Container(itemId, objectId, child.getTitle(), "", appClass, 1));
            }

        }

        for (DIDLObject entry : list)
        {
            entryCache.put(entry.getId(), entry);
        }
        return list;
    }

    /**
     * Returns the node's own entry: a container for the root "0", else the entry its parent's
     * listing gave it. An id that no listing has given yet throws, as it does in listChildren.
     */
    public List<DIDLObject> listMetadata(String objectId)
    {
        Vector<DIDLObject> list = new Vector<DIDLObject>();
        if ("0".equals(objectId))
        {
            list.add(new Container("0", "-1", "root", "", new DIDLObject.Class("object.container"), listChildren("0").size()));
        }
        else if (entryCache.containsKey(objectId))
        {
            list.add(entryCache.get(objectId));
        }
        else
        {
            throw new IllegalArgumentException("Unknown object id " + objectId);
        }
        return list;
    }


    public void putNode(String itemId, MediaObject node)
    {
        nodeCache.put(itemId, node);
    }

}
