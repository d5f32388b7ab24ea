/*
 * NetworkEvent subtype whose name constants describe a request to get or post data, rather than a
 * request's result.
 */
package com.milalio.cbwmobile.swivel.service.network;

public class NetworkRequestEvent extends NetworkEvent {

    public static final String EVENT_GET_DATA = "EVENT_GET_DATA";
    public static final String EVENT_POST_DATA = "EVENT_POST_DATA";

    public NetworkRequestEvent(String name, String endpoint, String tag) {
        super(name, endpoint, tag);
    }
}
