/*
 * Implements MediaDevice with constant answers. It reports itself enabled, online and browsable
 * but not available, returns null for its identifiers, JSON and renderer, and ignores any JSON
 * passed to load.
 */
package com.selteza.android.mediaplayer.stub;

import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.scan.DeviceScan;
import com.selteza.android.rmms.scan.ScanManager;

import org.json.JSONObject;

/**
 * Dummy device with fixed placeholder values.
 */
public class StubSource implements MediaDevice {

  @Override
  public void load(JSONObject json) {

  }

  @Override
  public JSONObject toJson() {
    // Returns no JSON, so callers that serialize this source get null.
    return null;
  }


  private String name = null;
  boolean enabled = false;

  public String getName() {
    return name;
  }

  @Override
  public DeviceScan createRenderer(ScanManager sm, MediaDatabase db, QueryManager qm) {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public String getDisplayName() {
    // Appends a new random number on every call, so two calls on the same source give different
    // names.
    return "Name-" + Math.random();
  }

  @Override
  public boolean isOnline() {
    return true;
  }

  @Override
  public String getIdentifier() {
    return null;
  }

  @Override
  public String getHashedIdentifier() {
    return null;
  }

  @Override
  public boolean isAvailable() {
    // Unlike isOnline, this always returns false.
    return false;
  }

  @Override
  public boolean canBrowse() {
    return true;
  }
}
