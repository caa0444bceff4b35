/*
 * Keeps an RmmsBrowseAdapter's results in step with changes to media sources. Removal, change and
 * file-added events all go through cancelSourceJobs. When the adapter shows items from that
 * source, it cancels the running browse, drops that source's items under the adapter's itemsLock,
 * rebuilds the items and browses the current object again. An added source restarts the browse
 * only if the adapter has matching items and the DeviceManager reports the source as registered.
 */
package com.selteza.android.mediaplayer.ui.browse;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.device.SourceListener;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.structure.Identifiable;
import com.selteza.android.structure.MediaObject;

import java.util.ArrayList;
import java.util.List;

class BrowseSourceListener implements SourceListener {

  final RmmsBrowseAdapter browser;

  BrowseSourceListener(RmmsBrowseAdapter rmmsBrowseAdapter) {
    browser = rmmsBrowseAdapter;
  }

  private void cancelSourceJobs(MediaDevice source) {

    Logger.logDebug("Cancelling retrieval jobs.");
    if (browser.hasMatchingItems(source)) {
      browser.cancelBrowse();
      synchronized (browser.itemsLock) {
        Logger.logDebug("Removing all items for source: "+source);
        // Iterates over a copy so that items can be removed from sortedItems inside the loop
        // without a ConcurrentModificationException.
        List<MediaObject> checkedItems = new ArrayList<MediaObject>(browser.sortedItems);
        for (MediaObject item : checkedItems) {
          if (item instanceof Identifiable){
            Identifiable identifiable = (Identifiable) item;
            if (identifiable != null && identifiable.getIdentifier() != null && source.getIdentifier() != null) {
              // Items are matched by equal identifiers; an item or source with a null identifier
              // keeps the item, and the case is only logged.
              if (identifiable.getIdentifier().equals(source.getIdentifier())) {
                browser.sortedItems.remove(item);
              }
              continue;
            }
            Logger.logDebug("MediaObject" + item.getTitle() + " source: " + source.toJson());
            if (identifiable.getIdentifier() == null) {
              Logger.logDebug("MediaObject.sourceId is null");
            }
            if (source.getIdentifier() == null) {
              Logger.logDebug("source.sourceId is null");
            }
          }
        }
        // Both calls run while itemsLock is still held, after all removals are done.
        browser.rebuildItems();
        browser.requestBrowse(browser.currentObject);
      }
    }
  }

  @Override
  public void onSourceAdded(MediaDevice source) {
    Logger.logDebug("Cancelling retrieval jobs.");
    QueryManager.getInstance(MainActivity.getAppContext());
    //Check if we are linked to the source before cancelling the browse and checking things
    if (browser.hasMatchingItems(source)) {
      browser.cancelBrowse();
      synchronized (browser.itemsLock) {
        Logger.logDebug("checking if source: " + source + " is online.");
        // Browsing is reissued only if the source is still registered; otherwise the cancelled
        // browse is not restarted.
        if (DeviceManager.getInstance(false).isSourceRegistered(source)) {
          Logger.logDebug("It was online. reissuing browse command.");
          browser.requestBrowse(browser.currentObject);
        }
      }

    }
  }

  @Override
  public void onSourceRemoved(MediaDevice source) {
    cancelSourceJobs(source);
  }

  @Override
  public void onSourceChanged(MediaDevice source) {
    cancelSourceJobs(source);
  }

  @Override
  public void onSourceFileAdded(MediaDevice source, String path, int mediaType) {
    cancelSourceJobs(source);
  }

}
