/*
 * Picks the Job that will run a query command. createProcessor compares the command's name with
 * the fully qualified names of the known task classes. Scan tasks are then routed by their
 * source's provider, and DLNA sources go through chooseDlnaProcessor. A scan for a provider not
 * listed yields null, and a command that matches none of the task classes gets a DelayedJob.
 */
package com.selteza.android.rmms.processor.dlna;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.mediatype.MediaTypeMapper;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.request.IdleTask;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.request.TaskConfig;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.MemorySource;

public class ProcessorFactory {

    /**
     * Chooses the processor for a DLNA server by its registration, the requested
     * count and the media type.
     * @param request
     * @param dlna
     * @return
     */
    private static Job chooseDlnaProcessor(QueryCommand request, DlnaServer dlna) {
        final MediaType mediaType = MediaTypeMapper.toStoreKind(request.getCommand().getState());
        final SourceScanTask state = (SourceScanTask)request.getCommand();
        Job processor;
        // A registered server goes to DlnaIndexTask whatever the count or type. For an
        // unregistered server a requested count of exactly 1 goes to DlnaMediaProcessor, pictures
        // go to AlbumScanTask and every other type goes to DlnaMediaProcessor.
        if (dlna.isRegistered()) {
            processor = new DlnaIndexTask(request);
        } else if (1 == state.getTimeout()) {
            processor = new DlnaMediaProcessor(request);
        } else {
            switch (mediaType) {
            case PICTURE:
                processor = new AlbumScanTask(request);
                break;
            default:
                processor = new DlnaMediaProcessor(request);
            }
        }
        return processor;
    }
    
    public static Job createProcessor(QueryCommand request, String cmdIdString) {
        Job processor;
        // The name is compared as a string, so a branch below matches only when it equals the
        // class's getName() exactly, package included.
        final String requestClass = request.getCommand().getName();
        Logger.logPair("cmdIdString", requestClass);
        final String scanTask = SourceScanTask.class.getName().toString();
        if (scanTask.equals(requestClass)) {
            final SourceScanTask state = (SourceScanTask)request.getCommand();
            // A scan task's source is cast to MemorySource here, and DLNA sources are cast further
            // to DlnaServer.
            final MemorySource source = (MemorySource)state.getSource();
            final SourceType sourceType = source.getProvider();
            if (sourceType == SourceType.DLNA) {
                processor = chooseDlnaProcessor(request, (DlnaServer)source);
            } else if (sourceType == SourceType.USB) {
                processor = new QuickMediaScanner(request);
            } else if (sourceType == SourceType.FACEBOOK) {
                processor = new FacebookMediaLoader(request);
            } else if (sourceType == SourceType.PICASA) {
                processor = new LocalMediaTask(request);
            } else if (sourceType == SourceType.DROPBOX) {
                processor = new DropboxCrawlJob(request);
            } else {
                processor = null;
            }
        } else if (TaskConfig.class.getName().toString().equals(requestClass)) {
            processor = new CommandJob(request);
        } else if (IdleTask.class.getName().toString().equals(requestClass)) {
            processor = new ThumbnailScanTask(request);
        } else {
            processor = new DelayedJob(request);
        }
        return processor;
    }
    
}
