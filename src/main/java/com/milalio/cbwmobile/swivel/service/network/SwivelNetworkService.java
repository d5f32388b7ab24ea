/*
 * Sends JSON GET and POST requests through a Volley queue, resolving each URL against the
 * configured base URL and publishing the outcome as a NetworkEvent. A list of in-flight tags,
 * compared ignoring case, stops a second request with the same tag from starting while one is
 * pending. A tag is added before its request is queued and removed in both the success and error
 * callbacks. The service also subscribes to the framework's Start, Stop, Pause and Resume events
 * and routes them to empty hooks that subclasses can override.
 */
package com.milalio.cbwmobile.swivel.service.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.milalio.cbwmobile.core.AbstractFramework;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.service.network.AbstractNetworkService;
import com.milalio.cbwmobile.core.service.network.INetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SwivelNetworkService extends AbstractNetworkService implements IEventListener {

    private static final String TAG = "SwivelNetworkService";

    public static final String CONFIG_BASE_URL = "service.network.base-url";

    /**
     * Sent as the clientUUID header on every JSON request; it stays empty until setClientId is
     * called.
     */
    protected String clientId = "";
    /**
     * 32 is only the initial capacity. addTag keeps out case-insensitive duplicates, so each
     * in-flight tag appears once.
     */
    protected ArrayList<String> currentNetworkTag = new ArrayList<>(32);

    RequestQueue requestQueue;

    public void setClientId(String clientId){
        this.clientId = clientId;
    }

    public SwivelNetworkService(Context ctx){
        // Only the application context is passed on, so the queue keeps no reference to the
        // caller's context.
        requestQueue = buildRequestQueue(ctx.getApplicationContext());
    }
    protected RequestQueue buildRequestQueue(Context ctx) {
        String userAgent = "volley/0";
        try {
            String packageName = ctx.getPackageName();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
        }

        HurlStack stack = new HurlStack();

        Network network = new BasicNetwork(stack);

        // With NoCache every response comes from the network. start launches Volley's dispatcher
        // threads, so requests added later are processed with no further setup.
        RequestQueue queue = new RequestQueue(new NoCache(), network);
        queue.start();

        return queue;
    }

    @Override
    public void jsonNetworkRequest(INetworkRequest networkRequest) throws Exception {
        // Any method other than "post" (ignoring case) becomes GET, and a null method throws
        // NullPointerException.
        int method = networkRequest.getMethod().equalsIgnoreCase("post") ? Request.Method.POST: Request.Method.GET;
        final String url = networkRequest.getUrl();

        if (url == null || url.isEmpty()){
            Log.e(TAG, "A URL is required for a network call.");
            return;
        }

        final String tag = networkRequest.getTag();

        // A request whose tag matches an in-flight one, ignoring case, is dropped with only a
        // warning: no event is dispatched and nothing is thrown.
        if (tagIsRunning(tag)) {
            Log.w(TAG, "Trying to run similar network requests (" + tag + ")");
            return;
        }

        // The tag is claimed before the URL is checked, and released again if buildUrl returns null
        // and the exception is thrown, so later requests with that tag still run.
        addTag(tag);

        // buildUrl puts the configured base URL in front of the endpoint and appends the
        // parameters as a query string. It returns null only when no base URL is configured.
        final String fullUrl = buildUrl(url, networkRequest.getParamters());
        if (fullUrl == null) {
            removeTag(tag);
            throw new Exception("Cannot make a request to a null URL.");
        }

        JSONObject params = networkRequest.getBody();

        Log.d(TAG, "JSON Request Method:" + method + " Url:" + fullUrl);

        // Both callbacks dispatch the event before releasing the tag. So if a listener, while
        // dispatchEvent runs, requests the same tag again, that request is dropped as a duplicate.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(method, fullUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The event carries the original endpoint, not fullUrl, so listeners match
                        // on what the caller asked for.
                        dispatchJsonResult(url, tag, response);
                        removeTag(tag);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Network Error in networkRequest. Method " + networkRequest.getMethod() + " URL " + fullUrl, error);
                        dispatchNetworkError(url, tag);
                        removeTag(tag);
                    }
                }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so clientId is read at send
                // time rather than when the request object is built.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("clientUUID", clientId);
                return headers;
            }

        };

        // The request runs asynchronously and this method returns at once; success or failure
        // arrives only as a NetworkEvent.
        requestQueue.add(jsonRequest);
    }

    @Override
    public void networkRequest(INetworkRequest request){
        Log.e(TAG, "NOT IMPLEMENTED");
    }

    protected String buildUrl(String endpoint, Map<String, String> parameters) {
        // The endpoint is joined to the base URL as plain text, so a base without a trailing slash
        // needs an endpoint that starts with '/'.
        String baseUrl = configurationService.getString(CONFIG_BASE_URL);

        if (baseUrl == null){
            return null;
        }

        endpoint = baseUrl + endpoint;

        Uri endpointUri = Uri.parse(endpoint);
        Uri.Builder builder = endpointUri.buildUpon();

        if (parameters != null) {
            Iterator it = parameters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                // appendQueryParameter encodes both key and value, so {"q": "a b"} adds "q=a%20b".
                // A non-String key or value throws ClassCastException.
                builder.appendQueryParameter((String)pair.getKey(), (String)pair.getValue());
            }

        }

        return builder.toString();
    }

    @Override
    public void setFramework(IFramework framework) {
        // Registering needs the framework to be an AbstractFramework. Any other IFramework throws
        // ClassCastException after super.setFramework has already run.
        super.setFramework(framework);
        ((AbstractFramework)framework).addEventListener("Start", this);
        ((AbstractFramework)framework).addEventListener("Pause", this);
        ((AbstractFramework)framework).addEventListener("Resume", this);
        ((AbstractFramework)framework).addEventListener("Stop", this);
    }

    protected void dispatchJsonResult(String endpoint, String tag, JSONObject data){
        NetworkEvent event = new NetworkEvent(NetworkEvent.EVENT_REQUEST_SUCCESSFUL, endpoint, tag);
        event.setPayload(data);
        dispatchEvent(event);
    }

    protected void dispatchNetworkError(String endpoint, String tag) {
        NetworkEvent event = new NetworkEvent(NetworkEvent.EVENT_REQUEST_FAILED, endpoint, tag);
        dispatchEvent(event);
    }

    // Events
    @Override
    public void handleEvent(IEvent event) {

        // A null name makes the string switch below throw NullPointerException.
        final String name = event.getName();
        int eventCode = -1;
        // Names other than the four lifecycle events leave eventCode at -1 and do nothing.
        switch (name) {
            case "Start":
                eventCode = 0;
                break;
            case "Stop":
                eventCode = 1;
                break;
            case "Pause":
                eventCode = 2;
                break;
            case "Resume":
                eventCode = 3;
                break;
        }

        switch (eventCode) {
            case 0:
                onFrameworkStart();
                break;
            case 1:
                onFrameworkStop();
                break;
            case 2:
                onFrameworkPause();
                break;
            case 3:
                onFrameworkResume();
                break;
        }
    }

    /**
     * Empty lifecycle hooks for subclasses; this class itself does nothing on these events.
     */
    protected void onFrameworkStart() {}
    protected void onFrameworkStop() {}
    protected void onFrameworkPause() {}
    protected void onFrameworkResume() {}

    protected boolean tagIsRunning(String tag) {
        for (String currentTag : currentNetworkTag) {
            // Case is ignored, so "Users" and "users" block each other.
            if (currentTag.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    protected void addTag(String tag) {
        // Adds nothing if a case-insensitive match is already present, so the list holds at most
        // one entry per tag.
        if (!tagIsRunning(tag)) {
            currentNetworkTag.add(tag);
        }
    }

    protected void removeTag(String tag) {
        // Removal uses case-sensitive equals. It still finds the entry because the callbacks pass
        // back the same tag string that addTag stored.
        currentNetworkTag.remove(tag);
    }
}
