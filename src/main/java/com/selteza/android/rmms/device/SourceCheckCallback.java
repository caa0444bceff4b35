/*
 * Continues onSourceAdded for sources that were not migrated. The database's answer on whether the
 * source is active sets its enabled flag. The source, registry and earlier state are kept so
 * PermissionsCallback can carry on with the capability lookup.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.structure.MemorySource;

class SourceCheckCallback extends BaseDbTask<Boolean> {
    final DeviceManager manager;
    final MemorySource mediaSource;
    final MediaDatabase sourceRegistry;
    final MediaDevice source;
    final DeviceManager.SourceState state;

    SourceCheckCallback(DeviceManager manager,
            MemorySource mediaSource,
            MediaDatabase sourceRegistry,
            MediaDevice source,
            DeviceManager.SourceState state)
    {
        super();
        this.manager = manager;
        this.mediaSource = mediaSource;
        this.sourceRegistry = sourceRegistry;
        this.source = source;
        this.state = state;
    }

    @Override
    public void onResult(Boolean hasManagement) {
        // The database must deliver a non-null Boolean here, since it is unboxed.
        mediaSource.applyEnabled(hasManagement.booleanValue());
        sourceRegistry.getCapabilities(source, new PermissionsCallback(this, hasManagement), CommandScheduler.NORMAL);
    }
}
