package com.milalio.cbwmobile.swivel.service.configuration;

import android.util.Log;

import com.milalio.cbwmobile.core.service.configuration.IConfigurationLoader;
import com.milalio.cbwmobile.core.service.configuration.IConfigurationService;
import com.milalio.cbwmobile.core.service.configuration.parsers.IConfigurationParser;
import com.milalio.cbwmobile.core.service.data.IDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a JSON configuration asset, together with the files it includes,
 * into a map and hands it to the configuration service.
 */
public class SwivelConfigurationLoader implements IConfigurationLoader
{
    private static final String TAG = "SwivelConfigLoader";
    public static final String INCLUDES_KEY = "includes";

    /**
     * Relative path of the master configuration asset.
     */
    String filePathForConfig = "";

    /**
     * Parsers keyed by a fully qualified configuration key or by a wildcard key
     * ("*key*"). A matching parser turns the JSON value into the object stored
     * in the configuration.
     */
    HashMap<String, IConfigurationParser> keyParsers = new HashMap<String, IConfigurationParser>(10);
    IDataService dataService;
    IConfigurationService service;

    public SwivelConfigurationLoader(String filePathToConfig, IDataService dataService)
    {
        this.filePathForConfig = filePathToConfig;
        this.dataService = dataService;
    }

    /**
     * Adding parsers overrides the action taken the loader can do with the configuration key's
     * json value. 
     */
    @Override
    public void addKeyParser(String key, IConfigurationParser parser)
    {
        keyParsers.put(key, parser);
    }

    @Override
    public void setConfiguraitonService(IConfigurationService configService)
    {
        this.service = configService;
    }

    public void setFilePathForConfig(String pathToConfig)
    {
        this.filePathForConfig = pathToConfig;
    }

    @Override
    public void load() throws Exception
    {
        if (service == null)
        {
            throw new NullPointerException("Cannot load the configuration into a null service");
        }

        HashMap<String, Object> data = new HashMap<String, Object>(100);
        // A null parent key means top-level keys are stored without a prefix.
        this.loadFile(this.filePathForConfig, data, null);

        this.service.setConfiguration(data);
    }

    protected void loadFile(String filePath, HashMap<String, Object> data, String parentKey) throws Exception
    {
        Log.i(TAG, "Loading file " + filePath + " with ancestor key " + parentKey);

        // Without a data service nothing is read, and load then stores an empty map.
        if (this.dataService == null)
        {
            Log.w(TAG, "Configuration service requires the data service.");
            return;
        }

        JSONObject masterConfig = new JSONObject();
        this.buildMasterConfiguration(filePath, masterConfig);

        this.parseJsonObject(masterConfig, data, parentKey);
    }

    /**
     * The file is merged before its includes, so included files overwrite its scalar values and
     * deepen its objects. Includes are not tracked, so a file that includes itself or forms a
     * cycle recurses without end.
     */
    protected void buildMasterConfiguration(String filePath, JSONObject masterConfig) throws Exception
    {
        JSONObject config = this.dataService.jsonObjectFromAssetFile(filePath);
        ArrayList<String> paths = this.scanForAdditionalConfigurationFiles(config);
        // merge this file first
        deepMerge(config, masterConfig);

        for (String path : paths)
        {
            // then merge each included file
            this.buildMasterConfiguration(path, masterConfig);
        }
    }

