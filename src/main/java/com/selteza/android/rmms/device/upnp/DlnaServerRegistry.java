/*
 * Keeps a list of DeviceMatch rules describing known DLNA servers and matches discovered UPnP
 * devices against them. The singleton's constructor queues a Volley JSON request; a successful
 * response is written to a cache file and loaded, while an error loads the cached copy or, failing
 * that, the bundled raw resource. loadServers replaces the whole list each time and falls back to
 * the bundled data when the JSON is malformed. findServer returns the first rule whose set fields
 * all match the device, and isKnownDevice only tests for such a match. Until a response or error
 * arrives the list is empty, so findServer returns null.
 */
package com.selteza.android.rmms.device.upnp;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selteza.android.imagecache.RequestQueueProvider;
import com.selteza.android.helpers.JsonUtils;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.meta.Service;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the list of known DLNA servers.
 */
public class DlnaServerRegistry implements Response.ErrorListener,
                                                  Response.Listener<JSONObject> {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built registry.
     */
    private static volatile DlnaServerRegistry instance = null;

    /**
     * Rules in the order they appear in the JSON; that order decides which rule findServer
     * returns.
     */
    private List<DeviceMatch> servers;

    DlnaServerRegistry() {
        servers = new ArrayList<DeviceMatch>();
        Context context = MainActivity.getAppContext();

        RequestQueue queue = RequestQueueProvider.getInstance(context).getQueue();
        String serverUrl = context.getString(R.string.dlna_device_json_url);

        // The registry itself receives both the response and the error callback.
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(serverUrl, null, this, this);


        // The request is only queued here; servers stays empty until one of the callbacks runs.
        queue.add(jsonObjectRequest);
    }

    public static DlnaServerRegistry getInstance() {
        if(instance == null) {
            synchronized (DlnaServerRegistry.class) {
                if(instance == null) {
                    instance = new DlnaServerRegistry();
                }
            }

        }

        return instance;
    }

    private void loadServers(JSONObject jsonObject, boolean bundled) {
        // Clearing first means a reload never mixes old rules with new ones, and the bundled retry
        // starts from an empty list.
        servers.clear();

        try {
            // A missing version makes the list invalid.
            jsonObject.getInt("version");

            // A devices element that is not a JSON object throws and ends the loop, leaving the
            // entries before it in the list until the fallback clears it.
            JSONArray jsonDevices = jsonObject.getJSONArray("devices");
            for(int i = 0; i < jsonDevices.length(); i++) {
                JSONObject obj = jsonDevices.getJSONObject(i);
                DeviceMatch server = new DeviceMatch(obj);
                servers.add(server);
            }
        } catch (JSONException e) {
            // The bundled flag stops the recursion after one retry: a broken bundled list is only
            // logged.
            Logger.logVerbose("Exception: ", e);

            // If we were not passed a bundled object, then try the bundled list as a backup.
            if(!bundled)
                loadServers(loadBundledServers(), true);
        }
    }

    private JSONObject loadBundledServers() {
        return JsonUtils.readJsonFromStream(MainActivity.getAppContext().getResources().openRawResource(R.raw.dlna_servers));
    }

    /**
     * Returns null for a null device or when no rule matches.
     */
    public DeviceMatch findServer(Device device) {
        if(device == null)
            return null;

        DeviceDetails deviceDetails = device.getDetails();
        ManufacturerDetails manufacturerDetails = null;
        ModelDetails modelDetails = null;
        String manufacturer = null;
        URI manufacturerURI = null;
        String modelDescription = null;
        String modelName = null;
        String modelNumber = null;
        URI modelURI = null;

        if(deviceDetails != null) {
            manufacturerDetails = deviceDetails.getManufacturerDetails();
            modelDetails = deviceDetails.getModelDetails();
        }

        if(manufacturerDetails != null) {
            manufacturer = manufacturerDetails.getManufacturer();
            manufacturerURI = manufacturerDetails.getManufacturerURI();
        }

        if(modelDetails != null) {
            modelDescription = modelDetails.getModelDescription();
            modelName = modelDetails.getModelName();
            modelNumber = modelDetails.getModelNumber();
            modelURI = modelDetails.getModelURI();
        }

        for(DeviceMatch entry : servers) {
            String value = entry.getManufacturer();
            boolean include = true;

            // Each non-null rule field is a regular expression the device's value must match in
            // full, as String.matches requires; a null rule field matches anything, but a set
            // field rejects a device lacking that value. For example a manufacturer rule "Foo.*"
            // accepts "Foo Media" and rejects "My Foo".
            if(value != null && (manufacturer == null || !manufacturer.matches(value)))
                continue;

            value = entry.getManufacturerUri();
            // URIs are compared through their string form.
            if(value != null && (manufacturerURI == null || !manufacturerURI.toString().matches(value)))
                continue;

            value = entry.getModelDescription();
            if(value != null && (modelDescription == null || !modelDescription.matches(value)))
                continue;

            value = entry.getModelName();
            if(value != null && (modelName == null || !modelName.matches(value)))
                continue;

            value = entry.getModelNumber();
            if(value != null && (modelNumber == null || !modelNumber.matches(value)))
                continue;

            value = entry.getModelUri();
            if(value != null && (modelURI == null || !modelURI.toString().matches(value)))
                continue;

            // Entries limited to non-searchable servers skip devices whose ContentDirectory supports Search.
            if(entry.isOnlyNonSearchable() && device.hasServices()) {
                // A ContentDirectory service offering a Search action excludes this rule, and the
                // loop moves on to later rules.
                for(Service service : device.getServices()) {

                    if (service.getServiceType().getType().equals("ContentDirectory") && service.getAction("Search") != null) {
                        include = false;
                        break;
                    }

                }
            }

            // The first rule passing every check wins.
            if(include)
                return entry;
        }

        return null;
    }

    // Volley Response.ErrorListener
    @Override
    public void onErrorResponse(VolleyError error) {
        // On error, try to use any data we cached previously, or the bundled data
        String msg = error.getMessage();
        Logger.logDebug(msg == null ? "Unknown Volley Error" : msg);

        Context context = MainActivity.getAppContext();
        // The cache file is the one onResponse writes; when it is absent the bundled list is used
        // and marked as bundled so a parse failure is not retried.
        JSONObject jsonObject = JsonUtils.readJsonFromFile(context.getFilesDir().toString(), context.getString(R.string.dlna_device_cache_filename));

        boolean bundled = false;
        if(jsonObject == null) {
            bundled = true;
            jsonObject = loadBundledServers();
        }

        loadServers(jsonObject, bundled);
    }

    // Volley Response.Listener
    @Override
    public void onResponse(JSONObject jsonObject) {
        if(jsonObject != null) {
            Logger.logDebug("Received a good JSON object and saving to disk for offline access");
            if(Logger.isLoggable(Log.VERBOSE))
                Logger.logPair("jsonObject.toString()", jsonObject.toString());

            Context context = MainActivity.getAppContext();
            // Saving before loading lets a later failed request fall back to this copy.
            JsonUtils.writeStringToFile(jsonObject.toString(), context.getFilesDir().toString(), context.getString(R.string.dlna_device_cache_filename));
        }

        loadServers(jsonObject, false);
    }

    public boolean isKnownDevice(Device device) {
        return findServer(device) != null;
    }

}
