package com.milalio.cbwmobile.application.action.handler;

import android.util.Log;

import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.helpers.LocationHelper;
import com.milalio.cbwmobile.core.control.action.handler.AbstractNetworkHandler;
import com.milalio.cbwmobile.core.service.persistent.dao.DAOEvent;
import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs locations like the camera handler, but reuses one record and guards against overlapping
 * runs.
 */
public class NetworkLocationHandler extends AbstractNetworkHandler {

    LocationDAO dao;
    private static final String TAG = "NetworkLocationHandler";
    protected boolean isRunning = false;

    public NetworkLocationHandler(LocationDAO dao) {
        super();

        this.dao = dao;
    }

    @Override
    public void handleNetworkEvent(NetworkEvent event) {
        JSONObject payload = (JSONObject)event.getPayload();

        JSONArray locations = null;
        JSONObject location = null;
        try {
            locations = (JSONArray)payload.get("data");
        } catch (Exception e) {

            // We don't actually have location data...
            return;
        }

        // In order to keep this db from being written too many times, we will
        // keep track of when we are currently running this operation.
        if (this.isRunning) {
            Log.w(TAG, "Trying to handle multiple events at once.");
            return;
        }

        this.isRunning = true;

        Boolean isActive;
        String id;

        // One record is shared across the loop, so it must be reset before each entry.
        Location locationRecord = new Location();

        // Doing this here to cut down on resource usage. It will be used every
        // single time we do this operation
        HashMap<String, String> fieldMapping = this.dao.getFieldMapping();

        for (int i = 0; i < locations.length(); i++) {
            try {
                location = locations.getJSONObject(i);
                isActive = location.getBoolean("isActive");
                id = location.getString("id");

                // Clears values left by the previous entry; without this an upsert could carry
                // stale fields.
                LocationHelper.resetLocation(locationRecord);

                if (id != null && !id.isEmpty()) {

                    // Restore the leading zero of four-digit postal codes; an entry without one,
                    // such as an inactive record, still goes on to its branch.
                    String postalCode = location.optString("postalCode");
                    if (postalCode.length() == 4) {
                        location.put("postalCode", "0" + postalCode);
                    }

                    if (isActive) {

                        hydrator.hydrate(locationRecord, fieldMapping, location);

                        this.dao.upsert(locationRecord);
                    } else {
                        locationRecord.setId(id);

                        this.dao.remove(locationRecord);
                    }
                } else {
                    Log.w(TAG, "Found a location with no id");
                }
            } catch (Exception e) {

                Log.e(TAG, "Could not hydrate a Location JSON object.", e);
                Log.v(TAG, String.valueOf(location), e);
            }
        }

        if (locations.length() > 0) {
            // Let all the listeners know that the data has been updated
            DAOEvent daoEvent = new DAOEvent("EVENT_DAO_UPDATE_COMPLETE", CBWNetworkService.NETWORK_TAG_LOCATION);

            // Go ahead and mark this service as completed
            this.dao.dispatchEvent(daoEvent);
        }

        this.isRunning = false;
    }
}
