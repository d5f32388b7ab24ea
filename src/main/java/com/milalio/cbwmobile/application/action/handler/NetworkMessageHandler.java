/*
 * Applies a message sync response in one pass over the "data" array: active entries are hydrated
 * into a new Message by the inherited hydrator and upserted, and inactive ones are removed by id
 * alone. A missing or non-array "data" value ends the call silently, while a failing entry is
 * logged and the loop moves on. A non-empty array ends with an update-complete DAOEvent tagged
 * "message-data", dispatched through the DAO so its listeners learn the data changed.
 */
package com.milalio.cbwmobile.application.action.handler;

import android.util.Log;

import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.application.service.persistence.dao.MessageDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Message;
import com.milalio.cbwmobile.core.control.action.handler.AbstractNetworkHandler;
import com.milalio.cbwmobile.core.service.persistent.dao.DAOEvent;
import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs messages from the "data" array into Message records using MessageDAO's field mapping.
 */
public class NetworkMessageHandler extends AbstractNetworkHandler {

    MessageDAO dao;
    private static final String TAG = "NetworkEventAction";

    public NetworkMessageHandler(MessageDAO dao) {
        super();

        this.dao = dao;
    }

    @Override
    public void handleNetworkEvent(NetworkEvent event) {
        JSONObject payload = (JSONObject)event.getPayload();

        JSONArray messages = null;
        JSONObject message = null;

        try {
            messages = (JSONArray)payload.get("data");
        } catch (Exception e) {

            // We don't actually have message data...
            return;
        }

        Boolean isActive;
        String id;

        Message messageRecord = null;

        // Fetched once before the loop and reused for every entry.
        HashMap<String, String> fieldMapping = this.dao.getFieldMapping();

        for (int i = 0; i < messages.length(); i++) {
            try {
                message = messages.getJSONObject(i);

                isActive = message.getBoolean("isActive");
                id = message.getString("id");

                // A new record for each entry so no field from an earlier message leaks into this
                // one.
                messageRecord = new Message();

                if (id != null && !id.isEmpty()) {
                    if (isActive) {

                        // The field mapping decides which JSON keys become which Message fields.
                        hydrator.hydrate(messageRecord, fieldMapping, message);

                        this.dao.upsert(messageRecord);
                    } else {
                        // The id alone is enough for the DAO to find the record to delete.
                        messageRecord.setId(id);

                        this.dao.remove(messageRecord);
                    }
                } else {
                    Log.w(TAG, "Found a location with no id");
                }
            } catch (Exception e) {

                Log.e(TAG, "Could not hydrate a Message JSON object.", e);
                Log.v(TAG, String.valueOf(message), e);
            }
        }

        // Only the length decides this, so an array whose entries all threw still triggers the
        // event.
        if (messages.length() > 0) {
            // Let all the listeners know that the data has been updated
            DAOEvent daoEvent = new DAOEvent("EVENT_DAO_UPDATE_COMPLETE", CBWNetworkService.NETWORK_TAG_MESSAGE);

            // Go ahead and mark this service as completed
            this.dao.dispatchEvent(daoEvent);
        }
    }
}
