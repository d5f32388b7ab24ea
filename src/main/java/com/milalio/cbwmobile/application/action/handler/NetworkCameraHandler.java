/*
 * Applies a camera sync response to local storage: each entry of the payload's "data" array is
 * hydrated into a Camera and upserted through CameraDAO when active, or removed by id when
 * inactive. An entry that fails to parse is logged and skipped, and the loop goes on with the
 * rest. When the array has any entries, the DAO dispatches an update-complete event tagged with
 * the camera network tag so listeners can reload.
 */
package com.milalio.cbwmobile.application.action.handler;

import android.util.Log;

import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.application.service.persistence.dao.CameraDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Camera;
import com.milalio.cbwmobile.core.control.action.handler.AbstractNetworkHandler;
import com.milalio.cbwmobile.core.service.persistent.dao.DAOEvent;
import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkCameraHandler extends AbstractNetworkHandler {

    CameraDAO dao;
    private static final String TAG = "NetworkCameraHandler";

    public NetworkCameraHandler(CameraDAO dao) {
        super();

        this.dao = dao;
    }

    @Override
    public void handleNetworkEvent(NetworkEvent event) {
        JSONObject payload = (JSONObject)event.getPayload();

        JSONArray cameras = null;
        JSONObject camera = null;

        try {
            // A missing "data" key makes get throw, a null payload fails here too, and a non-array
            // value fails the cast; each case ends the handler with no writes and no event.
            cameras = (JSONArray)payload.get("data");
        } catch (Exception e) {

            // We don't actually have camera data...
            return;
        }

        Boolean isActive;
        String id;

        Camera cameraRecord = null;

        HashMap<String, String> fieldMapping = this.dao.getFieldMapping();

        for (int i = 0; i < cameras.length(); i++) {
            try {
                camera = cameras.getJSONObject(i);

                // A missing "isActive" or "id" key throws, which lands in the catch below and
                // skips only this entry.
                isActive = camera.getBoolean("isActive");
                id = camera.getString("id");

                // A new Camera for each entry keeps fields from an earlier entry from carrying
                // over into this one.
                cameraRecord = new Camera();

                if (id != null && !id.isEmpty()) {
                    if (isActive) {

                        hydrator.hydrate(cameraRecord, fieldMapping, camera);

                        this.dao.upsert(cameraRecord);
                    } else {
                        // Removal needs only the id, so inactive entries are not hydrated.
                        cameraRecord.setId(id);

                        this.dao.remove(cameraRecord);
                    }
                } else {
                    Log.w(TAG, "Found a location with no id");
                }
            } catch (Exception e) {

                Log.e(TAG, "Could not hydrate a Location JSON object.", e);
                Log.v(TAG, String.valueOf(camera), e);
            }
        }

        // Only the array length is tested, so the event still fires when every entry failed, for
        // example three entries that all threw.
        if (cameras.length() > 0) {
            // Let all the listeners know that the data has been updated
            DAOEvent daoEvent = new DAOEvent("EVENT_DAO_UPDATE_COMPLETE", CBWNetworkService.NETWORK_TAG_CAMERA);

            // Go ahead and mark this service as completed
            this.dao.dispatchEvent(daoEvent);
        }
    }
}
