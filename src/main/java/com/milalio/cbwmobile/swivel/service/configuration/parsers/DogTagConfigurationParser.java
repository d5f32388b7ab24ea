/*
 * Turns a JSON object with "version", "author" and "description" string fields into a DogTag. If
 * any of the three keys is missing or cannot be read as a string, the error is logged and null is
 * returned.
 */
package com.milalio.cbwmobile.swivel.service.configuration.parsers;

import android.util.Log;

import com.milalio.cbwmobile.core.service.configuration.parsers.IConfigurationParser;
import com.milalio.cbwmobile.swivel.DogTag;

import org.json.JSONException;
import org.json.JSONObject;

public class DogTagConfigurationParser implements IConfigurationParser {

    private static final String TAG = "DogTagConfigParser";

    @Override
    public Object parse(Object object) {
        // The cast expects a JSONObject, and any other type throws ClassCastException, which the
        // catch below does not handle.
        JSONObject jsonObject = (JSONObject) object;

        DogTag dogTag = null;
        try {
            String version = jsonObject.getString("version");
            String author = jsonObject.getString("author");
            String description = jsonObject.getString("description");

            dogTag = new DogTag(version, author, description);
        } catch (JSONException ex) {
            Log.e(TAG, "Could not parse object into a dog tag object.", ex);
        }

        return dogTag;
    }
}
