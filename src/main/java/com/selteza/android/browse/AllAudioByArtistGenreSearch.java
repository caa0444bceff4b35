/*
 * Handles one page of a content-directory search for audio and chains the pages that follow.
 * received wraps each audio-class item as MediaItemDLNAAudio and appends it to the vector shared
 * by all pages. Items whose media type is AUDIO are also queued with BrowsingManager under
 * playerState's parcel UUID. The whole vector is then re-sorted by date and the caller's broadcast
 * is sent. Finally it either asks owner.searchGenreArtistAll for the page after this one or
 * signals completion through showError with the match count. owner.isBrowsable(playerState) is
 * checked on arrival and again before chaining, so a player that stops being browsable ends the
 * chain.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.structure.MediaItemDLNAAudio;

import java.util.Collections;
import java.util.ListIterator;
import java.util.Vector;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Search;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.Item;

/**
 * Search callback that collects audio items for one page into the shared results vector. It then
 * requests the next page through owner.searchGenreArtistAll until TotalMatches is reached.
 */
class AllAudioByArtistGenreSearch extends Search
{

    /**
     * Identified by its UDN in every showError call and handed on to the next page's search.
     */
    final Device device;
    final Vector results;
    final Intent broadcast;
    final long offset;
    /**
     * Not used by this page's own action; only passed to searchGenreArtistAll for the next page.
     */
    final AndroidUpnpService upnpService;

    final com.selteza.android.structure.MediaObject playerState;
        final UpnpMediaBrowser owner;

    /**
     * The results vector is shared by every page of the same search. offset is the index of this page's
     * first result and is added to NumberReturned to get the next start index.
     */
    AllAudioByArtistGenreSearch(UpnpMediaBrowser browser, Service service, String containerId, String searchCriteria, String filter, long firstResult, Long maxResults, SortCriterion sortCriteria[],
                                com.selteza.android.structure.MediaObject mediaobject, Device device, Vector vector, Intent intent, long offset, AndroidUpnpService androidupnpservice)
    {
        super(service, containerId, searchCriteria, filter, firstResult, maxResults, sortCriteria);
        this.owner = browser;
        this.playerState = mediaobject;
        this.device = device;
        this.results = vector;
        this.broadcast = intent;
        this.offset = offset;
        this.upnpService = androidupnpservice;
    }

    @Override
    public void failure(ActionInvocation actioninvocation, UpnpResponse upnpresponse, String defaultMsg)
    {
        ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
        Logger.logError(defaultMsg);
        AnalyticsTracker.trackDlnaError(defaultMsg);
    }

    @Override
    public void received(ActionInvocation actioninvocation, DIDLContent didlcontent)
    {
        if (owner.isBrowsable(playerState))
        {
            if (didlcontent != null && didlcontent.getItems() != null)
            {
                ListIterator listiterator = didlcontent.getItems().listIterator();
                while (listiterator.hasNext())
                {
                    // The lock is this callback instance, taken once per item around the
                    // conversion and the shared-vector update.
                    synchronized (this)
                    {
                        Item item = (Item)listiterator.next();
                        // Matched by substring, so subclasses such as a music track, whose class
                        // value begins with the audio item class value, are accepted.
                        if (item.getClazz().getValue().contains(AudioItem.CLASS.getValue()))
                        {
                            MediaItemDLNAAudio mediaitemdlnaaudio = new MediaItemDLNAAudio((AudioItem)item);
                            if (mediaitemdlnaaudio != null)
                            {
                                results.add(mediaitemdlnaaudio);
                                // Set for every audio-class item added here, even when its media
                                // type is not AUDIO.
                                playerState.favorite = true;
                                if (mediaitemdlnaaudio.getMediaType() == MediaType.AUDIO)
                                    BrowsingManager.enqueue(playerState.getParcelUuid(), mediaitemdlnaaudio);
                            }
                        }
                    }
                }
                try
                {
                    // Both counts are parsed before the sort and the broadcast, so an unparsable
                    // count skips them and only the error intent below is sent.
                    int numberReturned = Integer.parseInt(actioninvocation.getOutput("NumberReturned").toString());
                    int totalMatches = Integer.parseInt(actioninvocation.getOutput("TotalMatches").toString());
                    // The whole vector is re-sorted after each page, so items from earlier pages
                    // can move when later pages arrive.
                    Collections.sort(results, ResultComparators.dateAsc);
                    owner.context.sendBroadcast(broadcast);
                    // Example: offset 0 with 100 returned of 250 requests offset 100, then 200;
                    // the page at 200 returning 50 gives 250, which is not below 250, so the chain
                    // ends and showError receives 250.
                    if (offset + (long)numberReturned < (long)totalMatches && owner.isBrowsable(playerState))
                    {
                        owner.searchGenreArtistAll(upnpService, device, results, offset + (long)numberReturned, playerState);
                    } else
                    {
                        ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), totalMatches);
                    }
                }
                catch(NumberFormatException e)
                {
                    // A non-numeric count broadcasts an intent with the action "No Items" and
                    // stops the chain.
                    Intent intent = new Intent("No Items");
                    owner.context.sendBroadcast(intent);
                }
                catch (Exception e)
                {
                    // Any other exception here also ends paging, with the action "Unknown
                    // Exception".
                    Intent intent = new Intent("Unknown Exception");
                    owner.context.sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void run()
    {
        try
        {
            // super.run performs the search and calls received or failure on this thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        } catch (OutOfMemoryError e)
        {
            // An OutOfMemoryError while building results is reported like a failure, with a count
            // of 0.
            Logger.logError(">> OutOfMemory in run : GetAllAudioByArtistByGenre");
            ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
        } catch (Exception e)
        {
            Logger.logError(">> Exception in run : GetAllAudioByArtistByGenre");
            ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
        }
    }

    @Override
    public void updateStatus(Status status)
    {
    }

}
