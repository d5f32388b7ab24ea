/*
 * Carries the request parts set by the constructor, plus a method set afterwards; it performs no
 * network work itself.
 */
package com.milalio.cbwmobile.core.service.network;

import org.json.JSONObject;

import java.util.Map;

/**
 * Holds what an INetworkService needs to send one request: relative url, tag, body, parameters and
 * the method ("get" or "post").
 */
public abstract class AbstractNetworkRequest implements INetworkRequest {
    protected String url;
    protected String tag;
    protected JSONObject body;
    protected Map<String, String> parameters;
    /**
     * The constructor does not set this, so getMethod returns null until setMethod runs; it must
     * be set before the request is sent.
     */
    protected String method;

    public AbstractNetworkRequest(String url, String tag, JSONObject body, Map<String, String> parameters) {
        this.url = url;
        this.tag = tag;
        this.body = body;
        this.parameters = parameters;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getParamters() {
        return parameters;
    }

    @Override
    public JSONObject getBody() {
        return body;
    }

    @Override
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String getTag() {
        return tag;
    }
}
