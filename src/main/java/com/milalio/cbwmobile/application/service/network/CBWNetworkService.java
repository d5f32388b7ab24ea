/*
 * Builds and submits the app's outgoing JSON requests: each public method reads an endpoint URL
 * from the inherited configuration service under a fixed key, wraps its argument in the matching
 * request class and hands it to jsonNetworkRequest. Any exception thrown while submitting is
 * logged rather than rethrown, so callers get no failure signal from these methods. The network
 * tag constants are the ones the sync handlers put on their completion events.
 */
package com.milalio.cbwmobile.application.service.network;

import android.content.Context;
import android.util.Log;

import com.milalio.cbwmobile.application.action.CameraNetworkRequest;
import com.milalio.cbwmobile.application.action.CameraReportNetworkRequest;
import com.milalio.cbwmobile.application.action.ServiceRequestNetworkRequest;
import com.milalio.cbwmobile.application.service.persistence.entities.CameraReport;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.swivel.service.network.SwivelNetworkService;

public class CBWNetworkService extends SwivelNetworkService {
    public static final String TAG = "CBWNetworkService";

    public static final String NETWORK_TAG_MESSAGE = "message-data";
    /**
     * Same value as CameraNetworkRequest.NETWORK_TAG.
     */
    public static final String NETWORK_TAG_CAMERA = "camera-data";
    public static final String NETWORK_TAG_LOCATION = "location-data";

    public static final String CONFIG_ENDPOINT_CAMERAS = "service.network.endpoints.cameras";
    public static final String CONFIG_ENDPOINT_CAMERA_REPORT = "service.network.endpoints.camera-report";
    public static final String CONFIG_ENDPOINT_SERVICE_REQUEST = "service.network.endpoints.service-request";

    public CBWNetworkService(Context context) {
        super(context);
    }

    public void requestCamerasForLocation(String locationId) {
        String endpoint = this.configurationService.getString(CONFIG_ENDPOINT_CAMERAS);
        // The id goes in as a path segment with no encoding: an endpoint ending in "/cameras" and
        // id "42" give ".../cameras/42", and a null id becomes the text "null".
        String url = endpoint + "/" + locationId;

        CameraNetworkRequest networkRequest = new CameraNetworkRequest(url, locationId);

        try {
            this.jsonNetworkRequest(networkRequest);
        } catch (Exception e) {
            Log.e(TAG, "Could not submit camera report.", e);
        }
    }

    public void submitCameraReport(CameraReport cameraReport) {
        // Used as it stands with nothing appended; the report's camera and location ids travel in
        // the POST body instead.
        String endpoint = this.configurationService.getString(CONFIG_ENDPOINT_CAMERA_REPORT);

        CameraReportNetworkRequest networkRequest = new CameraReportNetworkRequest(endpoint, cameraReport);

        try {
            this.jsonNetworkRequest(networkRequest);
        } catch (Exception e) {
            Log.e(TAG, "Could not submit camera report.", e);
        }
    }

    public void submitServiceRequest(ServiceRequest serviceRequest) {
        // Like the camera report, the endpoint is used unchanged and all request data goes in the
        // body built by ServiceRequestHelper.
        String endpoint = this.configurationService.getString(CONFIG_ENDPOINT_SERVICE_REQUEST);

        ServiceRequestNetworkRequest networkRequest = new ServiceRequestNetworkRequest(endpoint, serviceRequest);

        try {
            this.jsonNetworkRequest(networkRequest);
        } catch (Exception e) {
            Log.e(TAG, "Could not submit service request.", e);
        }
    }
}
