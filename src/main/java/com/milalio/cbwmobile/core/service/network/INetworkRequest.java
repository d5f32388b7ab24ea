/*
 * Describes one request: its URL, parameters, JSON body, method and a tag.
 */
package com.milalio.cbwmobile.core.service.network;

import java.util.Map;

import org.json.JSONObject;

public interface INetworkRequest {
    public String getUrl();
    public Map<String, String> getParamters();
    public JSONObject getBody();
    public String getMethod();
    public String getTag();
}
