/*
 * Event raised when a network request finishes. It carries a success or failure name, the endpoint
 * the caller asked for and the request tag, so listeners can tell which request it answers.
 * SwivelNetworkService attaches the JSON response as the payload on success.
 */
package com.milalio.cbwmobile.swivel.service.network;

import com.milalio.cbwmobile.core.AbstractEvent;

public class NetworkEvent extends AbstractEvent {

    public static final String EVENT_REQUEST_SUCCESSFUL = "EVENT_REQUEST_SUCCESSFUL";
    public static final String EVENT_REQUEST_FAILED = "EVENT_REQUEST_FAILED";

    protected String endpoint;
    protected String tag;

    public NetworkEvent(String name, String endpoint, String tag){
        super(name);
        this.endpoint = endpoint;
        this.tag = tag;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
