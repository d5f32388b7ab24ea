/*
 * Network request whose HTTP method follows from its body. The two-argument form is always a get.
 * The four-argument form posts when a body is given and gets otherwise.
 */
package com.milalio.cbwmobile.swivel.service.network;

import com.milalio.cbwmobile.core.service.network.AbstractNetworkRequest;

import java.util.Map;

import org.json.JSONObject;

public class SwivelNetworkRequest extends AbstractNetworkRequest {

    public SwivelNetworkRequest(String tag, String url){
        super(url, tag, null, null);
        setMethod("get");
    }

    public SwivelNetworkRequest(String tag, String url, JSONObject body, Map<String, String> parameters){
        super(url, tag, body, parameters);
        if (body == null){
            setMethod("get");
        } else {
            setMethod("post");
        }
    }
}
