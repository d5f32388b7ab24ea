/*
 * Describes a GET request for one location's camera data, tagged "camera-data" and keeping the
 * location id beside the URL the caller builds.
 */
package com.milalio.cbwmobile.application.action;

import com.milalio.cbwmobile.core.service.network.AbstractNetworkRequest;

public class CameraNetworkRequest extends AbstractNetworkRequest {

    private static final String TAG = "CameraNetworkReq";
    /**
     * Same value as CBWNetworkService.NETWORK_TAG_CAMERA, the tag NetworkCameraHandler puts on its
     * completion event.
     */
    public static final String NETWORK_TAG = "camera-data";

    public String locationId;

    public CameraNetworkRequest(String url, String locationId) {
        super(url, NETWORK_TAG, null, null);

        this.locationId = locationId;

        this.method = "get";
    }

}
