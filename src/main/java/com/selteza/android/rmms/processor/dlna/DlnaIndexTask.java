package com.selteza.android.rmms.processor.dlna;

import android.content.Context;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.MediaItemDLNA;
import com.selteza.android.structure.MediaItemDLNAImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

/**
 *         Browses the content tree of a DLNA media server and indexes its media items.
 */
public class DlnaIndexTask implements Job {
    
    /** The cancelled. */
    private volatile boolean cancelled = false;

    /** The upnp service. */
    private AndroidUpnpService upnpService;
    
    /** The request. */
    private QueryCommand request;
    
    /**
     * Instantiates a new dlna index task.
     *
     * @param request the request
     */
    public DlnaIndexTask(QueryCommand request) {
        this.request = request;
    }
    
    /**
     * Browse container.
     *
     * @param device the device
     * @param containerId the container id
     * @param start the start
     * @param maxItems the max items
     * @return the browse result2
     */
    private BrowsePage browseContainer(Device device, String containerId, long start, long maxItems) {
        
        // Each failed precondition returns null, and the caller treats null as the end of paging
        // for this container.
        if (upnpService == null) {
            Logger.logWarning("Cannot use a null UPNP service.");
            return null;
        }
        if (device == null || !(device.hasServices())) {
            Logger.logWarning("Device parameter cannot be browsed.");
            return null;
        }
        if (containerId == null) {
            Logger.logWarning("Cannot browse a null containerId.");
            return null;
        }

        SortCriterion[] criterions = { MediaConstants.DEFAULT_SORT };

        // Only the first service whose type is ContentDirectory is used; every path inside that
        // branch returns.
        for (Service service : device.getServices()) {

            if (service.getServiceType().getType().equals("ContentDirectory")) {

                try {

                    ControlPoint controlPoint = upnpService.getControlPoint();
                    // With no control point the browse cannot run, so this also ends paging for
                    // the container.
                    if (controlPoint == null) {
                        Logger.logWarning("Cannot execute on a null control point.");
                        return null;
                    }
                    
                    Action action = service.getAction("Browse");
                    ActionInvocation invocation = new ActionInvocation(action);
                    invocation.setInput("ObjectID", containerId);
                    invocation.setInput("BrowseFlag", BrowseFlag.DIRECT_CHILDREN.toString());
                    invocation.setInput("Filter", "*");
                    // StartingIndex and RequestedCount are sent as unsigned 4-byte values, so
                    // start and maxItems must fit in 0..2^32-1.
                    invocation.setInput("StartingIndex", new UnsignedIntegerFourBytes(start));
                    invocation.setInput("RequestedCount", new UnsignedIntegerFourBytes(maxItems));
                    invocation.setInput("SortCriteria", SortCriterion.toString(criterions));

                    // Execute synchronously on the same thread as the caller.
                    (new ActionCallback.Default(invocation, controlPoint)).run();
                    
                    // A failure is only logged. The Result output is still read, and when it is
                    // absent the method returns null below.
                    if (invocation.getFailure() != null) {
                        Logger.logWarning("Browse failure: " + invocation.getFailure().getMessage());
                    }
                    
                    // Return the results if any.
                    ActionArgumentValue result = invocation.getOutput("Result");
                    if (result != null) {
                        BrowsePage browseResult = new BrowsePage();
                        String metadataString = result.getValue().toString();
                        DIDLParser parser = new DIDLParser();
                        // Containers and items are split into two lists so the caller can recurse
                        // into one and index the other.
                        DIDLContent parsedContent = parser.parse(metadataString);
                        browseResult.containers.addAll(parsedContent.getContainers());
                        browseResult.items.addAll(parsedContent.getItems());
                        return browseResult;
                    } else {
                        return null;
                    }

                } catch (Exception ex) {
                    // Any exception, including a DIDL parse error, ends paging for this container.
                    Logger.logInfo("Exception while browsing.", ex);
                    return null;
                }
            }
        }
        
        // Reached when the device has services but none of type ContentDirectory.
        Logger.logWarning("Browse service not found.");
        return null;
    }
    
    /**
     * Matching filters.
     *
     * @param filterMap the filter map
     * @param target the target
     * @return the list
     */
    private List<MediaType> matchingFilters(Map<String[], TreeSet<MediaType>> filterMap, final String[] target) {
        // Returns the union of the media types of every filter path that is a prefix of target. A
        // zero-length filter matches every path. Example: filters {["Music"]: AUDIO, []: PICTURE}
        // and target ["Music","Rock"] give [AUDIO, PICTURE]. The TreeSet removes duplicates.
        Set<MediaType> filters = new TreeSet<MediaType>();
        for (String[] s : filterMap.keySet()) {
            if (s.length <= target.length && isPrefixMatch(s, target)) {
                filters.addAll(filterMap.get(s));
            }
        }
        return new ArrayList<MediaType>(filters);
    }
    
