/*
 * Wraps a CameraReport as a POST request tagged "camera-report"; getBody turns the report into a
 * JSON body made of its name, comments, phone, camera id and location id.
 */
package com.milalio.cbwmobile.application.action;

import android.util.Log;

import com.milalio.cbwmobile.application.service.persistence.entities.CameraReport;
import com.milalio.cbwmobile.core.service.network.AbstractNetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraReportNetworkRequest extends AbstractNetworkRequest {

    private static final String TAG = "CameraReportNetworkReq";
    public static final String NETWORK_TAG = "camera-report";

    protected CameraReport cameraReport;

    public CameraReportNetworkRequest(String url, CameraReport cameraReport) {
        super(url, NETWORK_TAG, null, null);

        this.cameraReport = cameraReport;

        this.method = "post";
    }

    @Override
    public JSONObject getBody() {
        return this.cameraReportToJson();
    }

    /**
     * Reads the report's getters on every call, so edits made to the report after construction
     * still show up in the body. If a put fails, the error is logged and null is returned instead
     * of a half-filled object, so getBody then yields null.
     */
    protected JSONObject cameraReportToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", this.cameraReport.getName());
            json.put("comments", this.cameraReport.getComments());
            json.put("phone", this.cameraReport.getPhone());

            json.put("cameraId", this.cameraReport.getCameraId());
            json.put("locationId", this.cameraReport.getLocationId());
        } catch (JSONException e) {
            Log.e(TAG, "Error converting camera report to json", e);

            return null;
        }

        return json;
    }

}