    protected ArrayList<String> scanForAdditionalConfigurationFiles(JSONObject configuration)
    {
        ArrayList<String> configurationFiles = new ArrayList<String>();
        Iterator<String> keys = configuration.keys();

        try
        {
            while (keys.hasNext())
            {
                String mapKey = keys.next();
                Object itemData = configuration.get(mapKey);

                // "includes" may be a single path or an array of paths. A non-string array element
                // throws, and the scan stops there, keeping the paths collected so far.
                if (mapKey.equals(INCLUDES_KEY))
                {
                    if (itemData instanceof String)
                    {
                        String includePath = (String) itemData;

                        try
                        {
                            configurationFiles.add(includePath);
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "Failed to load configuration file.", e);
                        }
                    }
                    else if (itemData instanceof JSONArray)
                    {
                        JSONArray arrayData = (JSONArray) itemData;
                        for (int i = 0; i < arrayData.length(); i++)
                        {
                            String includePath = (String) arrayData.get(i);
                            try
                            {
                                configurationFiles.add(includePath);
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, "Failed to load configuration file.", e);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "JSON Failed while searching for included configuration files.", e);
        }

        return configurationFiles;
    }

    // ** --- this section hosts the parsing functions --- **

    protected String buildKey(String parentKey, String childKey)
    {
        if (parentKey == null)
            return childKey;

        // For example, parent "service" and child "heartbeat" give "service.heartbeat".
        return new StringBuilder(parentKey).append(".").append(childKey).toString();
    }

    protected String buildWildcardKey(String childKey)
    {
        return new StringBuilder("*").append(childKey).append("*").toString();
    }

    protected void parseJsonObject(JSONObject configJson, HashMap<String, Object> data, String parentKey)
    {
        Iterator<String> jKeys = configJson.keys();

        try
        {
            while (jKeys.hasNext())
            {
                String jKey = jKeys.next();
                String fKey = this.buildKey(parentKey, jKey);
                Object jData = configJson.get(jKey);

                // Each key is removed from the source as it is read, so the JSON object is empty
                // afterwards.
                jKeys.remove();

                /**
                 * The raw object is sent to a key parser when one matches; a parser
                 * registered for the fully qualified key takes precedence over a
                 * wildcard one.
                 */
                String wildCardKey = this.buildWildcardKey(jKey);
                Object jSerial = this.parseObject(jData, jKey, fKey);

                // Entries are stored under the short key, not fKey; nesting comes from the nested
                // maps.
                if (data.containsKey(jKey))
                {
                    Object existingData = data.get(jKey);

                    if (jSerial instanceof HashMap && existingData instanceof HashMap)
                    {
                        // we append hash entries from the JSON into existing config
                        @SuppressWarnings("unchecked") HashMap<String, Object> existingDataMap = (HashMap<String, Object>) existingData;
                        @SuppressWarnings("unchecked") HashMap<String, Object> jSerialMap = (HashMap<String, Object>) jSerial;
                        // Only one level of merging: any nested maps within it are replaced, not
                        // merged.
                        existingDataMap.putAll(jSerialMap);
                    }
                    else
                    {
                        Log.i(TAG, "Changing data type for " + fKey);
                        // we destroy the existing data entry with whatever we just loaded
                        data.put(jKey, jSerial);
                    }
                }
                else
                {
                    data.put(jKey, jSerial);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    protected void parseJsonArray(JSONArray configJson, ArrayList<Object> data, String parentKey)
    {
        for (int i = 0; i < configJson.length(); i++)
        {
            try
            {
                Object element = configJson.get(i);
                // Array elements use their index as a key, so parsers can match for example
                // "list.0".
                String eKey = Integer.toString(i);
                String eFKey = this.buildKey(parentKey, eKey);

                Object jSerial = this.parseObject(element, eKey, eFKey);

                data.add(jSerial);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts a JSON value into its configuration form, using a registered
     * key parser when one matches.
     */
    protected Object parseObject(Object jData, String jKey, String fKey)
    {
        Object jSerial = null;
        String wildCardKey = this.buildWildcardKey(jKey);
        IConfigurationParser parser = keyParsers.get(fKey);

        if (parser == null)
        {
            parser = keyParsers.get(wildCardKey);
        }

        if (parser != null)
        {
            jSerial = parser.parse(jData);
        }
        else
        {
            if (jData instanceof JSONObject)
            {
                HashMap<String, Object> dataHash = new HashMap<String, Object>(100);
                this.parseJsonObject((JSONObject) jData, dataHash, fKey);
                jSerial = dataHash;
            }
            else if (jData instanceof JSONArray)
            {
                JSONArray jArray = (JSONArray) jData;
                ArrayList<Object> dataArray = new ArrayList<Object>(jArray.length());
                this.parseJsonArray(jArray, dataArray, fKey);
                jSerial = dataArray;
            }
            else
            {
                jSerial = jData;
            }
        }

        return jSerial;
    }

    /**
     * Recursively scans over all entries in source and copies non-existent keys into 
     * the target hash map.
     * @param source            Dictionary to copy from.
     * @param target            Dictionary to copy values to.
     * @return                  A container with the totality of both objects. Duplicate key values between source 
     *                          and destination are overwritten.
     * @throws JSONException    In the event the JSONObject hash map throws us an error.
     */
    protected static JSONObject deepMerge(JSONObject source, JSONObject target) throws JSONException
    {
        // Source entries overwrite scalars in target. When both sides hold objects, the merge
        // recurses. If target's value is not an object while source's is, getJSONObject throws.
        Iterator<String> keys = source.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            Object value = source.get(key);
            if (!target.has(key))
            {
                // new value for "key":
                target.put(key, value);
            }
            else
            {
                // existing value for "key" - recursively deep merge:
                if (value instanceof JSONObject)
                {
                    JSONObject valueJson = (JSONObject) value;
                    deepMerge(valueJson, target.getJSONObject(key));
                }
                else
                {
                    target.put(key, value);
                }
            }
        }
        return target;
    }
}