    /**
     * Builds the filter map.
     *
     * @param filterMap the slash separated path filter map
     * @param category the category
     * @return the map
     */
    private Map<String[], TreeSet<MediaType>> buildFilterMap(Map<String, TreeSet<MediaType>> filterMap, MediaCategory category) {
        // Keys are String[], which hash and compare by identity, so this map is only ever iterated
        // and never looked up by an equal array.
        Map<String[], TreeSet<MediaType>> filters = new HashMap<String[], TreeSet<MediaType>>();
        for (String key : filterMap.keySet()) {
            TreeSet<MediaType> values = filterMap.get(key);
            // An empty key becomes a zero-length path, which is a prefix of every container path.
            if (key.length() == 0) { 
                filters.put(new String[0], values);   
            } else {
                // For example, "Music/Albums" becomes ["Music","Albums"]. Trailing empty segments
                // are dropped by split, so "Music/" becomes ["Music"].
                filters.put(key.split("/"), values);
            }
            
        }

        // If all types are supported, then no filtering is based on state.
        MediaType filterType = MediaType.ALL;
        
        // Any category other than these three keeps every filter with its full set of types.
        if (MediaCategory.MUSIC_SONG == category) {
            // Handle MediaCategory.MUSIC_SONG.
            filterType = MediaType.AUDIO;
        } else if (MediaCategory.VIDEO_VIDEO == category) {
            // Handle MediaCategory.VIDEO_VIDEO.
            filterType = MediaType.VIDEO;
        } else if (MediaCategory.PHOTO_PHOTO == category) {
            // Handle MediaCategory.PHOTO_PHOTO.
            filterType = MediaType.PICTURE;
        }

        // Keeps only the paths that list the category's type, and narrows each of them to that
        // type alone. All kept entries share one set instance.
        if (MediaType.ALL != filterType) {
            // Create a new filter map with just the specified filter type in it.
            Map<String[], TreeSet<MediaType>> newFilters = new HashMap<String[], TreeSet<MediaType>>();
            TreeSet<MediaType> filterTypeSet = new TreeSet<MediaType>();
            filterTypeSet.add(filterType);
            for (String[] key : filters.keySet()) {
                // If a filter type matches, retain it.
                if (filters.get(key).contains(filterType)) {
                    newFilters.put(key, filterTypeSet);
                }
            }
            filters = newFilters;
        }

        return filters;
    }
    
