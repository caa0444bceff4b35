/*
 * Common contract for media sources: each can build a DeviceScan from a scan manager, database and
 * query manager, serialize to and restore from JSON, and report whether it is enabled, available,
 * online and browsable.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.scan.DeviceScan;
import com.selteza.android.rmms.scan.ScanManager;

import org.json.JSONObject;

/**
 * An interface representing a type of media device that can be scanned.
 */
public interface MediaDevice extends Identifiable, com.selteza.android.structure.Identifiable {

    DeviceScan createRenderer(ScanManager manager, MediaDatabase database, QueryManager queryManager);

    void load(JSONObject json);

    JSONObject toJson();

    boolean isEnabled();

    boolean isAvailable();

    boolean canBrowse();

    boolean isOnline();

}
