/*
 * Wraps a ServiceRequest as a POST request tagged "service-request"; its JSON body comes from
 * ServiceRequestHelper each time getBody is called.
 */
package com.milalio.cbwmobile.application.action;

import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;
import com.milalio.cbwmobile.core.service.network.AbstractNetworkRequest;

import org.json.JSONObject;

public class ServiceRequestNetworkRequest extends AbstractNetworkRequest {

    private static final String TAG = "ServiceReqNetworkReq";
    public static final String NETWORK_TAG = "service-request";

    protected ServiceRequest serviceRequest;

    public ServiceRequestNetworkRequest(String url, ServiceRequest serviceRequest) {
        super(url, NETWORK_TAG, null, null);

        this.serviceRequest = serviceRequest;

        this.method = "post";
    }

    @Override
    public JSONObject getBody() {
        return this.serviceRequestToJson();
    }

    /**
     * A subclass can override this to change the serialized body while getBody stays the same; the
     * stored request is handed to the helper as it is.
     */
    protected JSONObject serviceRequestToJson() {
        return ServiceRequestHelper.toJSONObject(this.serviceRequest);
    }

}