    /**
     * Checks if is prefix match.
     *
     * @param list the list
     * @param target the target
     * @return true, if is prefix match
     */
    private boolean isPrefixMatch(String[] list, String[] target) {
        // Compares only the overlapping length, so the result is true when either array is a
        // prefix of the other. Example: ["Music"] and ["Music","Rock"] match; ["Video"] and
        // ["Music"] do not.
        int len = Math.min(list.length, target.length);
        for (int i = 0; i < len; i++) {
            if (!list[i].equals(target[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks for prefix match.
     *
     * @param filterMap the filter map
     * @param target the target
     * @return true, if successful
     */
    private boolean hasPrefixMatch(Map<String[], TreeSet<MediaType>> filterMap, final String[] target) {
        // Because isPrefixMatch is two-way, a container passes if it lies on the way to a filter
        // path or anywhere below one.
        for (String[] x : filterMap.keySet()) {
            if (isPrefixMatch(x, target)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Creates the new root map.
     *
     * @return the hash map
     */
    private HashMap<String, String[]> newRootMap() {
        HashMap<String, String[]> result = new HashMap<String, String[]>();
        // "0" is the ContentDirectory root object ID, and its path is empty.
        result.put("0", new String[] {} );
        return result;
    }
    
    /**
     * Creates the new root queue.
     *
     * @return the queue
     */
    private Queue<String> newRootQueue() {
        Queue<String> result = new LinkedList<String>();
        result.add("0");
        return result;
    }

    /* (non-Javadoc)
     * @see com.selteza.android.rmms.processor.dlna.Job#getRequest()
     */
    @Override
    public QueryCommand getRequest() {
        return request;
    }
    
    /* (non-Javadoc)
     * @see com.selteza.android.rmms.processor.dlna.Job#execute(android.content.Context)
     */
    @Override
    public void execute(Context context) {
        
        // A command that is not a SourceScanTask, or a source that is not a DlnaServer, throws
        // here before any callback is sent.
        SourceScanTask task = (SourceScanTask) request.getCommand();
        Device device = ((DlnaServer) task.getSource()).getDevice();

        // Initiate the upnp service.
        upnpService = DeviceManager.getInstance(false).getUpnpService();        
        // Get the callback. If it's null, we may complain.
        QueryListener callback = request.getListener();
        if (callback == null ) {
            Logger.logError("Null callback, cannot continue.");
            return;
        }
        
        // Set up the basic result handler. If it is null, we cannot continue. 
        UUID resultKey = request.getUuid();
        if (resultKey == null) {
            Logger.logError("Null UUID, cannot continue.");
            return;
        }

        Logger.logDebug("About to execute " + request.getCommand());

        // Callback onStart that task has started.
        callback.onStart(resultKey);
         
        // Abort now if we've been cancelled prematurely.
        if ( cancelled ) {
            callback.onCancelled(resultKey);
            return;
        }
        
        Map<String, TreeSet<MediaType>> fullIndex = task.getPathIndex();
        // A list of filters to apply to prune indexing, grouped by depth into an array.
        Map<String[], TreeSet<MediaType>> pathIndex = buildFilterMap(fullIndex, task.getState());
        // A queue of nextKeys to recursively indexTask through.
        Queue<String> nextKeys = newRootQueue();
        // A set of already processed keys.
        Set<String> allKeys = new HashSet<String>();
        // Make a map of nextKeys to actual paths.
        HashMap<String, String[]> keyToPathUnit = newRootMap();
        // Group the result in batches of up to 20 items.
        List<MediaItemDLNA> batchItems = new ArrayList<MediaItemDLNA>();
        // Maximum number of items left to index.
        long timeRemaining = task.getTimeout();

        // Recursively browse through a tree based on nextKeys retrieved from a 
        // browse operation, until the tree or the item budget is exhausted, whichever comes first.
        while (nextKeys.size() > 0 && timeRemaining > 0) {
            String key = nextKeys.poll();
            // The path is removed before the duplicate check. A key queued twice keeps only its
            // latest path, and the second poll finds null but is skipped.
            String[] component = keyToPathUnit.remove(key);
            if (!allKeys.contains(key)) {
                allKeys.add(key);
            } else {
                continue;     // We've already processed this one, skip.
            }
            // Computed once per container and reused for every page of it.
            List<MediaType> filters = matchingFilters(pathIndex, component);
            long startIndex = 0L;
            long requestedCount;
            do {
                // Fetch the next page of the container.
                BrowsePage browseResult = browseContainer(device, key, startIndex, 20L);
                if (browseResult == null) {
                    Logger.logWarning("browseContainer unexpectedly returned a null result set.");
                    break;
                }

                // The number of entries actually returned. Zero ends paging for this container.
                requestedCount = browseResult.containers.size() + browseResult.items.size();
                
                // Only process browse item results for relevant categories. Always process the container results.      
                for (Container container : browseResult.containers) {
                    String title = container.getTitle();
                    String nextKey = container.getId();
                    // Child path = parent path + container title. Example: ["Music"] + "Rock"
                    // gives ["Music","Rock"].
                    String[] nextTitle = new String[component.length + 1];
                    System.arraycopy(component, 0, nextTitle, 0, component.length);
                    nextTitle[component.length] = title;
                    if (hasPrefixMatch(pathIndex, nextTitle)) { // Only recurse nodes relevant to indexing.
                        nextKeys.offer(nextKey);
                        keyToPathUnit.put(nextKey, nextTitle);
                    }
                }
                
                // Only process leaf node if interested.
                if (filters.size() > 0) {
                    for (Item item : browseResult.items) {
                        if (shouldIndexItem(filters, item)) {
                            Logger.logVerbose("Indexing item: " + item.getTitle());
                            MediaItemDLNA mediaItem = MediaItemDLNA.createFromDidl(item, device);
                            if (mediaItem != null) {
                                // Load thumbnails for image and video items.
                                String clazz = item.getClazz().getValue();
                                // Class names are tested with contains, so subclasses of the image
                                // and video item classes also load thumbnails.
                                if (clazz.contains(ImageItem.CLASS.getValue())
                                    || clazz.contains(VideoItem.CLASS.getValue())) {
                                    mediaItem.loadThumbnail();
                                }

                                // Guesstimate album name if none found from metadata tag and path hierarchy.
                                if (clazz.contains(ImageItem.CLASS.getValue())) {
                                    try {
                                        // The item class says image while the converted object may
                                        // not be an image item; a cast failure is only logged and
                                        // the item is still added.
                                        MediaItemDLNAImage imageItem = (MediaItemDLNAImage) mediaItem;
                                        if (imageItem.getAlbum() == null || imageItem.getAlbum().length() == 0) {
                                            // Use the next folder up as album name.
                                            if (component.length > 0) {
                                                // The root container has an empty path, so items
                                                // directly under it keep an empty album.
                                                imageItem.setAlbum(component[component.length - 1]); // Use the parent node as album.
                                            }
                                        }
                                    } catch (ClassCastException ex) {
                                        Logger.logInfo("Unexpected class cast exception.", ex);
                                    }
                                }
                                batchItems.add(mediaItem);

                            } else {
                                Logger.logWarning("Could not convert DLNA item to MediaItem, ignoring.");
                            }

                            // Send intermediate updates.
                            if (batchItems.size() >= Math.min(20L, timeRemaining)) {
                                ArrayList intermediateItems = new ArrayList(batchItems);
                                callback.onReceive(resultKey, intermediateItems, allKeys.size() - 1, allKeys.size()
                                        - 1 + nextKeys.size() + 1);
                                timeRemaining -= batchItems.size();
                                batchItems.clear();
                                if (timeRemaining <= 0) {
                                    // Leaves only the item loop. The do-while test below then
                                    // fails because 0 < 0 is false, and the outer loop stops on
                                    // the budget.
                                    break;
                                }
                            }
                        } else {
                            Logger.logVerbose("Not indexing item: " + item.getTitle());
                        } // end if should index item
                    }
                }
                
                // Cancellation is checked once per page, after the whole page has been handled.
                if (cancelled) {
                    // Send what's left in batch before canceling.
                    if (batchItems.size() > 0) {
                        ArrayList intermediateItems = new ArrayList(batchItems);
                        callback.onReceive(resultKey, intermediateItems, allKeys.size() - 1, allKeys.size() - 1 + nextKeys.size() + 1);
                        timeRemaining -= batchItems.size();
                        batchItems.clear();
                    }
                    
                    callback.onCancelled(resultKey);
                    return;
                } 

                // Advances by the count received, not the count requested, so short pages do not
                // skip entries.
                startIndex += requestedCount;
                
            } while (requestedCount > 0 && batchItems.size() < timeRemaining);
        }
        
        // Send what's left in batch at 100% completion.
        if (batchItems.size() > 0) {
            ArrayList intermediateItems = new ArrayList(batchItems);
            callback.onReceive(resultKey, intermediateItems, 100, 100);
            timeRemaining -= batchItems.size();
            batchItems.clear();
        } else {
            callback.onReceive(resultKey, null, 100, 100);
        }
            
        callback.onComplete(resultKey);
    }
    
    /**
     * Should index item.
     *
     * @param filters the filters
     * @param dlnaItem the dlna item
     * @return true, if successful
     */
    boolean shouldIndexItem(List<MediaType> filters, Item dlnaItem) {
        // Null filters or a null item are never indexed. An item whose class matches none of the
        // three types is not indexed either.
        boolean result = false;
        if (filters == null || dlnaItem == null) {
            return result;
        }
        
        String clazz = dlnaItem.getClazz().getValue();
        if (clazz.contains(ImageItem.CLASS.getValue())) {
            result = filters.contains(MediaType.PICTURE);
            Logger.logVerbose("shouldIndexItem: " + result);
        } 
        
        if (clazz.contains(AudioItem.CLASS.getValue())) {
            result = filters.contains(MediaType.AUDIO);
            Logger.logVerbose("shouldIndexItem: " + result);
        } 

        // Checks run in order image, audio, video, and a later match overwrites the earlier
        // result.
        if (clazz.contains(VideoItem.CLASS.getValue())) {
            result = filters.contains(MediaType.VIDEO);
            Logger.logVerbose("shouldIndexItem: " + result);
        } 
        
        return result;
    }
    
    /* 
     * (non-Javadoc)
     * @see com.selteza.android.rmms.processor.dlna.Job#cancel()
     */
    @Override
    public void cancel() {
        // Only sets the flag. execute notices it before browsing and after each page.
        cancelled = true;
    }
    
    /**
     *         The containers and items of one browse page.
     */
    private class BrowsePage {

        /** The containers. */
        public List<Container> containers = new ArrayList<Container>();

        /** The items. */
        public List<Item> items = new ArrayList<Item>();
    }
}
